package com.welvilor.interactive.skh.global.customWidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.welvilor.interactive.R;
import com.welvilor.interactive.skh.global.utility.Constant;

/**
 * EditText that uses the font at Constant.fontPathRegular when its XML sets the custom font attribute.
 */
public class CustomEditText extends EditText {
    private Context mContext;
    private String mFont;

    public CustomEditText(Context context) {
        super(context, null);
        mContext = context;
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        //This gets custom attributes from xml
        TypedArray a = mContext.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CustomTextview, 0, 0);

        try {

            //Reads the custom font attribute.
            mFont = a.getString(R.styleable.CustomTextview_customFont);
        } finally {
            a.recycle();
        }
        init();
    }

    public void init() {
        if (mFont != null) {

            // This uses the one-argument setTypeface, so unlike the sibling widgets no style flag
            // is passed.
            setTypeface(Typeface.createFromAsset(mContext.getAssets(), Constant.fontPathRegular));

        }
    }
}
