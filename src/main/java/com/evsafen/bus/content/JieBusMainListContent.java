/*
 * Builds the main menu of the bus app and opens the chosen activity. The search entries depend on
 * the default city: the InterCity setting gets an origin-and-destination county search plus a
 * route number search, and any other city gets a single route search. The remaining entries are
 * added in the same order every time, followed by the extra entries from addMoreMenu.
 */
package com.evsafen.bus.content;

import android.view.View;

import com.evsafen.bus.R;
import com.evsafen.bus.activity.JieBusFavoriteActivity;
import com.evsafen.bus.activity.JieBusNearStopActivity;
import com.evsafen.bus.activity.JieBusNearStopMapActivity;
import com.evsafen.bus.activity.JieBusQueryInterCityRouteActivity;
import com.evsafen.bus.activity.JieBusSearchRouteActivity;
import com.evsafen.bus.data.JieBusCityDAO;
import com.evsafen.ui.activity.JieUIHotelSiteActivity;
import com.evsafen.ui.activity.JieUINearbyActivity;
import com.evsafen.ui.content.JieUIMainListContent;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.vo.JieMenu;

public class JieBusMainListContent extends JieUIMainListContent {
    @Override
    protected void initView(View view) {
        super.initView(view);
        if (JieBusCityDAO.defaultCity.equals("InterCity")) {
            addMenu(JieMenu.TYPE_ACTIVITY, "起訖縣市搜尋", "起訖縣市與關鍵字快速查詢客運路線", JieBusQueryInterCityRouteActivity.class, "", R.drawable.ic_place, JieColor.accent);
            addMenu(JieMenu.TYPE_ACTIVITY, "路線編號搜尋", "路線編號快查系統輕鬆查詢客運路線", JieBusSearchRouteActivity.class, "", R.drawable.ic_bus, JieColor.green);
        } else {
            addMenu(JieMenu.TYPE_ACTIVITY, "路線搜尋", "路線編號快查系統，輕鬆查詢公車路線", JieBusSearchRouteActivity.class, "", R.drawable.ic_bus, JieColor.green);
        }
        addMenu(JieMenu.TYPE_ACTIVITY, "最愛站牌", "常搭站牌加入最愛，再次查詢省時快速", JieBusFavoriteActivity.class, "", R.drawable.ic_favorite, JieColor.red);
        addMenu(JieMenu.TYPE_ACTIVITY, "附近站牌", "快速搜尋附近站牌，即時掌握公車動態", JieBusNearStopActivity.class, "", R.drawable.ic_place, JieColor.yellowDark);
        addMenu(JieMenu.TYPE_ACTIVITY, "站牌地圖", "地圖定位快速搜尋附近公車站牌位置", JieBusNearStopMapActivity.class, "", R.drawable.ic_map, JieColor.green);
        addMenu(JieMenu.TYPE_ACTIVITY, "路線規劃", "大眾運輸工具搭乘建議路徑與規劃系統", JieUINearbyActivity.class, "", R.drawable.ic_directions, JieColor.purple);
        addMenu(JieMenu.TYPE_ACTIVITY, "預訂飯店住宿", "全球飯店搜尋引擎讓您輕鬆訂房比價", JieUIHotelSiteActivity.class, "", R.drawable.ic_hotel, JieColor.blue);
        addMoreMenu();
    }

    @Override
    public void openMenu(JieMenu menu) {
        // The favorites entry is matched by its title and opened with an extra argument of 1, with
        // menu.data cast to the activity class; every other entry uses the default handling.
        if (menu.title.equals("最愛站牌")) {
            openActivity((Class<?>) menu.data, 1);
        } else {
            super.openMenu(menu);
        }
    }
}
