// Stands in for Google Maps (play-services-maps): its MapView needs the Google Play services app,
// which is not here, so it would never call onMapReady.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A map shown as text: its GoogleMap writes the markers and the camera into a TextView.
 */
public class MapView extends FrameLayout {

    private final TextView tv_map;
    private GoogleMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tv_map = new TextView(context);
        tv_map.setGravity(Gravity.CENTER);
        addView(tv_map, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Creates the map; call it from the parent's onCreate, before getMapAsync.
     */
    public void onCreate(Bundle savedInstanceState) {
        map = new GoogleMap(this);
    }

    public void onResume() {
        map.show();
    }

    /**
     * Calls back on the main thread with the map, as soon as the main looper runs.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    void setMapText(CharSequence text) {
        tv_map.setText(text);
    }
}
