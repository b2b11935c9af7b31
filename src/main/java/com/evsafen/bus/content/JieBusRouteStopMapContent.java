/*
 * Draws a route's stops on a map and highlights targetStop. Each stop with coordinates gets a
 * marker, and the markers are joined by a polyline only when every stop has coordinates. Otherwise
 * the markers are cleared and only the target is shown, or an alert closes the activity if the
 * target itself has no coordinates. The camera then moves to the target and a tip for it is shown.
 * Marker taps show tips, while info-window taps and tip taps open the nearby-services screen plus
 * an interstitial ad.
 */
package com.evsafen.bus.content;

import com.google.android.gms.maps.model.Marker;
import com.evsafen.bus.data.JieBusStopDAO;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.activity.JieUINearbyActivity;
import com.evsafen.ui.content.JieUIMapContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;

/// 路線站牌地圖
public class JieBusRouteStopMapContent extends JieUIMapContent {
    public ArrayList<JieBusStop> stopList = new ArrayList<JieBusStop>();
    public JieBusStop targetStop = null;

    @Override
    public void initMap() {
        // 檢查路線站牌部份站牌沒有地圖座標
        ArrayList<JieLocation> locationList = new ArrayList<JieLocation>();
        // Becomes false as soon as any stop sits at exactly 0,0. Such stops get no marker and are
        // left out of the polyline.
        boolean haveAllLocation = true;
        for (int i = 0; i < stopList.size(); i++) {
            JieBusStop checkStop = stopList.get(i);
            if (checkStop.lat == 0 && checkStop.lng == 0) {
                haveAllLocation = false;
                continue;
            }

            JieLocation location = JieBusStopDAO.getStopLocation(checkStop);
            // The target stop's marker gets the primary dark color, and every other stop gets dark
            // gray.
            if (checkStop.equals(targetStop)) {
                location.color = JieColor.primaryDark;
            }
            else {
                location.color = JieColor.grayDark;
            }

            locationList.add(location);
            addMarker(location);
        }

        if (haveAllLocation){
            drawPolyline(locationList, JieColor.blue, EvsaFenTools.dpToPx(8));
        }else{
            // Discards the markers already added for located stops, so a partly located route
            // shows only the target stop.
            removeAllMarkers();
            if (targetStop.lat == 0 && targetStop.lng == 0){
                JieAlert.show("很抱歉", "此路線不支援站牌地圖", null, "返回", new JieCallback() {
                    @Override
                    public void onComplete(Object caller, JiePassObject passObject) {
                        activity.finish();
                    }
                });
            }else{
                // 改由目標站牌位置
                addMarker(JieBusStopDAO.getStopLocation(targetStop));
            }
        }

        moveToTargetStop(false);
        showTips(JieBusStopDAO.getStopLocation(targetStop));
    }

    public void moveToTargetStop(boolean animated) {
        // Centers at zoom 18 on the target's raw coordinates.
        moveTo(new JieLocation(targetStop.lat, targetStop.lng), 18, animated);
        Marker marker = getMarker(targetStop);
        // 開啟位置的資訊窗格
        if (marker != null) {
            marker.showInfoWindow();
        }
    }

    @Override
    public void clickMarker(Marker marker) {
        // The cast relies on each marker's tag holding the JieLocation it was added with.
        showTips((JieLocation) marker.getTag());
    }

    @Override
    public void clickInfoWindow(Marker marker) {
        openActivity(JieUINearbyActivity.class, (JieLocation) marker.getTag());
        activity.showInterstitialAd();
    }

    /**
     * The tip shows the stop's name. Its action opens the nearby screen for that same location and
     * then requests an interstitial ad.
     */
    public void showTips(final JieLocation stopLocation) {
        JieTips.show(stopLocation.name, "導航/街景與周邊服務", JieColor.accent, new JieCallback() {
            @Override
            public void onComplete(Object caller, JiePassObject passObject) {
                openActivity(JieUINearbyActivity.class, stopLocation);
                activity.showInterstitialAd();
            }
        });
    }
}
