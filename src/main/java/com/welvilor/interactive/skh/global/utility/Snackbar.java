package com.welvilor.interactive.skh.global.utility;

import android.view.View;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

/**
 * Short helpers over the design library's Snackbar, anchored at the given view.
 */
public class Snackbar {

    public static void showSnackbar(View view, String message) {
        android.support.design.widget.Snackbar.make(view, message, android.support.design.widget.Snackbar.LENGTH_LONG).show();
    }

    /**
     * Only NoConnectionError gets the connection message; any other VolleyError shows the generic
     * text, as in Utility.showErrorToast.
     */
    public static void showErrorSnackbar(View view, VolleyError volleyError) {
        showSnackbar(view, (volleyError instanceof NoConnectionError)
                ? "Please check your internet connection" : "Some error occured");
    }
}
