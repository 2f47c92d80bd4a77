package com.welvilor.interactive.skh.global.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads one file into {@code <external storage>/<app label>/<folderName>/<fileName>} behind a
 * non-cancelable progress dialog. Creating the object starts the download.
 */
public class AsyncFileDownload extends AsyncTask<String, Integer, File> {

    /**
     * Folder of the documents that FileHandler.openFileHandler downloads, where view and
     * Constant.checkFileExists look.
     */
    static final String FOLDER_DOCUMENTS = "Documents";
    /**
     * flag value that opens the file once it is saved. 0 only saves it and says where.
     */
    static final int FLAG_OPEN = 1;

    private Context context;
    private String fileName;
    private String folderName;
    private int flag;
    private ProgressDialog progressBar;

    /**
     * context must be able to show a dialog, so an Activity. The download starts at once; the
     * object needs no further call.
     */
    public AsyncFileDownload(Context context, String url, String fileName, String folderName, int flag) {
        this.context = context;
        this.fileName = fileName;
        this.folderName = folderName;
        this.flag = flag;

        progressBar = new ProgressDialog(context);
        progressBar.setMessage("Downloading " + fileName);
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setMax(100);
        progressBar.setCancelable(false);

        execute(url);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressBar.show();
    }

    /**
     * Returns the saved file, or null after an IOException. A partial file is deleted.
     */
    @Override
    protected File doInBackground(String... strings) {
        File folder = folder(context, folderName);
        folder.mkdirs();
        File file = new File(folder, fileName);
        try {
            URLConnection connection = new URL(strings[0]).openConnection();
            int length = connection.getContentLength();
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long total = 0;
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                    total += count;
                    // Without a Content-Length the bar stays at 0 until the end.
                    if (length > 0) {
                        publishProgress((int) (total * 100 / length));
                    }
                }
            } finally {
                output.close();
                input.close();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        progressBar.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);
        progressBar.dismiss();
        if (file == null) {
            Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
        } else if (flag == FLAG_OPEN) {
            open(context, file);
        } else {
            Toast.makeText(context, "Saved to " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens a document that was downloaded earlier into the documents folder.
     */
    public static void view(Context context, String fileName) {
        open(context, new File(folder(context, FOLDER_DOCUMENTS), fileName));
    }

    private static void open(Context context, File file) {
        try {
            FileHandler.openFile(context, file);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "Unable to open " + file.getName(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * {@code <external storage>/<app label>/<folderName>}, the folder the offline paths of
     * FeedsVideoActivity and GalleryDetailsActivity are built from.
     */
    private static File folder(Context context, String folderName) {
        return new File(Environment.getExternalStorageDirectory() + "/"
                + context.getApplicationInfo().loadLabel(context.getPackageManager()).toString()
                + "/" + folderName);
    }
}
