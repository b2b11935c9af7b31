// Stand-in for com.google.android.gms.maps.MapView (Google Maps SDK, which needs Google Play services at run time): a plain FrameLayout that keeps the markers, the camera and the polylines, shows each marker as a small tappable TextView, and moves the camera when dragged.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public class MapView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GoogleMap map = new GoogleMap(this);
    /**
     * Kept only; they are not drawn.
     */
    final ArrayList<Polyline> polylines = new ArrayList<Polyline>();
    LatLng target = new LatLng(0, 0);
    float zoom = 2;
    GoogleMap.OnMarkerClickListener onMarkerClickListener = null;
    GoogleMap.OnInfoWindowClickListener onInfoWindowClickListener = null;
    GoogleMap.OnCameraIdleListener onCameraIdleListener = null;
    GoogleMap.OnCameraMoveStartedListener onCameraMoveStartedListener = null;
    private float dragX = 0;
    private float dragY = 0;
    private boolean dragged = false;

    private final Runnable cameraIdle = new Runnable() {
        @Override
        public void run() {
            if (onCameraIdleListener != null) {
                onCameraIdleListener.onCameraIdle();
            }
        }
    };

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The stand-in has no map engine to start, pause or free.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    /**
     * The map is handed over later on the main looper, as the SDK does.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    Marker addMarker(MarkerOptions options) {
        TextView markerView = new TextView(getContext());
        markerView.setTextSize(12);
        markerView.setGravity(Gravity.CENTER);
        final Marker marker = new Marker(markerView, options);
        markerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMarker(marker);
            }
        });
        addView(markerView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return marker;
    }

    /**
     * A tap on an open info window is an info-window click; any other tap is a marker click.
     */
    private void clickMarker(Marker marker) {
        if (marker.isInfoWindowShown()) {
            if (onInfoWindowClickListener != null) {
                onInfoWindowClickListener.onInfoWindowClick(marker);
            }
        }
        else if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
            moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoom));
        }
    }

    Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /**
     * The camera jumps to the new place; the stop is reported later on the main looper, once for
     * moves made together.
     */
    void moveCamera(CameraUpdate update) {
        moveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        target = update.target;
        zoom = update.zoom;
        requestLayout();
        handler.removeCallbacks(cameraIdle);
        handler.post(cameraIdle);
    }

    private void moveStarted(int reason) {
        if (onCameraMoveStartedListener != null) {
            onCameraMoveStartedListener.onCameraMoveStarted(reason);
        }
    }

    /**
     * A finger drag carries the map with it: the camera target moves the other way, and the stop
     * is reported when the finger lifts.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragged) {
                    dragged = true;
                    moveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
                }
                double pixelsPerDegree = 256 * getResources().getDisplayMetrics().density * Math.pow(2, zoom) / 360;
                target = new LatLng(target.latitude + (event.getY() - dragY) / pixelsPerDegree,
                        target.longitude - (event.getX() - dragX) / pixelsPerDegree);
                requestLayout();
                break;
            case MotionEvent.ACTION_UP:
                if (dragged) {
                    handler.removeCallbacks(cameraIdle);
                    handler.post(cameraIdle);
                }
                break;
        }
        dragX = event.getX();
        dragY = event.getY();
        return true;
    }

    /**
     * Each marker view stands centred where its position falls from the camera target, at 256 dp
     * for 360 degrees at zoom 0, doubling with each zoom step.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        double pixelsPerDegree = 256 * getResources().getDisplayMetrics().density * Math.pow(2, zoom) / 360;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LatLng position = ((Marker) child.getTag()).getPosition();
            int x = (int) ((right - left) / 2 + (position.longitude - target.longitude) * pixelsPerDegree) - child.getMeasuredWidth() / 2;
            int y = (int) ((bottom - top) / 2 - (position.latitude - target.latitude) * pixelsPerDegree) - child.getMeasuredHeight() / 2;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }
}
