/*
 * Shows a map of the stops along one direction of a bus route, centred on a target stop. It reads
 * the table, the direction and an optional stop by position. Direction 0 uses goStopList and a
 * subtitle toward the destination stop; any other value uses backStopList and a subtitle toward
 * the departure stop. The target stop also supplies the location for the nearby-services screen
 * and the hotel screen.
 */
package com.evsafen.bus.activity;

import com.evsafen.bus.R;
import com.evsafen.bus.content.JieBusRouteStopMapContent;
import com.evsafen.bus.data.JieBusStopDAO;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.activity.JieUINearbyActivity;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieLocation;

public class JieBusRouteStopMapActivity extends JieUIActivity {

    private JieBusTable table = null;
    private int direction = 0;
    private JieBusStop targetStop = null;

    private JieBusRouteStopMapContent routeStopMapContent = null;

    @Override
    protected void initView(JiePassObject passObject){
        super.initView(passObject);
        loadInterstitialAd();

        table = (JieBusTable) passObject.getObject(0);
        direction = passObject.getInt(1);

        if(passObject.getObject(2) != null){
            this.targetStop = (JieBusStop) passObject.getObject(2);
        }

        getSupportActionBar().setTitle("路線站牌地圖");

        routeStopMapContent = new JieBusRouteStopMapContent();

        if(direction == 0){
            getSupportActionBar().setSubtitle(table.route.name + " → 往" + table.route.destinationStopName);
            // The map content receives the list for the chosen direction, so only that direction's
            // stops are shown.
            routeStopMapContent.stopList = table.goStopList;
        }else{
            getSupportActionBar().setSubtitle(table.route.name + " → 往" + table.route.departureStopName);
            routeStopMapContent.stopList = table.backStopList;
        }

        if(this.targetStop == null){
            targetStop = routeStopMapContent.stopList.get(0);
        }

        routeStopMapContent.targetStop = this.targetStop;
        addBodyContent(routeStopMapContent);

        enableBodyBannerAd();
    }

    @Override
    protected void addToolbarMenu(){
        super.addToolbarMenu();
        // Added after the parent's items; clickToolbarMenu handles this one as position 1.
        this.addToolbarMenu("導航/街景與周邊服務", R.drawable.ic_directions);
    }

    @Override
    protected void clickToolbarMenu(int position){
        super.clickToolbarMenu(position);

        if(position == 1){
            openActivity(JieUINearbyActivity.class, JieBusStopDAO.getStopLocation(targetStop));
            showInterstitialAd();
        }
    }

    @Override
    public void openHotelSiteActivity(JieLocation jieLocation) {
        // The passed location is ignored and the target stop's location is used instead.
        super.openHotelSiteActivity(JieBusStopDAO.getStopLocation(targetStop));
    }
}
