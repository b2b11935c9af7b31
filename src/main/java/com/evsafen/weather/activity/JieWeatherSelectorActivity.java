/*
 * Screen that lists weather locations: it sets the action bar title, hands the list passed as the
 * first JiePassObject entry to a JieWeatherListContent, and adds that content to the body.
 */
package com.evsafen.weather.activity;

import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.weather.content.JieWeatherListContent;

import java.util.ArrayList;

public class JieWeatherSelectorActivity extends JieUIActivity {

    @Override
    protected void initView(final JiePassObject passObject) {
        super.initView(passObject);

        getSupportActionBar().setTitle("請選擇查詢地點");

        JieWeatherListContent content = new JieWeatherListContent();
        content.weatherList = (ArrayList) passObject.getObject(0);

        addBodyContent(content);
    }

}
