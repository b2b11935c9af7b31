/*
 * Builds a tool menu for one stop on a route. Each row is an integer code from 0 to 4, added in
 * initView. setItemViewHolder and clickItemViewHolder both switch on the code read with
 * activity.getInt(getItem(position)), so a new row code needs a case in both. After the rows,
 * there is either one inline ad at a random position or a body banner from the activity. The ad
 * view holders show their description or bottom media only when the ad sits in the last position.
 */
package com.evsafen.bus.content;

import android.view.View;

import com.evsafen.bus.R;
import com.evsafen.bus.activity.JieBusPassActivity;
import com.evsafen.bus.activity.JieBusRouteStopActivity;
import com.evsafen.bus.activity.JieBusRouteStopMapActivity;
import com.evsafen.bus.data.JieBusFavoriteDAO;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.data.JieBusStopDAO;
import com.evsafen.bus.data.JieBusTableDAO;
import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.activity.JieUINearbyActivity;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieRandomTools;
import com.evsafen.ui.util.JieTextViewTools;
import com.evsafen.ui.view.JieUIListItemViewHolder;
import com.evsafen.ui.view.JieUINativeAdViewHolder;
import com.evsafen.ui.vo.JieLocation;

/**
 * 路線站牌表-站牌工具功能列
 */
public class JieBusRouteStopListContent extends JieUIListContent {
    /**
     * table, direction and stop must be set before initView, which reads stop's coordinates, and
     * before any row is drawn or clicked.
     */
    public JieBusTable table = null;
    public int direction = 0;
    public JieBusStop stop = null;

    protected void initView(View view) {
        super.initView(view);

        addItem(0);
        addItem(1);
        addItem(2);

        // Rows 3 (map) and 4 (nearby services) need coordinates. A stop at 0,0 gets only rows 0 to
        // 2, and any other stop gets all five.
        if (stop.lat != 0 || stop.lng != 0) {
            addItem(3);
            addItem(4);
        }

        // The inline ad position comes from getRandomInt over the current row count, 3 or 5 here.
        // Otherwise no ad row is added and the activity shows a body banner.
        if (JieRandomTools.getHalFProbability()) {
            // 50% 機率嵌入信息流廣告
            insertAdItem(JieRandomTools.getRandomInt(getItemListSize()));
        }
        else {
            // 啟用橫幅廣告
            activity.enableBodyBannerAd();
        }
    }

    /**
     * Redrawing re-runs setItemViewHolder, so row 0 picks up a changed favorite state from
     * JieBusFavoriteDAO.
     */
    public void update() {
        refreshAllItems();
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder viewHolder, int position) {
        // Hidden first, so that only row 0, which turns it back on, shows a description line.
        viewHolder.descTextView.setVisibility(View.GONE);

        int iconResId = 0;
        int iconColor = JieColor.grayDark;
        String title = "";
        String value = "";
        int valueBackgroundColor = 0;

        // The stored item is turned back into its row code. A code with no matching case leaves
        // icon 0, empty texts and background color 0.
        int mode = activity.getInt(getItem(position));
        switch (mode) {
            case 0:
                viewHolder.descTextView.setVisibility(View.VISIBLE);
                iconResId = R.drawable.ic_place;
                iconColor = JieColor.yellowDark;
                title = stop.name;
                value = stop.status;
                // The value badge shows the stop's status text, tinted by a color derived from
                // that same status string.
                valueBackgroundColor = JieBusTableDAO.getStopStatusColor(stop.status);
                // Favorite state is looked up with a new JieBusFavorite built from this route and
                // stop. A match gives a bold red heart label, and no match gives a plain gray
                // prompt to add one.
                if (JieBusFavoriteDAO.contains(new JieBusFavorite(table.route, stop))) {
                    viewHolder.descTextView.setText("♥最愛站牌");
                    viewHolder.descTextView.setTextColor(JieColor.red);
                    JieTextViewTools.setBlod(viewHolder.descTextView);
                }
                else {
                    viewHolder.descTextView.setText("按此加入最愛站牌");
                    viewHolder.descTextView.setTextColor(JieColor.gray);
                    JieTextViewTools.setBlod(viewHolder.descTextView, false);
                }
                break;
            case 1:
                iconResId = R.drawable.ic_route;
                iconColor = JieColor.orange;
                title = "站牌其他行經路線";
                value = "查詢路線";
                valueBackgroundColor = JieColor.cyan;
                break;
            case 2:
                iconResId = R.drawable.ic_info;
                iconColor = JieColor.blue;
                // The title comes from the route's info field through JieBusRouteDAO rather than a
                // fixed label.
                title = JieBusRouteDAO.getRouteInfoTitle(table.route.info);
                value = "按此查詢";
                valueBackgroundColor = JieColor.cyan;
                break;
            case 3:
                iconResId = R.drawable.ic_map;
                iconColor = JieColor.green;
                title = "路線站牌地圖";
                value = "開啟地圖";
                valueBackgroundColor = JieColor.cyan;
                break;
            case 4:
                iconResId = R.drawable.ic_directions;
                iconColor = JieColor.purple;
                title = "導航/街景與周邊服務";
                value = "查詢服務";
                valueBackgroundColor = JieColor.cyan;
                break;
        }

        viewHolder.iconImageView.setImageResource(iconResId);
        viewHolder.iconImageView.setColorFilter(iconColor);
        viewHolder.titleTextView.setText(title);
        viewHolder.valueTextView.setText(value);
        viewHolder.setValueTextViewBackgroundColor(valueBackgroundColor);
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder viewHolder, int position) {
        JieLocation location = JieBusStopDAO.getStopLocation(stop);

        int mode = activity.getInt(getItem(position));
        switch (mode) {
            // The favorite toggle casts the host activity to JieBusRouteStopActivity, so this
            // content only works hosted there.
            case 0:
                ((JieBusRouteStopActivity) activity).clickFavorite();
                break;
            case 1:
                openActivity(JieBusPassActivity.class, stop);
                break;
            // Route info is opened through JieBusRouteDAO with the activity and route, not through
            // openActivity.
            case 2:
                JieBusRouteDAO.openInfo(activity, table.route);
                break;
            case 3:
                openActivity(JieBusRouteStopMapActivity.class, table, direction, stop);
                break;
            // Only this row uses the location computed at the top of the method.
            case 4:
                openActivity(JieUINearbyActivity.class, location);
                break;
        }
    }

    @Override
    protected void setAdViewHolder(JieUIListItemViewHolder viewHolder, int position) {
        super.setAdViewHolder(viewHolder, position);

        // Only an ad in the final slot shows its description. For example, with five rows plus one
        // ad, only position 5 qualifies.
        if (position == getItemListSize() - 1) {
            viewHolder.descTextView.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.descTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setNativeAdViewHolder(JieUINativeAdViewHolder nativeAdViewHolder, int position) {
        super.setNativeAdViewHolder(nativeAdViewHolder, position);

        // As with the plain ad holder, bottom media is enabled only for the last position and
        // disabled everywhere else.
        if (position == getItemListSize() - 1) {
            nativeAdViewHolder.enableBottimMedia();
        }
        else {
            nativeAdViewHolder.disableMedia();
        }
    }
}
