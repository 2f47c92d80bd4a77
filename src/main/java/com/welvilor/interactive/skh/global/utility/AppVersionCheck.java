package com.welvilor.interactive.skh.global.utility;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Compares the installed version with the one the store page shows and offers the update when the
 * store's is newer. If the page cannot be read or shows no version, nothing happens.
 */
public class AppVersionCheck {

    /**
     * Where store pages have shown the current version: the softwareVersion item, or the value
     * after the "Current Version" label.
     */
    private static final Pattern[] VERSION_PATTERNS = {
            Pattern.compile("itemprop=\"softwareVersion\">\\s*([0-9][0-9.]*)\\s*<"),
            Pattern.compile("Current Version</div><span[^>]*><div[^>]*><span[^>]*>\\s*([0-9][0-9.]*)\\s*<")
    };

    /**
     * The page is read off the UI thread; the dialog, if any, is shown on it. context must be an
     * Activity.
     */
    public void checkCurrentAppVersion(final Context context, final String playStoreUrl) {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... strings) {
                try {
                    return findVersion(readPage(strings[0]));
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String storeVersion) {
                if (storeVersion == null || ((Activity) context).isFinishing()) {
                    return;
                }
                String installedVersion;
                try {
                    installedVersion = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    return;
                }
                if (installedVersion != null && compareVersions(storeVersion, installedVersion) > 0) {
                    showUpdateDialog(context, playStoreUrl, storeVersion);
                }
            }
        }.execute(playStoreUrl);
    }

    private static String readPage(String pageUrl) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(pageUrl).openStream(), "UTF-8"));
        try {
            StringBuilder page = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                page.append(line).append('\n');
            }
            return page.toString();
        } finally {
            reader.close();
        }
    }

    private static String findVersion(String page) {
        for (Pattern pattern : VERSION_PATTERNS) {
            Matcher matcher = pattern.matcher(page);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return null;
    }

    /**
     * Compares dotted versions part by part as numbers, so "1.10" is newer than "1.9" and "1.2"
     * equals "1.2.0". Non-digits in a part are ignored.
     */
    private static int compareVersions(String first, String second) {
        String[] a = first.split("\\.");
        String[] b = second.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? number(a[i]) : 0;
            long y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    private static long number(String part) {
        String digits = part.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static void showUpdateDialog(final Context context, final String playStoreUrl, String storeVersion) {
        new AlertDialog.Builder(context)
                .setTitle("Update available")
                .setMessage("Version " + storeVersion + " is available on the store.")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl)));
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
