/*
 * Shows the route status in a timed footer: counting() prints only the HH:mm:ss part of
 * lastUpdateTime, and update() loads the route's stop table through a new JieBusTableDAO. On
 * success the last update time is refreshed before the table reaches the caller, so the next
 * counting() shows it. On failure updateFail gets the reason and the caller's response, and then
 * the caller's onFailure is called as well.
 */
package com.evsafen.bus.view;

import com.evsafen.bus.data.JieBusTableDAO;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.view.JieUIUpdateTimerStatusFooter;

/**
 * 路線公車動態定時更新頁尾
 */
public abstract class JieBusTableUpdateTimerStatusFooter extends JieUIUpdateTimerStatusFooter {

    private JieBusRoute route = null; // 目標路線

    public JieBusTableUpdateTimerStatusFooter(JieUIActivity activity, JieBusRoute route) {
        super(activity, JieBusTableDAO.getTableUpdateTime(), 180); // 建構子
        this.route = route; // 指定目標路線
    }

    @Override
    public void counting() { // 正在計時中
        // 顯示最後更新時間 Text(最後更新時間：hh:mm:ss)
        descTextView.setText("最後更新時間："+ JieDateTools.getStringFromDate(JieDateTools.getDateFromString(lastUpdateTime, "yyyy/MM/dd HH:mm:ss"), "HH:mm:ss"));
    }


    @Override
    public void update(final JieResponse response) {
        // 顯示正在載入 Text(正在載入公車動態中...)
        valueTextView.setText("正在載入公車動態中...");
        new JieBusTableDAO().getTable(route, new JieResponse() {
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                // 更新最後更新時間
                updateLastUpdateTime();
                // A result of any other type throws ClassCastException here before the caller is
                // told.
                JieBusTable table = (JieBusTable) object;
                // 回傳更新資料
                response.onSuccess(table);
            }

            @Override
            public void onFailure(String reason, JiePassObject passObject) {
                // 更新失敗回報
                updateFail(reason, response);
                // 回傳失敗原因
                response.onFailure(reason);
            }
        });

    }
}
