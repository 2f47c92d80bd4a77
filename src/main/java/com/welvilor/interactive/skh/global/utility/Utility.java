/*
 * Static and instance helpers used across screens: date reformatting and Today/Yesterday labels,
 * tab label and icon setup, hiding the soft keyboard, toggling a floating action button while a
 * list scrolls, Base64 bitmap coding, error toasts and permission checks. Sharing runs share, then
 * DownloadImage, which fetches the feed image off the main thread behind a blocking progress
 * dialog, then DownloadTaskResult.taskCompleted back on the main thread, then getImageUri, which
 * stores the bitmap in the shared image store, and finally a chooser for an ACTION_SEND intent.
 * Utility keeps no fields; the non-static methods still need an instance.
 */
package com.welvilor.interactive.skh.global.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.welvilor.interactive.skh.global.structure.FeedsItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utility {



    /**
     * Parses date with the pattern in from and renders it with the pattern in to, both in the
     * default locale; on a parse failure the stack trace is printed and an empty string is
     * returned instead of throwing.
     */
    public String formatDate(String from, String to, String date)
    {
        SimpleDateFormat inputFormat = new SimpleDateFormat(from);
        SimpleDateFormat outputFormat = new SimpleDateFormat(to);


        String output = "";
        try {

            output = outputFormat.format(inputFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();

        }
        return output;
    }


    /**
     * Gives the drawable its intrinsic size before setCompoundDrawables, which draws nothing
     * without bounds, and appends the count only when positive, so title "Inbox" with count 3
     * shows "Inbox(3)" while count 0 shows "Inbox".
     */
    public void setSelectedTextviewDrawable(Context context, TextView tabView, int drawableId, String title, int count) {
        Drawable image = context.getResources().getDrawable(drawableId);
        image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
        tabView.setCompoundDrawables(image, null, null, null);
        if (count > 0)
            tabView.setText(title + "(" + count + ")");
        else
            tabView.setText(title);
    }

    /**
     * Same as the resource-id overload but takes a loaded drawable, whose bounds are changed in
     * place.
     */
    public void setSelectedTextviewDrawable(Context context, TextView tabView, Drawable drawable, String title, int count) {
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        tabView.setCompoundDrawables(drawable, null, null, null);
        if (count > 0)
            tabView.setText(title + "(" + count + ")");
        else
            tabView.setText(title);
    }




    /**
     * Adds a new scroll listener on every call, so calling it twice on one list registers two; the
     * listener's onHide and onShow callbacks just hide and show the button.
     */
    public void hideShowFab(RecyclerView recyclerView, final FloatingActionButton floatingActionButton)
    {
        recyclerView.addOnScrollListener(new HideShowScrollListener() {
            @Override
            public void onHide() {
                floatingActionButton.hide();
            }

            @Override
            public void onShow() {
                floatingActionButton.show();
            }
        });


    }



    /**
     * The view is used only for its window token, so any view attached to the same window works.
     */
    public void hideKeyboard(Context context , View view)
    {
        InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.RESULT_UNCHANGED_SHOWN);


    }


    /**
     * A NoConnectionError gets the connectivity message; every other Volley error gets the generic
     * one.
     */
    public static void showErrorToast(Context context, VolleyError volleyError) {
        Toast.makeText(context, (volleyError instanceof NoConnectionError)
                        ? "Please check your internet connection" : "Some error occured", Toast.LENGTH_LONG).show();
    }


    /**
     * Quality runs 0 to 100 and is ignored by lossless PNG; DEFAULT Base64 flags insert line
     * breaks, which decodeImage's DEFAULT decoding accepts.
     */
    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality) {

        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return android.util.Base64.encodeToString(byteArrayOS.toByteArray(), android.util.Base64.DEFAULT);
    }


    /**
     * BitmapFactory returns null when the bytes are not a decodable image, while Base64.decode
     * throws IllegalArgumentException on malformed Base64.
     */
    public static Bitmap decodeImage(String image) {
        byte[] decodedByte = Base64.decode(image, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }




    /**
     * Expects "MMM dd, yyyy" input; matching both YEAR and DAY_OF_YEAR keeps the check right
     * across year ends, because Calendar.add rolls yesterdayDate into the previous year on a
     * year's first day. Returns null when date cannot be parsed.
     */
    public String getDay(String date)
    {
        Calendar currentDate = Calendar.getInstance();
        Calendar yesterdayDate = Calendar.getInstance();
        yesterdayDate.add(Calendar.DAY_OF_YEAR, -1);
        SimpleDateFormat input = new SimpleDateFormat("MMM dd, yyyy");
        SimpleDateFormat output = new SimpleDateFormat("MMM dd, yyyy");

        try {
            Date modifiedDate = input.parse(date);
            Calendar commentDate = Calendar.getInstance();
            commentDate.setTime(modifiedDate);
            // Yesterday is tested first; the two cases cannot both match, so the order only
            // affects speed.
            if ((yesterdayDate.get(Calendar.YEAR) == commentDate.get(Calendar.YEAR)) && (yesterdayDate.get(Calendar.DAY_OF_YEAR) == commentDate.get(Calendar.DAY_OF_YEAR)))
            {
                return "Yesterday";

            }
            else if ((currentDate.get(Calendar.YEAR) == commentDate.get(Calendar.YEAR)) && (currentDate.get(Calendar.DAY_OF_YEAR) == commentDate.get(Calendar.DAY_OF_YEAR)))
            {
                return "Today";
            }
            else
            {
                // Other days are re-rendered in the same pattern, so a parsed single-digit day
                // comes back zero-padded.
                return output.format(modifiedDate);
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * Uses a 24-hour clock in the device time zone, and logs the value at error level on every
     * call.
     */
    public static String getCurrentTime() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String currentTime = sdf.format(cal.getTime());
        Log.e("CURRENT TIME///", currentTime);

        return currentTime;

    }




    /**
     * True only for PERMISSION_GRANTED; any other result, such as denied, gives false.
     */
    public static boolean isGrantedPermission(Context context, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }


    //Share articles to other social networks
    public static void share(final Context context, final FeedsItem model) {

        // The relaxed policy applies to the whole calling thread, not just this call.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Runs on the main thread once the download ends; bitmap is null when the download or
        // decode failed.
        DownloadImage downloadImage = new DownloadImage(context, new DownloadTaskResult() {
            @Override
            public void taskCompleted(Bitmap bitmap) {

                Uri bmpUri = null;
                try {

                    //Get an image Uri
                    bmpUri = getImageUri(context, bitmap);

                } catch (Exception e) {

                    // If storing the image throws, a toast is shown and sharing stops; the inner
                    // catch covers a failing toast.
                    try {
                        Toast.makeText(context, "No storage found", Toast.LENGTH_SHORT).show();
                        return;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        return;

                    }
                }
                try {

                    final Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, model.title);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Social on " + context.getApplicationInfo().loadLabel(context.getPackageManager()).toString() + ".");
                    shareIntent.setType("text/plain");
                    shareIntent.setType("text/plain");

                    shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);

                    // This last setType replaces the earlier text/plain type; the title and
                    // subject extras still travel with the intent.
                    shareIntent.setType("image/*");
                    // The read grant lets the chosen app open the content Uri placed in
                    // EXTRA_STREAM.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    context.startActivity(Intent.createChooser(shareIntent, "Share via"));
                } catch (final Exception e) {
                    e.printStackTrace();
                }


            }
        });

        // model.img is the image URL; doInBackground reads only this first argument.
        downloadImage.execute(model.img);

    }


    //Get an Uri from bitmap

    public static Uri getImageUri(Context context, Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage returns the new item's content Uri as a string, or null on failure, in which
        // case Uri.parse throws and share shows its no-storage toast.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "foxtrot", null);
        return Uri.parse(path);
    }


    /**
     * Fetches one image URL: onPreExecute shows a non-cancelable dialog, doInBackground downloads
     * and decodes, onPostExecute dismisses the dialog and passes the bitmap, or null, to the
     * callback.
     */
    public static class DownloadImage extends AsyncTask<String, Integer, Bitmap> {

        Bitmap bitmap = null;
        ProgressDialog progressBar;
        DownloadTaskResult downloadTaskResult;

        public DownloadImage(Context context, DownloadTaskResult downloadTaskResult) {

            // Built from the caller's context, which therefore has to be able to host a dialog
            // window.
            progressBar = new ProgressDialog(context);
            progressBar.setCancelable(false);
            this.downloadTaskResult = downloadTaskResult;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setMessage("Wait for a while");
            progressBar.show();
        }

        @Override
        protected Bitmap doInBackground(String... strings) {

            // Only the first argument is read; calling execute with no arguments throws here.
            String url = strings[0];
            try {
                URL imageUrl = new URL(url);
                URLConnection connection = imageUrl.openConnection();
                InputStream input = connection.getInputStream();
                // decodeStream returns null when the bytes are not an image.
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
                return bitmap;

            } catch (IOException e) {
                // Any IOException, malformed URLs included, ends here and the method returns the
                // field, still null.
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            super.onPostExecute(bitmap);

            progressBar.dismiss();
            // A null callback is allowed; the dialog is dismissed either way.
            if (downloadTaskResult != null) {
                downloadTaskResult.taskCompleted(bitmap);
            }
        }
    }

    //Download image task completed call back
    public interface DownloadTaskResult {
        void taskCompleted(Bitmap bitmap);
    }







}
