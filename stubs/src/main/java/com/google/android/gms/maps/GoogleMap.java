// Stands in for Google Maps (play-services-maps): its MapView needs the Google Play services app,
// which is not here, so it would never call onMapReady.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its markers and camera and shows them as text in its MapView, one line each, e.g.
 * "Event Venue (12.9716, 77.5946)".
 */
public class GoogleMap {

    private final MapView mapView;
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition;
    private boolean myLocationEnabled;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        show();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), options.getTitle());
        markers.add(marker);
        show();
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.cameraPosition;
        show();
    }

    void show() {
        StringBuilder text = new StringBuilder();
        for (Marker marker : markers) {
            text.append(marker.getTitle()).append(" (").append(marker.getPosition().latitude)
                    .append(", ").append(marker.getPosition().longitude).append(")\n");
        }
        if (cameraPosition != null) {
            text.append("Camera (").append(cameraPosition.target.latitude).append(", ")
                    .append(cameraPosition.target.longitude).append(") zoom ").append(cameraPosition.zoom).append("\n");
        }
        if (myLocationEnabled) {
            text.append("My location on\n");
        }
        mapView.setMapText(text.toString().trim());
    }
}
