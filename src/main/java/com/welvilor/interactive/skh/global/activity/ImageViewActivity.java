package com.welvilor.interactive.skh.global.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welvilor.interactive.skh.global.R;

/**
 * A person's picture full size, from the "image_url" extra, with the "name" extra as the title.
 * The picture is the shared element "profile" of the row that opened it.
 */
public class ImageViewActivity extends AppCompatActivity {
    ImageView iv_image;
    String s_name = "", s_image_url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        if (getIntent() != null) {
            s_name = getIntent().getStringExtra("name");
            s_image_url = getIntent().getStringExtra("image_url");
        }

        setUpToolbar();
        init();
    }

    private void setUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(s_name);
    }

    private void init() {
        iv_image = (ImageView) findViewById(R.id.iv_image);

        Glide.with(this)
                .load(s_image_url)
                .placeholder(R.mipmap.ic_user_default_image)
                .error(R.mipmap.ic_user_default_image)
                .dontAnimate()
                .into(iv_image);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Runs the shared-element transition back into the row's picture.
            supportFinishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
