/*
 * Shows bus stops near the user's current position. Once the body content is ready, the screen
 * asks for a location fix. A "lastLocation" result resolves the city when needed, loads the route
 * list, then fetches the stops near the user and hands them to the list content. Every failure
 * along this chain still calls the content's update, so the list always leaves its loading state.
 * A toolbar refresh button reruns the same chain. It may show an interstitial ad first.
 */
package com.evsafen.bus.activity;

import com.evsafen.bus.R;
import com.evsafen.bus.content.JieBusNearStopListContent;
import com.evsafen.bus.data.JieBusCityDAO;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.data.JieBusStopDAO;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUINativeAdViewHolder;

import java.util.ArrayList;

public class JieBusNearStopActivity extends JieUIActivity {
    /**
     * Created in initView. Its stopList also decides the banner ad's layout.
     */
    private JieBusNearStopListContent nearStopListContent = null;

    @Override
    protected void initView(JiePassObject parameter) {
        super.initView(parameter);
        loadInterstitialAd();
        getSupportActionBar().setTitle("附近站牌");

        nearStopListContent = new JieBusNearStopListContent();
        addBodyContent(nearStopListContent);
        // The location lookup waits until the body content exists, because every callback in the
        // chain writes to nearStopListContent.
        addBodyContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object callback, JiePassObject passObject) {
                getLocation();
            }
        });
        enableBodyBannerAd();
    }

    /**
     * Only the literal result "lastLocation" starts loading stops. "changedLocation" just stops
     * location updates without refreshing the list, and any other value does nothing.
     */
    private void getLocation() {
        JieLocationTools.getLocation(new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject parameter) {
                JiePrint.print("目前位置：" + JieLocationTools.userLocation.city);
                if (data.equals("lastLocation")) {
                    update();
                } else if (data.equals("changedLocation")) {
                    JieLocationTools.stopUpdate();
                }
            }

            @Override
            public void onFailure(String result, JiePassObject parameter) {
                nearStopListContent.update();
                // The list is updated with whatever stopList it already holds, and the failure is
                // also shown as a red tip.
                JieTips.show("定位失敗，無法取得目前所在位置。", JieColor.red);
            }
        });
    }

    /**
     * With the "Taiwan" default, the current city is reset from the located city's label before
     * routes load, so the stop search uses the city the user is in. Any other default keeps the
     * current city unchanged.
     */
    private void update() {
        if (JieBusCityDAO.defaultCity.equals("Taiwan")) {
            JieBusCityDAO.currentCity = JieBusCityDAO.getCityTagByLabel(JieLocationTools.userLocation.city);
            getRouteList();
        } else {
            getRouteList();
        }
    }

    private void getRouteList() {
        JieBusRouteDAO.getRouteList(new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject parameter) {
                // Stops are requested only after the route list loads successfully.
                getNearStopList();
            }

            @Override
            public void onFailure(String result, JiePassObject parameter) {
                nearStopListContent.update();
            }
        });
    }

    private void getNearStopList() {
        // The search is centred on the shared JieLocationTools.userLocation filled in by
        // getLocation.
        JieBusStopDAO.getNearStopList(JieLocationTools.userLocation, new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject parameter) {
                nearStopListContent.stopList = (ArrayList) data;
                nearStopListContent.update();
            }

            @Override
            public void onFailure(String result, JiePassObject parameter) {
                nearStopListContent.update();
            }
        });
    }

    @Override
    protected void addToolbarHotelMenu() {
        super.addToolbarHotelMenu();
        addToolbarMenu("更新目前搜尋位置", R.drawable.ic_refresh);
    }

    @Override
    protected void clickToolbarMenu(int id) {
        super.clickToolbarMenu(id);
        // The refresh entry is matched by id 1 here.
        if (id == 1) {
            JieTips.show("要更新目前搜尋位置嗎？", "更新搜尋", JieColor.accent, new JieCallback() {
                @Override
                public void onComplete(Object callback, JiePassObject passObject) {
                    // showInterstitialAd returns false when no ad is shown. In that case the
                    // refresh runs right away. Otherwise it runs in the ad's completion callback.
                    // Either way the list enters its updating state before a new location is
                    // requested.
                    if (!showInterstitialAd(new JieCallback() {
                        @Override
                        public void onComplete(Object callback, JiePassObject passObject) {
                            nearStopListContent.updating();
                            getLocation();
                        }
                    })) {
                        nearStopListContent.updating();
                        getLocation();
                    }
                }
            });
        }
    }

    @Override
    protected void setBodyBannerAdViewHolder(JieUINativeAdViewHolder adViewHolder) {
        super.setBodyBannerAdViewHolder(adViewHolder);
        // An empty stop list lets the banner show top media. Any results turn media off so the ad
        // stays compact above the list.
        if (nearStopListContent.stopList.size() == 0) {
            adViewHolder.enableTopMedia();
        } else {
            adViewHolder.disableMedia();
        }
    }
}
