package com.welvilor.interactive.skh.global.customWidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.welvilor.interactive.R;
import com.welvilor.interactive.skh.global.utility.Constant;

/**
 * Button that uses the font at Constant.fontPathBold when its XML sets the custom font attribute.
 */
public class CustomButton extends AppCompatButton {
    private Context mContext;
    private String mFont;

    public CustomButton(Context context) {
        super(context, null);
        mContext = context;
        init();
    }

    public CustomButton(Context context, AttributeSet attrs) {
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
        // Any non-null value applies the same asset font. When built from code, mFont stays null
        // and the default font is kept.
        if (mFont != null) {

            setTypeface(Typeface.createFromAsset(mContext.getAssets(), Constant.fontPathBold), Typeface.NORMAL);

        }
    }

}
