/*
 * Shows short toasts and one custom modal dialog whose views are kept in static fields, so callers
 * can reach the buttons and message after dialogBox returns. Each dialogBox call builds a new
 * dialog and overwrites the previous references. dismissDialog closes whichever dialog was built
 * last, so dialogBox must have run first.
 */
package com.welvilor.interactive.skh.global.utility;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvilor.interactive.skh.global.R;

public class Message {
	/**
	 * Compile-time switch: setting it false silences every toast call.
	 */
	final  static boolean TOAST = true;
	public static  Dialog dialog;
	public static TextView tv_title, tv_message;
	public static Button bt_yes, bt_no;
	public static LinearLayout ll_btns;

	public static void toast(Context context, String s) {
		if (TOAST)
			Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Only the cancel button gets a listener here; the done button does nothing until a caller
	 * attaches one through bt_yes.
	 */
	public static void dialogBox(Context context, String s) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_custom_message);
		// Back key and outside touches cannot close it; only the cancel button or dismissDialog
		// can.
		dialog.setCancelable(false);
		dialog.show();
		tv_message = (TextView) dialog.findViewById(R.id.tv_message);
		tv_message.setText(s);
		bt_yes = (Button) dialog.findViewById(R.id.bt_done);
		bt_no = (Button) dialog.findViewById(R.id.bt_cancel);
		ll_btns = (LinearLayout) dialog.findViewById(R.id.ll_btns);
		bt_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Requires an earlier dialogBox call, since dialog stays null until then.
	 */
	public static void dismissDialog() {
		dialog.dismiss();
	}
}
