/*
 * Fills a route header with a bus icon, the route name and a "往…" heading whose stop depends on
 * direction. Tapping the icon or the title opens a stop map. If the stop has no coordinates, it
 * opens JieUIHotelSiteActivity instead. table and direction are read in initView, and stop when a
 * tap happens, so all three must be set before then.
 */
package com.evsafen.bus.content;

import android.view.View;

import com.evsafen.bus.R;
import com.evsafen.bus.activity.JieBusRouteStopMapActivity;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.activity.JieUIHotelSiteActivity;
import com.evsafen.ui.content.JieUIHeaderContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JiePassObject;

/***
 * 路線站牌表-路線資訊標題列
 */
public class JieBusRouteStopHeaderContent extends JieUIHeaderContent {
    public JieBusTable table = null;
    public int direction = 0;
    public JieBusStop stop = null;

    protected void initView(View view) {
        super.initView(view);

        headerIconImageView.setImageResource(R.drawable.ic_bus);
        headerTitleTextView.setText(table.route.name);
        // Direction 0 heads toward destinationStopName, and any other value toward
        // departureStopName. For example, direction 1 shows "往" plus the departure stop name.
        if (direction == 0) {
            headerDescTextView.setText("往" + table.route.destinationStopName);
        }
        else {
            headerDescTextView.setText("往" + table.route.departureStopName);
        }

        // The icon and the title both go through openStopMapActivity, so they always lead to the
        // same screen.
        addClickListener(headerIconImageView, new JieCallback() {
            @Override
            public void onComplete(Object caller, JiePassObject passObject) {
                openStopMapActivity();
            }
        });

        addClickListener(headerTitleTextView, new JieCallback() {
            @Override
            public void onComplete(Object caller, JiePassObject passObject) {
                openStopMapActivity();
            }
        });
    }

    private void openStopMapActivity() {
        // A stop at exactly lat 0 and lng 0 is treated as having no location, so the map screen is
        // skipped.
        if (stop.lat == 0 && stop.lng == 0) {
            openActivity(JieUIHotelSiteActivity.class);
        }
        else {
            openActivity(JieBusRouteStopMapActivity.class, table, direction, stop);
        }
    }
}
