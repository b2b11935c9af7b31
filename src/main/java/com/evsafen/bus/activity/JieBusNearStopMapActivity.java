/*
 * Hosts the stop map content under a banner ad. It routes the hotel site request to the location
 * the map is currently searching rather than to the location passed in.
 */
package com.evsafen.bus.activity;

import com.evsafen.bus.content.JieBusNearStopMapContent;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieLocation;

public class JieBusNearStopMapActivity extends JieUIActivity {
    private JieBusNearStopMapContent nearStopMapContent = null;

    @Override
    protected void initView(JiePassObject parameter) {
        super.initView(parameter);
        loadInterstitialAd();
        getSupportActionBar().setTitle("站牌地圖");

        nearStopMapContent = new JieBusNearStopMapContent();
        addBodyContent(nearStopMapContent);
        enableBodyBannerAd();
    }

    @Override
    public void openHotelSiteActivity(JieLocation targetLocation) {
        // The content is null only before initView runs. Until then the caller's target location
        // is used.
        if (nearStopMapContent != null) {
            super.openHotelSiteActivity(nearStopMapContent.currentSearchLocation);
        } else {
            super.openHotelSiteActivity(targetLocation);
        }
    }
}
