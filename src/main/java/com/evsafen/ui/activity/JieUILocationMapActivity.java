/*
 * Shows one JieLocation, required in slot 0, on a map content. The action bar shows the location
 * name, or the string in slot 1 as title with the name as subtitle. An interstitial ad is loaded
 * at the start. If lat and lng are both zero, an alert says the map is unsupported and its button
 * finishes the activity and shows that ad; otherwise a body banner ad is enabled. A toolbar item
 * at index 1 opens JieUINearbyActivity for this location.
 */
package com.evsafen.ui.activity;

import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUILocationMapContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieLocation;

public class JieUILocationMapActivity extends JieUIActivity {
    private JieLocation location = null;

    private JieUILocationMapContent locationMapContent = null;

    @Override
    protected void initView(JiePassObject jiePassObject) {
        super.initView(jiePassObject);

        loadInterstitialAd();

        // Cast without a check: slot 0 must hold a non-null JieLocation, because its name and
        // coordinates are read right below.
        location = (JieLocation) jiePassObject.getObject(0);

        if(jiePassObject.contains(1)) {
            getSupportActionBar().setTitle(jiePassObject.getString(1));
            getSupportActionBar().setSubtitle(location.name);
        }else {
            getSupportActionBar().setTitle(location.name);
        }

        locationMapContent = new JieUILocationMapContent();
        locationMapContent.location = location;
        addBodyContent(locationMapContent);

        // A location at exactly 0,0 is treated as having no position, so the map screen is
        // abandoned through the alert.
        if(location.lat == 0 && location.lng == 0){
            JieAlert.show("很抱歉", "此地點不支援地圖", null, "返回", new JieCallback() {
                @Override
                public void onComplete(Object o, JiePassObject jiePassObject) {
                    finish();
                    showInterstitialAd();
                }
            });
        }else{
            enableBodyBannerAd();
        }
    }

    @Override
    protected void addToolbarHotelMenu(){
        super.addToolbarHotelMenu();
        addToolbarMenu("導航/街景與周邊服務",R.drawable.ic_directions);
    }

    @Override
    protected void clickToolbarMenu(int index) {
        super.clickToolbarMenu(index);

        if(index == 1){
            openActivity(JieUINearbyActivity.class, location);
            showInterstitialAd();
        }
    }

    @Override
    public void openHotelSiteActivity(JieLocation location) {
        // The argument is ignored; this.location is passed, so the hotel screen always opens for
        // the place shown here.
        super.openHotelSiteActivity(this.location);
    }
}
