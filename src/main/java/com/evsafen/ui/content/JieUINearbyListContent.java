/*
 * Builds a list of nine transport and travel services, each stored as an integer mode code, plus
 * either one native ad row or a body banner chosen at random. setItemViewHolder and
 * clickItemViewHolder both read a row's code back through activity.getInt and switch on it. The
 * loop in initView and both switches must therefore cover the same codes. Taps hand the chosen
 * point to EvsaFenTools or the activity.
 */
package com.evsafen.ui.content;

import android.view.View;

import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUIDirectionsActivity;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JieRandomTools;
import com.evsafen.ui.view.JieUIListItemViewHolder;
import com.evsafen.ui.vo.JieDirections;
import com.evsafen.ui.vo.JieLocation;

/**
 * 導航/街景與周邊服務. Both locations may be null (the main menu opens the screen without one);
 * the services that need a point then use the user's location.
 */
public class JieUINearbyListContent extends JieUIListContent {

    /**
     * location is the point the services act on; streetViewLocation, when set, replaces it for
     * street view only.
     */
    public JieLocation location = null;
    public JieLocation streetViewLocation = null;

    @Override
    protected void initView(View view) {
        super.initView(view);

        // Items are mode codes read back in setItemViewHolder and clickItemViewHolder: 0
        // directions, 1 street view, 2 Google Maps, 3 bike, 4 MRT, 5 railway, 6 high speed rail,
        // 7 bus, 8 hotel.
        for (int mode = 0; mode <= 8; mode++) {
            // Each row's item is just its mode code, so row order follows the codes.
            addItem(mode);
        }

        // Either one native ad at a random position or a body banner.
        if (JieRandomTools.getHalFProbability()) {
            // The ad position is drawn after all nine rows are added, so getItemListSize already
            // counts them.
            insertAdItem(JieRandomTools.getRandomInt(getItemListSize()));
        } else {
            activity.enableBodyBannerAd();
        }
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder viewHolder, int position) {
        // A code outside 0 to 8 keeps these defaults: empty texts, gray tint and resource id 0.
        int iconResId = 0;
        int iconColor = JieColor.grayDark;
        String title = "";
        String desc = "";
        String value = "";

        // getItem returns the stored mode code, and activity.getInt turns it back into an int for
        // the switch.
        int mode = activity.getInt(getItem(position));
        switch (mode) {
            case 0:
                iconResId = R.drawable.ic_directions;
                iconColor = JieColor.purple;
                title = "路線規劃";
                desc = "從目前位置規劃大眾運輸搭乘路線";
                value = "規劃路線";
                break;
            case 1:
                iconResId = R.drawable.ic_place;
                iconColor = JieColor.orange;
                title = "Google 街景";
                // Street view and Google Maps word their description by whether a location was
                // passed, matching how clickItemViewHolder treats them.
                desc = location != null ? "查看此地點周邊的街景" : "查看目前位置周邊的街景";
                value = "開啟街景";
                break;
            case 2:
                iconResId = R.drawable.ic_map;
                iconColor = JieColor.green;
                title = "Google 地圖";
                desc = location != null ? "使用 Google 地圖導航前往此地點" : "開啟 Google 地圖";
                value = "開啟地圖";
                break;
            case 3:
                iconResId = R.drawable.ic_place;
                iconColor = JieColor.yellowDark;
                title = "微笑單車";
                desc = "查詢附近的 YouBike 站點";
                value = "查詢站點";
                break;
            case 4:
                iconResId = R.drawable.ic_route;
                iconColor = JieColor.blue;
                title = "捷運";
                desc = "查詢捷運路線與乘車資訊";
                value = "查詢捷運";
                break;
            case 5:
                iconResId = R.drawable.ic_route;
                iconColor = JieColor.indigo;
                title = "台鐵";
                desc = "查詢台鐵車次與時刻";
                value = "查詢台鐵";
                break;
            case 6:
                iconResId = R.drawable.ic_route;
                iconColor = JieColor.deepOrange;
                title = "高鐵";
                desc = "查詢高鐵車次與時刻";
                value = "查詢高鐵";
                break;
            case 7:
                iconResId = R.drawable.ic_bus;
                iconColor = JieColor.green;
                title = "公車";
                desc = "查詢所在縣市的公車動態";
                value = "查詢公車";
                break;
            case 8:
                iconResId = R.drawable.ic_hotel;
                iconColor = JieColor.blue;
                title = "預訂飯店住宿";
                desc = "全球飯店搜尋引擎讓您輕鬆訂房比價";
                value = "查詢訂房";
                break;
        }

        viewHolder.iconImageView.setImageResource(iconResId);
        viewHolder.iconImageView.setColorFilter(iconColor);
        viewHolder.titleTextView.setText(title);
        viewHolder.descTextView.setText(desc);
        viewHolder.valueTextView.setText(value);
        viewHolder.setValueTextViewBackgroundColor(JieColor.cyan);
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder viewHolder, int position) {
        // Without a location, the services use JieLocationTools.userLocation, the last position
        // found. Street view prefers streetViewLocation over both. For example, with location null
        // and streetViewLocation set, street view opens there while bike, MRT and bus use the
        // user's position.
        JieLocation targetLocation = location != null ? location : JieLocationTools.userLocation;
        JieLocation targetStreetViewLocation = streetViewLocation != null ? streetViewLocation : targetLocation;

        int mode = activity.getInt(getItem(position));
        switch (mode) {
            case 0:
                // Directions start from an empty JieDirections, not from location.
                openActivity(JieUIDirectionsActivity.class, new JieDirections());
                break;
            case 1:
                EvsaFenTools.openStreetView(targetStreetViewLocation.lat, targetStreetViewLocation.lng);
                break;
            case 2:
                // Google Maps looks only at location, not the user fallback: with a point it opens
                // transit directions to it, otherwise the plain map.
                if (location != null) {
                    EvsaFenTools.openGoogleMapDirections(location.lat, location.lng, "transit");
                } else {
                    EvsaFenTools.openGoogleMap();
                }
                break;
            case 3:
                EvsaFenTools.openUbikeApp(targetLocation);
                break;
            case 4:
                // The other arguments are passed as empty strings, so only the location is given.
                EvsaFenTools.openMRTApp(targetLocation, "", "", "");
                break;
            case 5:
                // Railway and high speed rail take no location at all.
                EvsaFenTools.openRailwayApp("", "");
                break;
            case 6:
                EvsaFenTools.openHighSpeedRailwayApp("", "");
                break;
            case 7:
                EvsaFenTools.openBusApp(targetLocation, "", "", "", "");
                break;
            case 8:
                // Hotel gets location as it is, possibly null, rather than the user fallback.
                activity.openHotelSiteActivity(location);
                break;
        }
    }
}
