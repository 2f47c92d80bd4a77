/*
 * Applies icon glyphs from the fontawesome.ttf asset to text views: each constant holds one
 * glyph's code point, and setIcon loads the typeface from assets on every call, then sets it and
 * the glyph string on the given TextView or Button. Any other object is left unchanged.
 */
package com.welvilor.interactive.skh.global.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.TextView;

public class FontAwesome {

    /**
     * Path relative to the assets folder; createFromAsset throws if no such file is there.
     */
    public static String FONT_NAME = "fontawesome.ttf";

    public static String FA_CHECK_CIRCLE = "\uf05d";
    public static String FA_INFO_FILLED = "\uf05a";
    public static String FA_BELL = "\uf0f3";
    public static String FA_REFRESH = "\uf021";
    public static String FA_CHAT = "\uf075";
    /**
     * Same code point as FA_CHAT, so both names show one glyph.
     */
    public static String FA_COMMENT = "\uf075";
    public static String FA_HEART = "\uf004";
    public static String FA_CART = "\uf217";

    public static String FA_LOGIN = "\uf090";
    public static String FA_LOGOUT = "\uf08b";

    public static String FA_EDIT = "\uf044";
    public static String FA_TRUCK = "\uf0d1";

    public static String FA_ROTATE_RIGHT = "\uf01e";
    public static String FA_TEXT_FILE = "\uf0f6";

    public static Typeface getFont(Context ctx) {
        return Typeface.createFromAsset(ctx.getAssets(), FONT_NAME);
    }

    /**
     * The target is typed Object so callers need not cast; the glyph string is shown as the view's
     * whole text.
     */
    public static void setIcon(Context ctx, String fontAwesomeIconCode, Object obj) {

        Typeface iconFont = FontAwesome.getFont(ctx);

        if (obj instanceof TextView) {

            TextView tv = (TextView) obj;
            tv.setTypeface(iconFont);
            tv.setText(fontAwesomeIconCode);

        } else if (obj instanceof Button) {

            Button btn = (Button) obj;
            btn.setTypeface(iconFont);
            btn.setText(fontAwesomeIconCode);
        }
    }
}
