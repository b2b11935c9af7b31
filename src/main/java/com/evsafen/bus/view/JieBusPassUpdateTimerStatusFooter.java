/*
 * Shows the pass-through bus status for one stop in a timed footer: the base class drives
 * counting() and update(), counting() prints the clock part of the last refresh, and update()
 * fetches the stop's pass list through JieBusPassDAO. On success the last update time is refreshed
 * before the list goes to the caller. On failure the base updateFail is told first, and then the
 * caller gets the reason.
 */
package com.evsafen.bus.view;

import com.evsafen.bus.data.JieBusPassDAO;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.view.JieUIUpdateTimerStatusFooter;

import java.util.ArrayList;

/**
 * 經過站牌公車動態定時更新頁尾
 */
public abstract class JieBusPassUpdateTimerStatusFooter extends JieUIUpdateTimerStatusFooter {

    private JieBusStop stop = null; // 目標站牌

    public JieBusPassUpdateTimerStatusFooter(JieUIActivity activity, JieBusStop stop) {
        super(activity, JieBusPassDAO.getPassUpdateTime(), 180); // 建構子
        this.stop = stop; // 指定目標站牌
    }

    @Override
    public void counting() { // 正在計時中
        // 顯示最後更新時間 Text(最後更新時間：hh:mm:ss)
        descTextView.setText("最後更新時間："+JieDateTools.getStringFromDate(JieDateTools.getDateFromString(lastUpdateTime, "yyyy/MM/dd HH:mm:ss"), "HH:mm:ss"));
    }


    @Override
    public void update(final JieResponse response) {
        // 顯示正在更新 Text(正在更新動態中...)
        valueTextView.setText("正在更新動態中...");
        JieBusPassDAO.getPassList(stop, new JieResponse() {
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                // 更新最後更新時間
                updateLastUpdateTime();
                // The result is cast to a raw ArrayList with no element check, so any other result
                // type throws ClassCastException here.
                ArrayList passList = (ArrayList) object;
                // 回傳更新資料
                response.onSuccess(passList);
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
