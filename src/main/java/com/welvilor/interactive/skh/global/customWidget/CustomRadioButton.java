package com.welvilor.interactive.skh.global.customWidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.welvilor.interactive.R;
import com.welvilor.interactive.skh.global.utility.Constant;

/**
 * RadioButton that uses the font at Constant.fontPathRegular when its XML sets the custom font
 * attribute.
 */
public class CustomRadioButton extends RadioButton {
    private Context mContext;
    private String mFont;

    public CustomRadioButton(Context context) {
        super(context, null);
        mContext = context;
        init();
    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        //This gets custom attributes from xml
        TypedArray a = mContext.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CustomTextview, 0, 0);

        try {

            //Reads the custom font attribute.
            mFont = a.getString(R.styleable.CustomTextview_customFont);
        } finally {
            // Recycled in finally so the TypedArray is returned even if reading the attribute
            // throws.
            a.recycle();
        }

        init();
    }

    public void init() {
        // Without the attribute, the default font stays.
        if (mFont != null) {

            setTypeface(Typeface.createFromAsset(mContext.getAssets(), Constant.fontPathRegular), Typeface.NORMAL);

        }
    }

}
