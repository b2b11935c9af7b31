// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps SDK): the map of a MapView stand-in, which keeps its state.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public final class GoogleMap {

    private final MapView mapView;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Marker addMarker(MarkerOptions options) {
        return mapView.addMarker(options);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return mapView.addPolyline(options);
    }

    public void moveCamera(CameraUpdate update) {
        mapView.moveCamera(update);
    }

    /**
     * There is no animation: the camera jumps, as with moveCamera.
     */
    public void animateCamera(CameraUpdate update) {
        mapView.moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(mapView.target, mapView.zoom);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mapView.onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mapView.onInfoWindowClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mapView.onCameraIdleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        mapView.onCameraMoveStartedListener = listener;
    }

    public interface OnMarkerClickListener {

        /**
         * Returning false lets the map do its default: open the marker's info window and centre the
         * camera on it.
         */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {

        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraIdleListener {

        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {

        /**
         * A finger dragged the map.
         */
        int REASON_GESTURE = 1;
        /**
         * The app moved the camera.
         */
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }
}
