package com.welvilor.interactive.skh.global.utility;

import android.content.Context;
import android.os.Environment;

import org.json.JSONObject;

import java.io.File;

/**
 * App-wide values: the pending push notification, request codes, font asset paths, and the check
 * for a document that was already downloaded.
 */
public class Constant {

    /**
     * A push notification is waiting to be routed. SplashActivity and FeedsFragment consume it and
     * reset the flag.
     */
    public static boolean NOTIFICATION = false;
    /**
     * Payload of the opened notification: keys type, eventId, friendId and feedId.
     */
    public static JSONObject jsonObject_Notification;
    public static boolean isAppInFocus = false;
    /**
     * Android id of the last chat notification shown, cancelled when its chat opens. 0 is none.
     */
    public static int notiID = 0;

    /**
     * GalleryFragment shows a folder's images when its "SHOW_GALLERY_IMAGES" argument is 1.
     */
    public static final int SHOW_GALLERY_IMAGES = 1;

    /**
     * Request codes started from support fragments, so they must fit in the lower 16 bits. They
     * differ from every other code the app uses (0-2, 100, 203, 204).
     */
    public static final int REQUEST_CODE_FEED_POST = 301;
    public static final int REQUEST_CODE_ADD_DOC = 302;

    /**
     * Asset paths of the bold and the regular font used by the custom widgets.
     */
    public static final String fontPathBold = "fonts/DejaVuSans-Bold.ttf";
    public static final String fontPathRegular = "fonts/DejaVuSans.ttf";

    /**
     * True if fileName was already downloaded into the documents folder that
     * AsyncFileDownload.view opens from: {@code <external storage>/<app label>/Documents/}.
     * A null name is never found, nor an empty one (the folder itself is no file).
     */
    public static boolean checkFileExists(String fileName) {
        File file = new File(Environment.getExternalStorageDirectory() + "/" + appLabel()
                + "/" + AsyncFileDownload.FOLDER_DOCUMENTS + "/" + fileName);
        return file.isFile();
    }

    /**
     * The download folders are named after the app label, which needs a Context, and callers of
     * checkFileExists pass none. The running Application is taken from ActivityThread, which is
     * not in the public SDK and so is reached through reflection.
     */
    private static String appLabel() {
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
