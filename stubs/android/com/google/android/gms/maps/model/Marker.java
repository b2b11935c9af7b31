// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps SDK): a marker the MapView stand-in shows as a small TextView with its title (and its snippet while the info window is open).
package com.google.android.gms.maps.model;

import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

public final class Marker {

    private final TextView view;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private Object tag = null;
    private boolean infoWindowShown = false;

    /**
     * The view carries the marker as its tag, so the MapView finds each marker from its views.
     */
    public Marker(TextView view, MarkerOptions options) {
        this.view = view;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        view.setTag(this);
        view.setText(title);
        if (options.icon != null) {
            view.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(view.getResources(), options.icon.bitmap), null, null);
        }
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * Only one info window is open at a time, so the other markers' windows close.
     */
    public void showInfoWindow() {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                Object other = parent.getChildAt(i).getTag();
                if (other instanceof Marker && other != this) {
                    ((Marker) other).hideInfoWindow();
                }
            }
        }
        infoWindowShown = true;
        view.setText(snippet != null ? title + "\n" + snippet : title);
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        view.setText(title);
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }
}
