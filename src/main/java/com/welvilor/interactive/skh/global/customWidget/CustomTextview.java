package com.welvilor.interactive.skh.global.customWidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welvilor.interactive.R;
import com.welvilor.interactive.skh.global.utility.Constant;

/**
 * TextView that uses the font at Constant.fontPathRegular when its XML sets the custom font attribute.
 */
public class CustomTextview extends TextView {
    private Context mContext;
    private String mFont;

    public CustomTextview(Context context) {
        super(context, null);
        mContext = context;
        init();
    }

    public CustomTextview(Context context, AttributeSet attrs) {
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

        // Only presence is checked; the attribute's value never selects the font. Each instance
        // loads a new Typeface from assets.
        if (mFont != null) {

            setTypeface(Typeface.createFromAsset(mContext.getAssets(), Constant.fontPathRegular), Typeface.NORMAL);

        }
    }

}
