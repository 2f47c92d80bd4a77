/*
 * Shows a non-cancellable loader dialog whose transparent window is stretched to fill the screen
 * and whose content is a GIFView given the loader drawable. The theme comes from the caller, and
 * back presses and outside taps do not close it.
 */
package com.welvilor.interactive.skh.global.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.utility.GIFView;

public class Dialog_gif_loader extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    public Dialog_gif_loader(Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.custom_gif_loader);
        setOnDismissListener(this);
        setCancelable(false);
        // The window size is set after setContentView, so the dialog fills the whole screen
        // instead of wrapping its content.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        init();
    }

    public void init() {
        GIFView mGifImageView = (GIFView) findViewById(R.id.viewGif);
        mGifImageView.setImageResource(R.drawable.loader);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }
}
