package com.welvilor.interactive.skh.global.customWidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welvilor.interactive.R;
import com.welvilor.interactive.skh.global.utility.Constant;

/**
 * TextView that uses Constant.fontPathBold, the same asset as CustomButton, when its XML sets the
 * custom font attribute.
 */
public class CustomTextviewBold extends TextView {
    private Context mContext;
    private String mFont;

    public CustomTextviewBold(Context context) {
        super(context, null);
        mContext = context;
        init();
    }

    public CustomTextviewBold(Context context, AttributeSet attrs) {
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

            // Typeface.NORMAL is passed, so no bold style flag is added here; the weight shown is
            // the asset font's own.
            setTypeface(Typeface.createFromAsset(mContext.getAssets(), Constant.fontPathBold), Typeface.NORMAL);

        }
    }
}
