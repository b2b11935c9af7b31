/*
 * Lists intercity routes between two cities and filters them live by the search text. It first
 * queries routes for the city pair. If that query fails, it falls back to local data. An empty
 * fallback result counts as no routes and shows an error layout with a native banner ad. routeList
 * keeps the full result, and the list content gets a filtered copy as the text changes.
 */
package com.evsafen.bus.activity;

import com.evsafen.bus.content.JieBusQueryInterCityRouteResultListContent;
import com.evsafen.bus.data.InterCity.JieBusInterCityRouteDAO;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.ui.activity.JieUISearchActivity;
import com.evsafen.ui.data.JieTaiwanCityLocationDAO;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieAdTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.view.JieUINativeAdViewHolder;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;

public class JieBusQueryInterCityRouteResultActivity extends JieUISearchActivity {
    private String fromCity = "";
    private String toCity = "";
    /**
     * Holds the full result list. Filtering never replaces it, so clearing the search brings back
     * every route.
     */
    private ArrayList<JieBusRoute> routeList = new ArrayList<>();
    private JieBusQueryInterCityRouteResultListContent queryInterCityRouteResultListContent = null;

    @Override
    protected void initView(JiePassObject parameter) {
        super.initView(parameter);

        fromCity = parameter.getString(0);
        toCity = parameter.getString(1);

        getSupportActionBar().setTitle(fromCity + " → " + toCity);
        searchView.setQueryHint("請輸入搜尋路線編號或關鍵字");

        queryInterCityRouteResultListContent = new JieBusQueryInterCityRouteResultListContent();
        // The content shares this initially empty list until the query returns.
        queryInterCityRouteResultListContent.routeList = routeList;
        addBodyContent(queryInterCityRouteResultListContent);

        showLoading();

        JieBusInterCityRouteDAO.queryRouteListByCity(fromCity, toCity, new JieResponse() {

            @Override
            public void onSuccess(Object data, JiePassObject parameter) {
                update(data);
            }

            @Override
            public void onFailure(String result, JiePassObject parameter) {
                JieBusInterCityRouteDAO.queryRouteListByCityFromLocalData(fromCity, toCity, new JieCallback() {
                    @Override
                    public void onComplete(Object callback, JiePassObject passObject) {
                        // routeList takes the local result even when it is empty, so later
                        // filtering works on that empty list.
                        routeList = (ArrayList<JieBusRoute>) callback;
                        if (routeList.size() > 0) {
                            update(callback);
                        } else {
                            update(null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Closes the loading shown in initView for every outcome. Non-null data is the full route
     * list, and the content is redrawn with an empty filter.
     */
    private void update(Object data) {
        closeLoading();
        // null means no routes: the error layout is shown and the body banner takes a native ad.
        if (data != null) {
            routeList = (ArrayList<JieBusRoute>) data;
            queryInterCityRouteResultListContent.routeList = routeList;
            queryInterCityRouteResultListContent.update("");
        } else {
            queryInterCityRouteResultListContent.showErrorDefaultLayout("查無路線", "請選擇其他縣市");
            enableBodyBannerAd(JieAdTools.TYPE_BANNER_NATIVE);
        }
    }

    @Override
    protected void onQueryTextSubmit(String query) {

    }

    @Override
    protected void onQueryTextChange(String newText) {
        // A route matches when its name or its desc contains the text. Empty text matches every
        // route, because String.contains of "" is true. For example, typing "9" keeps routes whose
        // name or desc has a 9.
        ArrayList<JieBusRoute> filterRouteList = new ArrayList<>();
        for (JieBusRoute route : routeList) {
            if (route.name.contains(newText) || route.desc.contains(newText)) {
                filterRouteList.add(route);
            }
        }
        queryInterCityRouteResultListContent.routeList = filterRouteList;
        queryInterCityRouteResultListContent.update(newText);
    }

    @Override
    protected void setBodyBannerAdViewHolder(JieUINativeAdViewHolder adViewHolder) {
        super.setBodyBannerAdViewHolder(adViewHolder);
        // Checks the content's current list, which may be a filtered one. An empty list gives the
        // ad top media, and otherwise media is turned off.
        if (queryInterCityRouteResultListContent.routeList.size() == 0) {
            adViewHolder.enableTopMedia();
        } else {
            adViewHolder.disableMedia();
        }
    }

    @Override
    public void openHotelSiteActivity(JieLocation targetLocation) {
        // The hotel search centres on the arrival city.
        super.openHotelSiteActivity(JieTaiwanCityLocationDAO.getTaiwanCityLocationByName(toCity));
    }
}
