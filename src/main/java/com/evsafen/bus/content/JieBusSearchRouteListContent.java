/*
 * Shows route search results. initView shows a loading placeholder until update(queryText) runs.
 * An empty query shows a search prompt, which in inter-city mode gets a button to the
 * origin/destination city search. Otherwise the rows are filled from routeList with ads mixed in,
 * and an empty result shows a "no route" placeholder. routeList must be filled before update is
 * called. Tapping a route opens JieBusTableActivity with the route and the four scroll/target
 * fields, then closes the keyboard.
 */
package com.evsafen.bus.content;

import android.view.View;

import com.evsafen.bus.R;
import com.evsafen.bus.activity.JieBusQueryInterCityRouteActivity;
import com.evsafen.bus.activity.JieBusTableActivity;
import com.evsafen.bus.data.JieBusCityDAO;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTextViewTools;
import com.evsafen.ui.view.JieUIListItemViewHolder;

import java.util.ArrayList;

/**
 * 搜尋公車路線-查詢介面路線列表
 */
public class JieBusSearchRouteListContent extends JieUIListContent {
    public ArrayList<JieBusRoute> routeList = new ArrayList<JieBusRoute>();
    /**
     * These four fields are passed through unchanged to JieBusTableActivity on every click.
     * scrollDircetion starts at -1.
     */
    public int scrollDircetion = -1;
    public String scrollStopIdOrName = null;
    public String targetStopName = null;
    public String directionDesc = null;

    protected void initView(View view) {
        super.initView(view);
        updating();
    }

    public void updating() {
        updateDefaultLayout(R.drawable.ic_get_app, "正在載入路線中", "請稍候");
        disableDefaultLayoutDescButton();
        showDefaultLayout();
    }

    public void update(String queryText) {
        // queryText must not be null, because equals is called on it.
        if (queryText.equals("")) {
            // In "InterCity" mode the placeholder's description button (120, 42) opens the
            // origin/destination city search screen. In other cities the button is disabled.
            if (JieBusCityDAO.currentCity.equals("InterCity")) {
                updateDefaultLayout(R.drawable.ic_bus, JieBusCityDAO.getCurrentCityLabel() + "路線搜尋", "起訖縣市搜尋");
                enableDefaultLayoutDescButton(120, 42, new JieCallback() {
                    @Override
                    public void onComplete(Object caller, JiePassObject passObject) {
                        activity.openActivity(JieBusQueryInterCityRouteActivity.class);
                    }
                });
            }
            else {
                updateDefaultLayout(R.drawable.ic_bus, JieBusCityDAO.getCurrentCityLabel() + "路線搜尋", "請輸入公車路線編號");
                disableDefaultLayoutDescButton();
            }
            showDefaultLayout();
        }
        else {
            updateAllItems(routeList);

            // Exactly one route gets one appended ad, for example a route row followed by an ad.
            // Two or more get repeating inline ads and a redraw. Zero routes get no ads.
            if (routeList.size() > 0) {
                if (routeList.size() == 1) {
                    // 嵌入廣告
                    addAdItem();
                }
                else {
                    // 嵌入信息流廣告
                    insertRepeatAdItem();
                    refreshAllItems();
                }
            }

            // Decides on routeList rather than the row count, so ad rows never hide the "查無此路線"
            // placeholder.
            checkDefault();
        }
    }

    protected void checkDefault() {
        if (routeList.size() == 0) {
            updateDefaultLayout(R.drawable.ic_bus, "查無此路線", "請輸入其他關鍵字");
            disableDefaultLayoutDescButton();
            showDefaultLayout();
        }
        else {
            hideDefaultLayout();
        }
    }

    protected void setItemViewHolder(JieUIListItemViewHolder viewHolder, int position) {
        JieBusRoute route = (JieBusRoute) getItem(position);
        // The old filter is cleared before the route-specific color from JieBusRouteDAO is
        // applied.
        viewHolder.iconImageView.clearColorFilter();
        viewHolder.iconImageView.setColorFilter(JieBusRouteDAO.getRouteIconColor(route));
        viewHolder.iconImageView.setImageResource(R.drawable.ic_bus);

        JieTextViewTools.setBlod(viewHolder.titleTextView);
        viewHolder.titleTextView.setTextColor(JieColor.grayDark);
        viewHolder.titleTextView.setText(route.name);

        viewHolder.descTextView.setText(route.desc);
        viewHolder.valueTextView.setVisibility(View.VISIBLE);
        viewHolder.valueTextView.setText("動態查詢");
        viewHolder.setValueTextViewBackgroundColor(JieColor.cyan);
        viewHolder.arrowImageView.setVisibility(View.GONE);
    }

    protected void clickItemViewHolder(JieUIListItemViewHolder viewHolder, int position) {
        openActivity(
            JieBusTableActivity.class,
            (JieBusRoute) getItem(position),
            scrollDircetion,
            scrollStopIdOrName,
            targetStopName,
            directionDesc
        );
        // The keyboard is closed after the table screen is opened.
        EvsaFenTools.closeKeyboard();
    }

    protected void setAdViewHolder(JieUIListItemViewHolder viewHolder, int position) {
        super.setAdViewHolder(viewHolder, position);
        // Ad titles use the same bold dark gray as the route rows.
        JieTextViewTools.setBlod(viewHolder.titleTextView);
        viewHolder.titleTextView.setTextColor(JieColor.grayDark);
    }
}
