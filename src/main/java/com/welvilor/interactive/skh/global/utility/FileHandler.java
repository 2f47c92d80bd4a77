package com.welvilor.interactive.skh.global.utility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.welvilor.interactive.skh.global.activity.PdfViewActivity;

import java.io.File;
import java.io.IOException;

/**
 * Opens local files by their type and fetches remote documents before opening them.
 */
public class FileHandler {

    /**
     * PDFs open in PdfViewActivity with the local path in the "file" extra. Any other file goes to
     * the app registered for ACTION_VIEW with the MIME type of its extension; when no app takes
     * it, a toast says so. Throws if the file's path cannot be resolved.
     */
    public static void openFile(Context context, File file) throws IOException {
        String path = file.getCanonicalPath();
        // "Guide.PDF" gives "pdf"; a name without a dot gives "".
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String extension = dot >= 0 ? name.substring(dot + 1).toLowerCase() : "";

        if (extension.equals("pdf")) {
            Intent intent = new Intent(context, PdfViewActivity.class);
            intent.putExtra("file", path);
            context.startActivity(intent);
            return;
        }

        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType == null) {
            mimeType = "*/*";
        }

        // A file:// Uri handed to another app is refused from API 24 unless the VM policy allows
        // it, as Utility.share does for its thread policy.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No application found to open this file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Downloads url into the documents folder as fileName and opens it when saved, so that
     * Constant.checkFileExists finds it next time. url "No" marks an item without an attachment.
     */
    public static void openFileHandler(Context context, String url, String fileName) {
        if ("No".equals(url)) {
            Toast.makeText(context, "No attachment available", Toast.LENGTH_SHORT).show();
            return;
        }
        if (ConnectionDetector.isNetworkAvailable(context)) {
            new AsyncFileDownload(context, url, fileName, AsyncFileDownload.FOLDER_DOCUMENTS, AsyncFileDownload.FLAG_OPEN);
        } else {
            Toast.makeText(context, "No Internet", Toast.LENGTH_SHORT).show();
        }
    }
}
