package com.welvilor.interactive.skh.global.utility;

/**
 * Error log that can be switched off for release builds and accepts a null message.
 */
public class Log {

    /**
     * Set to false to silence every call.
     */
    private static final boolean SHOW_LOG = true;

    /**
     * android.util.Log.e throws on a null message, so null is logged as "null".
     */
    public static void e(String tag, String msg) {
        if (SHOW_LOG) {
            android.util.Log.e(tag, String.valueOf(msg));
        }
    }
}
