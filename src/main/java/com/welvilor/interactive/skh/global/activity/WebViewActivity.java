/*
 * The activity reads a URL from its launching intent, titles the screen with the URL's last path
 * segment and loads it in a WebView with JavaScript enabled. onCreate inflates the layout,
 * installs the toolbar with an up arrow, then calls init, which binds the views and starts the
 * load. The WebViewClient callbacks show and hide the progress bar around each page load.
 */
package com.welvilor.interactive.skh.global.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.welvilor.interactive.skh.global.R;

/**
 * Shows the page or file whose URL arrives under KEY_FILEURL in a WebView. ZoomActivity reads its
 * image URL under the same key.
 */
public class WebViewActivity extends AppCompatActivity {
    /**
     * Extra name the launching intent must use for the URL.
     */
    public static String KEY_FILEURL = "file_url";

    WebView wv_file;
    ProgressBar pb_loading;
    /**
     * Defaults to empty so the title and load steps still run without the extra: lastIndexOf gives
     * -1, plus one is 0, so the title becomes the empty string.
     */
    String s_url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // The toolbar is installed before init so the title set there shows on it.
        setUpToolbar();
        init();
    }

    private void setUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The support action bar can be null, so the up arrow is enabled only when it exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void init() {
        wv_file = (WebView) findViewById(R.id.wv_file);
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);

        if (getIntent() != null && getIntent().getStringExtra(KEY_FILEURL) != null) {
            s_url = getIntent().getStringExtra(KEY_FILEURL);
        }
        // The title is the file name, the text after the last '/'.
        setTitle(s_url.substring(s_url.lastIndexOf('/') + 1));

        wv_file.getSettings().setJavaScriptEnabled(true);
        // Links open inside this WebView; the spinner shows while a page loads.
        wv_file.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pb_loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pb_loading.setVisibility(View.GONE);
            }
        });
        wv_file.loadUrl(s_url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes this screen; the event still passes to super below.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
