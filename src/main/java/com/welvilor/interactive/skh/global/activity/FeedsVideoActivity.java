/*
 * Plays one video, given by URL in the "vid_url" extra, in landscape inside a VideoView, with a
 * loading animation shown until the player is prepared. onCreate sets up the toolbar before init,
 * because init installs a playback controller whose hide and show calls slide that toolbar out and
 * back in. The toolbar's save item runs saveVideo. Online, it starts a download of the URL into
 * the "Saved Media" folder, named after the URL's last path segment. Offline, view looks for that
 * already-saved file and opens it, or shows a toast.
 */
package com.welvilor.interactive.skh.global.activity;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.utility.AsyncFileDownload;
import com.welvilor.interactive.skh.global.utility.ConnectionDetector;
import com.welvilor.interactive.skh.global.utility.FileHandler;
import com.welvilor.interactive.skh.global.utility.GIFView;

import java.io.File;
import java.io.IOException;

public class FeedsVideoActivity extends AppCompatActivity {
    VideoView vv_feedsVideo;
    GIFView gifView;
    MediaController mediaController;
    /**
     * Set once in init from the intent; saveVideo and view both derive the file name from it.
     */
    String s_vid_url;
    /**
     * Filled by saveVideo just before it may call view, which reads it to build the offline path.
     */
    String filename;
    Toolbar toolbar;
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is fixed before the layout is set. setUpToolbar must run before init,
        // because the controller's hide and show animate the toolbar field.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_feeds_video);

        setUpToolbar();
        init();
    }

    private void setUpToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A single-space title keeps the toolbar text blank. Enabling show/hide animation lets the
        // action bar hide and show calls made by the controller animate.
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);
        getSupportActionBar().setShowHideAnimationEnabled(true);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    void init() {
        vv_feedsVideo = (VideoView) findViewById(R.id.vv_feedsVideo);
        gifView = (GIFView) findViewById(R.id.viewGif);
        gifView.setImageResource(R.drawable.video_loding);

        if (getIntent() != null) {
            // getExtras() is dereferenced directly, so the launching intent must carry a "vid_url"
            // extra.
            s_vid_url = (String) getIntent().getExtras().get("vid_url");
        }

        Uri uri = Uri.parse(s_vid_url);

        vv_feedsVideo.setVideoURI(uri);
        // Seeks to 100 ms, so playback begins there rather than at the very start.
        vv_feedsVideo.seekTo(100);
        // Places the video surface in the media-overlay layer of the window.
        vv_feedsVideo.setZOrderMediaOverlay(true);
        vv_feedsVideo.requestLayout();
        // Create media controller
        mediaController = new MediaController(this);
        mediaController.setAnchorView(vv_feedsVideo);
        // The toolbar slides out and in together with the playback controls
        vv_feedsVideo.setMediaController(new MediaController(this){
            @Override
            public void hide() {
                super.hide();
                // Slides the toolbar up by its bottom edge, which is its full height from the top.
                // For example, a toolbar whose bottom is at 56 px moves to -56. The action bar is
                // hidden only when the slide ends, so the animation stays visible.
                toolbar.animate().translationY(-toolbar.getBottom())
                        .setInterpolator(new AccelerateInterpolator())
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                if(getSupportActionBar() != null){
                                    getSupportActionBar().hide();
                                }
                            }
                        }).start();
            }

            @Override
            public void show() {
                super.show();
                // Returns the toolbar to its laid-out position with a decelerating slide, then
                // shows the action bar; the null checks cover a missing support action bar.
                toolbar.animate().translationY(0)
                        .setInterpolator(new DecelerateInterpolator())
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                if (getSupportActionBar() != null){
                                    getSupportActionBar().show();
                                }

                            }
                        }).start();
            }});
        vv_feedsVideo.setKeepScreenOn(true);
        vv_feedsVideo.requestFocus();
        vv_feedsVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The loading GIF stays until the source is prepared, so it covers the whole
                // buffering time; playback is started only then.
                gifView.setVisibility(View.GONE);
                vv_feedsVideo.start();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save item is also passed on to the superclass after saveVideo runs; any other item
        // goes straight to the superclass.
        if(item.getItemId()==R.id.action_saveImg){
            saveVideo();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.feed_saveimg, menu);
        return true;
    }

    private void saveVideo() {
        // The file name is the last path segment, so ".../media/clip.mp4" gives "clip.mp4". A URL
        // ending in "/" gives an empty name and the else branch below. Offline, the copy saved
        // under this name is opened.
        filename = s_vid_url.substring(s_vid_url.lastIndexOf('/') + 1, s_vid_url.length());
        // Online, a download is attempted; offline, view looks for a previously saved copy
        // instead.
        if (ConnectionDetector.isNetworkAvailable(this)){
            if(!s_vid_url.equals("")){
                Log.d("File name____", "onClick: "+filename);
                // The URL is known to be non-empty here, so in practice only the file-name check
                // can fail.
                if (s_vid_url.length() != 0 && filename.length() != 0) {
                    // The download instance isn't kept. It writes into the "Saved Media" folder
                    // name that view also looks in.
                    new AsyncFileDownload(FeedsVideoActivity.this, s_vid_url, filename, "Saved Media",0);

                } else {
                    Log.d("Error", "Filename or Url not found.");
                }
            }
        } else {
            view();
        }
    }

    private void view() {
        // Path is <external storage>/<app label>/Saved Media/<filename>.
        File photo= new File(Environment.getExternalStorageDirectory()+"/"+ getApplicationInfo().loadLabel(getPackageManager()).toString()
                +"/Saved Media"+"/"+ filename);

        // A missing file gives a toast. An IOException while opening it is only printed, so the
        // user sees nothing in that case.
        if(photo.exists()){
            try {
                FileHandler.openFile(FeedsVideoActivity.this, photo);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else{
            Toast.makeText(FeedsVideoActivity.this, "Offline file not available", Toast.LENGTH_SHORT).show();
        }

    }
}
