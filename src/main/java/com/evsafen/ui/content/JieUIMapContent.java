package com.evsafen.ui.content;

import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.evsafen.ui.R;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JieResource;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;

//App頁面包含地圖（標記、移動、路線）

public abstract class JieUIMapContent extends JieUIContent {

    private static final int DEFAULT_ZOOM = 16;

    private MapView mapView = null;
    private GoogleMap map = null;
    /**
     * The map gives no list of its markers, so they are kept here for removeAllMarkers and
     * getMarker.
     */
    private ArrayList<Marker> markerList = new ArrayList<Marker>();
    private ArrayList<JieCallback> moveCallbackList = new ArrayList<JieCallback>();
    private boolean movedByUser = false;

    //地圖準備好後設置標記與位置
    public abstract void initMap();

    //點擊標記
    public abstract void clickMarker(Marker marker);

    //點擊標記中的資訊視窗
    public abstract void clickInfoWindow(Marker marker);

    @Override
    protected void initView(@NonNull View view) {
        mapView = view.findViewById(R.id.mapView);
        mapView.onCreate(null);
        // The map arrives later, so initMap runs after the view is set up.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        clickMarker(marker);
                        // false keeps the map's default, so the info window with the snippet opens.
                        return false;
                    }
                });
                map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        clickInfoWindow(marker);
                    }
                });
                map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                    @Override
                    public void onCameraMoveStarted(int reason) {
                        movedByUser = (reason == REASON_GESTURE);
                    }
                });
                map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        // Only the user's moves are reported: moveTo keeps the callers' own location.
                        if (!movedByUser) {
                            return;
                        }
                        // Each callback gets its own new location, since callers keep and change it.
                        LatLng target = map.getCameraPosition().target;
                        for (JieCallback callback : moveCallbackList) {
                            callback.onComplete(new JieLocation(target.latitude, target.longitude));
                        }
                    }
                });
                initMap();
            }
        });
    }

    @Override
    protected int getContentViewSource() {
        return R.layout.jie_ui_layout_map;
    }

    /* MapView 需要轉交的生命週期 */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Icon and colour come from the location; 0 gives the place icon on the accent colour. The
     * title is the name and the tag is the location itself.
     */
    public Marker addMarker(JieLocation location) {
        int iconResource = (location.iconResource != 0) ? location.iconResource : R.drawable.ic_place;
        int color = (location.color != 0) ? location.color : JieColor.accent;
        return addMarker(JieResource.getCircleMapMarkerBitmap(iconResource, color), location.name, null, location, location);
    }

    public Marker addMarker(Bitmap icon, String title, String snippet, JieLocation position, Object tag) {
        Marker marker = map.addMarker(new MarkerOptions()
                .position(new LatLng(position.lat, position.lng))
                .title(title)
                .snippet(snippet)
                .icon(BitmapDescriptorFactory.fromBitmap(icon)));
        marker.setTag(tag);
        markerList.add(marker);
        return marker;
    }

    public void moveTo(JieLocation location) {
        moveTo(location, DEFAULT_ZOOM, false);
    }

    public void moveTo(JieLocation location, int zoom, boolean animated) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.lat, location.lng), zoom);
        if (animated) {
            map.animateCamera(cameraUpdate);
        }
        else {
            map.moveCamera(cameraUpdate);
        }
    }

    /**
     * Moves to the position JieLocationTools last found (its start point before any fix). It
     * starts no locating itself: callers do that, and a second permission request at the same
     * time would be refused.
     */
    public void moveToUserLocation(int zoom, boolean animated) {
        moveTo(JieLocationTools.userLocation, zoom, animated);
    }

    /**
     * The callback gets a new JieLocation at the camera target each time the user has moved the
     * map and it stops.
     */
    public void addMoveCallback(JieCallback callback) {
        moveCallbackList.add(callback);
    }

    public void removeAllMarkers() {
        for (Marker marker : markerList) {
            marker.remove();
        }
        markerList.clear();
    }

    public void drawPolyline(ArrayList<JieLocation> locationList, int color, int width) {
        PolylineOptions polylineOptions = new PolylineOptions().color(color).width(width);
        for (JieLocation location : locationList) {
            polylineOptions.add(new LatLng(location.lat, location.lng));
        }
        map.addPolyline(polylineOptions);
    }

    /**
     * Finds the first marker whose tag has the same public lat and lng as the target, so a
     * JieBusStop finds the marker of its JieLocation. Returns null when none matches.
     */
    public Marker getMarker(Object target) {
        Object lat = JieObjectTools.getValueByKey("lat", target);
        Object lng = JieObjectTools.getValueByKey("lng", target);
        for (Marker marker : markerList) {
            if (lat.equals(JieObjectTools.getValueByKey("lat", marker.getTag()))
                    && lng.equals(JieObjectTools.getValueByKey("lng", marker.getTag()))) {
                return marker;
            }
        }
        return null;
    }
}
