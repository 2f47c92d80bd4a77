/*
 * Shows one picture full screen and lets the user zoom and pan it. Glide loads the picture from an
 * intent extra into the image view. Each touch on the frame goes to a pinch detector and a
 * double-tap detector, then to one-finger drag handling. Zooming goes through zoomTo and dragging
 * through moveBy; both read the shared scale field and end in setTranslation, which limits the
 * offset.
 */
package com.welvilor.interactive.skh.global.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welvilor.interactive.skh.global.R;

/**
 * Full-screen feed picture from the WebViewActivity.KEY_FILEURL extra. Pinching zooms it, a
 * double tap zooms in or back out, and one finger moves the zoomed picture.
 */
public class ZoomActivity extends AppCompatActivity {
    static final float MAX_SCALE = 4f, DOUBLE_TAP_SCALE = 2.5f;

    FrameLayout fl_zoom;
    ImageView iv_zoom;
    ScaleGestureDetector scaleDetector;
    GestureDetector gestureDetector;
    String s_url = "";
    /**
     * Kept equal to the view's scaleX and scaleY; only zoomTo writes it, and zoomTo's ratio
     * depends on it.
     */
    float scale = 1f;
    /**
     * Last pointer position in frame coordinates; each move drags by the difference from it.
     */
    float lastX, lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom);
        init();
    }

    private void init() {
        fl_zoom = (FrameLayout) findViewById(R.id.fl_zoom);
        iv_zoom = (ImageView) findViewById(R.id.iv_zoom);

        if (getIntent() != null && getIntent().getStringExtra(WebViewActivity.KEY_FILEURL) != null) {
            s_url = getIntent().getStringExtra(WebViewActivity.KEY_FILEURL);
        }

        Glide.with(this)
                .load(s_url)
                .placeholder(R.drawable.social_default)
                .error(R.drawable.social_default)
                .dontAnimate()
                .into(iv_zoom);

        scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector's factor is relative to the previous event, so it multiplies the
                // current scale: 2 × 1.1 gives 2.2.
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });

        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1 is reset to 1; otherwise it jumps to DOUBLE_TAP_SCALE.
                if (scale > 1f) {
                    zoomTo(1f, e.getX(), e.getY());
                } else {
                    zoomTo(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }
        });

        // Touches are read on the parent, whose coordinates do not change while the picture is
        // scaled and moved.
        fl_zoom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getX();
                        lastY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Skipped during a pinch so the pinch alone positions the picture, but
                        // lastX and lastY are still updated below so the next drag does not jump.
                        if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                            moveBy(event.getX() - lastX, event.getY() - lastY);
                        }
                        lastX = event.getX();
                        lastY = event.getY();
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // After a pinch the finger that stays down goes on dragging from where it
                        // is.
                        int index = event.getActionIndex() == 0 ? 1 : 0;
                        lastX = event.getX(index);
                        lastY = event.getY(index);
                        break;
                }
                // Returning true, including for ACTION_DOWN, keeps the later events of the gesture
                // coming to this listener.
                return true;
            }
        });
    }

    /**
     * Scales the picture about its centre, between 1 and MAX_SCALE, and moves it so the point
     * under (focusX, focusY) stays there.
     */
    private void zoomTo(float newScale, float focusX, float focusY) {
        // Clamped before the ratio is taken, so at a limit the ratio is 1 and the offset stays the
        // same.
        newScale = Math.max(1f, Math.min(newScale, MAX_SCALE));
        float ratio = newScale / scale;
        float dx = focusX - (iv_zoom.getLeft() + iv_zoom.getWidth() / 2f);
        float dy = focusY - (iv_zoom.getTop() + iv_zoom.getHeight() / 2f);
        // Keeps the point under the finger fixed. With scale 1, offset 0, dx 100 and a new scale
        // of 2, tx = 100 − 100 × 2 = −100.
        float tx = dx - (dx - iv_zoom.getTranslationX()) * ratio;
        float ty = dy - (dy - iv_zoom.getTranslationY()) * ratio;

        // Set before setTranslation, whose limits use the new scale.
        scale = newScale;
        iv_zoom.setScaleX(scale);
        iv_zoom.setScaleY(scale);
        setTranslation(tx, ty);
    }

    private void moveBy(float dx, float dy) {
        if (scale > 1f) {
            setTranslation(iv_zoom.getTranslationX() + dx, iv_zoom.getTranslationY() + dy);
        }
    }

    /**
     * Keeps the scaled picture covering its own bounds, so no edge is dragged inside them.
     */
    private void setTranslation(float tx, float ty) {
        // At scale 4 and width 400, maxX is 600; at scale 1 it is 0, so zooming back out centres
        // the picture.
        float maxX = (scale - 1f) * iv_zoom.getWidth() / 2f;
        float maxY = (scale - 1f) * iv_zoom.getHeight() / 2f;
        iv_zoom.setTranslationX(Math.max(-maxX, Math.min(tx, maxX)));
        iv_zoom.setTranslationY(Math.max(-maxY, Math.min(ty, maxY)));
    }
}
