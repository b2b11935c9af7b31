package com.evsafen.weather.activity;

import com.evsafen.ui.activity.JieUIMainActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.weather.content.JieWeatherContent;

/**
 * Main screen with today's weather as its header. The city starts from the user's location and
 * changes to the one picked in JieWeatherSelectorActivity.
 */
public class JieWeatherMainActivity extends JieUIMainActivity {
    private JieWeatherContent weatherContent = null;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        // Adds 220dp to the header for the weather circles, the place and date and the tips.
        updateHeaderContentHeight(getHeaderContentHeight() + EvsaFenTools.dpToPx(220));

        weatherContent = new JieWeatherContent();
        // Subclasses set userLocation to their default city before calling super.createView.
        weatherContent.defaultCity = JieLocationTools.userLocation.city;
        addHeaderContent(weatherContent);

        // updateWeather needs the content's views, which exist once the header content is added.
        addHeaderContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object result, JiePassObject passObject) {
                weatherContent.updateWeather();
            }
        });
    }

    /**
     * Only JieWeatherSelectorActivity returns a city String in slot 0. Every other screen comes
     * back with an empty pass object, which changes nothing.
     */
    @Override
    protected void returnView(JiePassObject passObject) {
        super.returnView(passObject);

        if (passObject.getObject(0) instanceof String) {
            weatherContent.changeCity(passObject.getString(0));
        }
    }
}
