// Stand-in for com.google.android.gms.maps.model.PolylineOptions (Google Maps SDK).
package com.google.android.gms.maps.model;

import java.util.ArrayList;

public final class PolylineOptions {

    final ArrayList<LatLng> points = new ArrayList<LatLng>();
    /**
     * Color and width default to 0 here, but the Maps SDK defaults to opaque black and 10 pixels.
     */
    int color = 0;
    float width = 0;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }
}
