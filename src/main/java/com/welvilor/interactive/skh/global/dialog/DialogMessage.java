/*
 * Builds a non-cancellable message dialog with a text line and done and cancel buttons, both
 * exposed as public fields. The three-argument constructor shows the given text and keeps the
 * cancel button only when isNegativeActionEnabled is true; the one-argument form shows No Data
 * Found with a lone OK button that closes the dialog and then goes back in the host Activity.
 * setUpUI has to run first so that init can find the layout's views.
 */
package com.welvilor.interactive.skh.global.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvilor.interactive.skh.global.R;

public class DialogMessage extends Dialog implements DialogInterface.OnDismissListener {
    public Button bt_cancel, bt_done;
    public LinearLayout ll_btns;
    public boolean isNegativeActionEnabled;

    /**
     * isNegativeActionEnabled is assigned before init because init reads it to decide whether to
     * hide cancel; init gives bt_done no listener here.
     */
    public DialogMessage(@NonNull Context context, String message, boolean isNegativeActionEnabled) {
        super(context);
        setUpUI();
        this.isNegativeActionEnabled = isNegativeActionEnabled;
        init(message);
    }

    public DialogMessage(@NonNull Context context) {
        super(context);
        setUpUI();
        isNegativeActionEnabled = false;
        init("No Data Found");
        // On OK, the dialog is dismissed and then onBackPressed is called on the context, so this
        // constructor needs an Activity or the click throws ClassCastException.
        setUpPositiveButton(context);
    }

    private void setUpPositiveButton(@NonNull final Context context) {
        bt_cancel.setVisibility(View.GONE);
        bt_done.setText(context.getString(R.string.dialog_ok));
        bt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ((Activity) context).onBackPressed();
            }
        });
    }

    private void setUpUI() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_custom_message);
        setOnDismissListener(this);
        setCancelable(false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    public void init(@NonNull String message) {
        TextView tv_message = (TextView) findViewById(R.id.tv_message);
        bt_cancel = (Button) findViewById(R.id.bt_cancel);
        bt_done = (Button) findViewById(R.id.bt_done);
        ll_btns = (LinearLayout) findViewById(R.id.ll_btns);
        tv_message.setText(message);

        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // In single-button mode the done button gets 100 pixels of side padding, weight 0 and
        // wrap_content size, and ll_btns centers it horizontally.
        if (!isNegativeActionEnabled) {
            bt_cancel.setVisibility(View.GONE);
            bt_done.setPadding(100, 0, 100, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f);
            ll_btns.setGravity(Gravity.CENTER_HORIZONTAL);
            bt_done.setLayoutParams(params);
        }
    }
}
