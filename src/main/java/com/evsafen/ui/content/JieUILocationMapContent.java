/*
 * Map page for a single location. initMap adds a marker for the location field and calls moveTo on
 * it. Tapping the marker shows a tip with the location's name, and confirming the tip or tapping
 * the info window opens JieUINearbyActivity with the marker's location, followed by an
 * interstitial ad.
 */
package com.evsafen.ui.content;

import com.google.android.gms.maps.model.Marker;
import com.evsafen.ui.activity.JieUINearbyActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.vo.JieLocation;

//App頁面包含地圖（設置參數景點）

public class JieUILocationMapContent extends JieUIMapContent {

    /**
     * Must be set before initMap, which reads it directly.
     */
    public JieLocation location = null;

    @Override
    public void initMap() {
        //標記初始景點位置與縮放
        addMarker(location);
        moveTo(location);
    }

    /**
     * The marker's tag is read as a JieLocation, both here and in clickInfoWindow.
     */
    @Override   //點擊標記
    public void clickMarker(final Marker marker) {
        //顯示提示
        JieTips.show(((JieLocation) marker.getTag()).name, "導航/街景與週邊服務", JieColor.accent, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                clickInfoWindow(marker);
            }
        });
    }

    @Override   //點擊標記中的資訊視窗
    public void clickInfoWindow(Marker marker) {
        //開啟顯示附近服務頁面
        openActivity(JieUINearbyActivity.class, (JieLocation) marker.getTag());
        activity.showInterstitialAd();
    }
}
