/*
 * Shows the city list screen: sets the title, adds a JieBusCityListContent as the body and enables
 * the header or body banner ad.
 */
package com.evsafen.bus.activity;

import com.evsafen.bus.content.JieBusCityListContent;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.util.JiePassObject;

public class JieBusCityActivity extends JieUIActivity {
    private JieBusCityListContent cityListContent = null;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);
        getSupportActionBar().setTitle("請選擇城市");

        addBodyContent(cityListContent = new JieBusCityListContent());
        enableHeaderOrBodyBannerAd();
    }
}
