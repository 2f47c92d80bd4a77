// Stands in for Google Maps (play-services-maps): its MapView needs the Google Play services app,
// which is not here, so it would never call onMapReady.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /**
     * A map shown as text needs no map services set up, so there is nothing to do.
     */
    public static void initialize(Context context) {
    }
}
