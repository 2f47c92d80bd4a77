// Stands in for Android-Image-Cropper 2.x: no registry here serves it.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the picture with a "Crop" button. Cropping keeps the centred square and returns it as a
 * JPEG file in the cache dir with RESULT_OK; a failure returns CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE
 * with the error. Back returns RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {

    /**
     * Decodes the source image, shows it over a Crop button, and on a tap returns its centred
     * square as a cached JPEG.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri source = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        try {
            bitmap = decode(source);
        } catch (Exception e) {
            // A missing file, an unreadable content Uri or data that is not an image.
            setErrorResult(e);
            finish();
            return;
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        ImageView iv_image = new ImageView(this);
        iv_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv_image.setImageBitmap(bitmap);
        layout.addView(iv_image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        Button bt_crop = new Button(this);
        bt_crop.setText("Crop");
        bt_crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        layout.addView(bt_crop, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(layout);
    }

    private Bitmap decode(Uri source) throws IOException {
        InputStream in = getContentResolver().openInputStream(source);
        try {
            Bitmap decoded = BitmapFactory.decodeStream(in);
            if (decoded == null) {
                throw new IOException("Not an image: " + source);
            }
            return decoded;
        } finally {
            in.close();
        }
    }

    private void crop() {
        // Unlike the library, where the user moves and resizes a crop window, this stub always
        // keeps the largest centred square: 400x300 gives 300x300 from x=50, y=0.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        try {
            File file = File.createTempFile("cropped", ".jpg", getCacheDir());
            OutputStream out = new FileOutputStream(file);
            try {
                square.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            Intent data = new Intent();
            data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT_URI, Uri.fromFile(file));
            setResult(RESULT_OK, data);
        } catch (IOException e) {
            setErrorResult(e);
        }
        finish();
    }

    private void setErrorResult(Exception error) {
        Intent data = new Intent();
        data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT_ERROR, error);
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, data);
    }
}
