/*
 * Lets the user pick a departure and an arrival city and then search the routes between them. The
 * header content holds the two cities and is filled from JieBusInterCityCityDAO. City picks come
 * back through returnView. The floating query button is turned on only after the route list has
 * loaded. A query saves the city pair, refreshes the body list and opens the result screen with
 * both cities.
 */
package com.evsafen.bus.activity;

import com.evsafen.bus.content.JieBusQueryInterCityRouteContent;
import com.evsafen.bus.content.JieBusQueryInterCityRouteListContent;
import com.evsafen.bus.data.InterCity.JieBusInterCityCityDAO;
import com.evsafen.bus.data.JieBusCityDAO;
import com.evsafen.bus.data.JieBusQueryDAO;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.data.JieTaiwanCityLocationDAO;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.vo.JieLocation;

public class JieBusQueryInterCityRouteActivity extends JieUIActivity {
    private JieBusQueryInterCityRouteListContent queryInterCityRouteListContent = null;
    /**
     * Public, and its formCity and toCity fields are the state that doQuery and
     * openHotelSiteActivity read.
     */
    public JieBusQueryInterCityRouteContent queryInterCityRouteContent = null;

    @Override
    protected void initView(JiePassObject parameter) {
        super.initView(parameter);
        getSupportActionBar().setTitle("起訖縣市路線搜尋");
        // The subtitle naming the current city is shown only when the default city is "Taiwan".
        if (JieBusCityDAO.defaultCity.equals("Taiwan")) {
            getSupportActionBar().setSubtitle(JieBusCityDAO.getCityLabel(JieBusCityDAO.currentCity));
        }
        // Header height is the toolbar height plus 250dp for the city picker content.
        updateHeaderContentHeight(getToolbarHeight() + EvsaFenTools.dpToPx(250));

        queryInterCityRouteContent = new JieBusQueryInterCityRouteContent();
        queryInterCityRouteContent.cityList = JieBusInterCityCityDAO.getCityList();
        addHeaderContent(queryInterCityRouteContent);

        queryInterCityRouteListContent = new JieBusQueryInterCityRouteListContent();
        addBodyContent(queryInterCityRouteListContent);

        addBodyContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object callback, JiePassObject passObject) {
                // The query button is enabled only after the route list loads. On failure the
                // button stays off and the reason is shown in a tip.
                JieBusRouteDAO.getRouteList(new JieResponse() {
                    @Override
                    public void onSuccess(Object data, JiePassObject parameter) {
                        closeLoading();
                        enableFloatingActionButton(false, new JieCallback() {
                            @Override
                            public void onComplete(Object callback, JiePassObject passObject) {
                                doQuery();
                            }
                        });
                    }

                    @Override
                    public void onFailure(String result, JiePassObject parameter) {
                        closeLoading();
                        JieTips.show(result, JieColor.red);
                    }
                });
            }
        });

        enableBodyBannerAd();
    }

    /**
     * The query is recorded with JieBusQueryDAO before the list content updates, so the update
     * runs after the pair is saved. The result screen then receives formCity as parameter 0 and
     * toCity as parameter 1.
     */
    public void doQuery() {
        JieBusQueryDAO.insertQuery(queryInterCityRouteContent.formCity, queryInterCityRouteContent.toCity);
        queryInterCityRouteListContent.update();
        openActivity(JieBusQueryInterCityRouteResultActivity.class, queryInterCityRouteContent.formCity, queryInterCityRouteContent.toCity);
    }

    @Override
    protected void returnView(JiePassObject returnObject) {
        super.returnView(returnObject);
        // Both returned values must be present. Mode 0 sets the departure city and mode 1 the
        // arrival city. Any other mode changes nothing, but the header still redraws.
        if (returnObject.getObject(0) != null && returnObject.getObject(1) != null) {
            int mode = returnObject.getInt(0);
            String cityLabel = returnObject.getString(1);
            if (mode == 0) {
                queryInterCityRouteContent.formCity = cityLabel;
            } else if (mode == 1){
                queryInterCityRouteContent.toCity = cityLabel;
            }
            queryInterCityRouteContent.update();
        }
    }

    @Override
    public void openHotelSiteActivity(JieLocation targetLocation) {
        // The hotel search centres on the arrival city's location.
        super.openHotelSiteActivity(JieTaiwanCityLocationDAO.getTaiwanCityLocationByName(queryInterCityRouteContent.toCity));
    }
}
