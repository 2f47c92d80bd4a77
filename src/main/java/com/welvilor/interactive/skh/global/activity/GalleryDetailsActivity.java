/*
 * Shows a swipeable, full-screen gallery of the GalleryItem list passed in the intent, starting at
 * the passed position, with a one-based "current / total" counter. The url field follows the page
 * on screen: init sets it for the start page, and the page listener updates it on each change. The
 * save button hands that URL to saveImage. Online, saveImage downloads it into the "Saved Media"
 * folder. Offline, view opens the file already saved under the URL's last path segment, or shows a
 * toast.
 */
package com.welvilor.interactive.skh.global.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.adapter.GalleryViewPagerAdapter;
import com.welvilor.interactive.skh.global.structure.GalleryItem;
import com.welvilor.interactive.skh.global.utility.AsyncFileDownload;
import com.welvilor.interactive.skh.global.utility.ConnectionDetector;
import com.welvilor.interactive.skh.global.utility.FileHandler;
import com.welvilor.interactive.skh.global.utility.ParallaxPagerTransformer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class GalleryDetailsActivity extends AppCompatActivity {
    ViewPager viewPager_event;
    /**
     * Replaced by the list from the intent; this empty list is used only when there is no intent.
     */
    ArrayList<GalleryItem> list_gallery = new ArrayList<>();
    /**
     * Zero-based index of the page to open first.
     */
    int position;
    TextView tv_current, tv_total;
    ImageView iv_save;
    /**
     * url is the current page's image URL. filename is derived from it in saveImage and read by
     * view.
     */
    String url,filename;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_details);

        init();
    }

    private void init() {
        tv_current = (TextView) findViewById(R.id.tv_current);
        tv_total = (TextView) findViewById(R.id.tv_total);
        iv_save = (ImageView) findViewById(R.id.iv_save);
        viewPager_event = (ViewPager) findViewById(R.id.viewPager_event);
        viewPager_event.setBackgroundColor(Color.BLACK);
        // The transformer is given the id of the image view inside each page item.
        ParallaxPagerTransformer transformer = new ParallaxPagerTransformer( R.id.iv_pager_item);
        transformer.setBorder(10);
        viewPager_event.setPageTransformer(false, transformer);


        if (getIntent() != null) {
            // Unchecked cast: the extra must have been put as a serializable ArrayList of
            // GalleryItem.
            list_gallery = (ArrayList<GalleryItem>) getIntent().getSerializableExtra("arraylist");
            // The cast unboxes, so the extras must hold an int "position"; a missing one throws
            // here.
            position = (int) getIntent().getExtras().get("position");

            // The page listener is registered after setCurrentItem, so it never fires for the
            // first page shown, whatever its position. Its url is taken here.
            url = list_gallery.get(position).getUrl();
        }

        GalleryViewPagerAdapter adapter = new GalleryViewPagerAdapter(GalleryDetailsActivity.this, list_gallery);
        // The total is set once from the list size. For example, with 12 items the total shows 12,
        // and with position 4 the current counter shows 5.
        tv_total.setText(String.valueOf(list_gallery.size()));
        viewPager_event.setAdapter(adapter);
        viewPager_event.setCurrentItem(position);
        tv_current.setText(String.valueOf(position+1));

        viewPager_event.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Adding one turns the zero-based page index into the one-based counter.
                tv_current.setText(String.valueOf(position + 1));
                url = list_gallery.get(position).getUrl();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        iv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });
    }

    private void saveImage() {
        // filename is reassigned only for a non-empty url. Otherwise it keeps its previous value,
        // which is null before any save.
        if(url!=null && !url.equals("")){
            // Last path segment, so ".../img/photo.jpg" gives "photo.jpg". Offline, the copy saved
            // under this name is opened.
            filename = url.substring(url.lastIndexOf('/') + 1, url.length());
        }
        if (ConnectionDetector.isNetworkAvailable(this)){
            if(url!=null && !url.equals("")){
                // The url is non-empty here, so only a URL ending in "/", which gives an empty
                // file name, skips the download.
                if (url.length() != 0 && filename.length() != 0) {
                    // The download goes into the "Saved Media" folder name that view also looks
                    // in.
                    new AsyncFileDownload(GalleryDetailsActivity.this, url, filename, "Saved Media",0);
                }
            }
        } else {
            view();
        }
    }

    private void view() {
        // Offline, this looks for <external storage>/<app label>/Saved Media/<filename>, where
        // saveImage downloads, and opens it if it exists.
        File photo= new File(Environment.getExternalStorageDirectory()+"/"+ getApplicationInfo().loadLabel(getPackageManager()).toString()
                +"/Saved Media"+"/"+filename);

        // A missing file gives a toast. An IOException while opening it is only printed.
        if(photo.exists()){
            try {
                FileHandler.openFile(GalleryDetailsActivity.this,photo);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            Toast.makeText(GalleryDetailsActivity.this,"Offline file not available",Toast.LENGTH_SHORT).show();
        }
    }
}
