package com.evsafen.bus.view;

import com.evsafen.bus.data.JieBusFavoriteDAO;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.view.JieUIUpdateTimerStatusFooter;

import java.util.ArrayList;

/**
 * 最愛站牌公車動態定時更新頁尾
 */
public class JieBusFavoriteUpdateTimerStatusFooter extends JieUIUpdateTimerStatusFooter {

    public JieBusFavoriteUpdateTimerStatusFooter(JieUIActivity activity) {
        // The interval is read for the city current at construction.
        super(activity, JieBusFavoriteDAO.getFavoriteUpdateTime(), 180); // 建構子
    }

    @Override
    public void counting() { // 正在計時中
        // 顯示最後更新時間 Text(最後更新時間：hh:mm:ss)
        descTextView.setText("最後更新時間：" + JieDateTools.getStringFromDate(JieDateTools.getDateFromString(lastUpdateTime, "yyyy/MM/dd HH:mm:ss"), "HH:mm:ss"));
    }

    @Override
    public void loading() {
        // On a return the activity re-reads the list itself, so only the flag is cleared here.
        if (isOnResume) {
            isOnResume = false;
        }
    }

    @Override
    public void update(final JieResponse response) {
        // 顯示正在更新 Text(正在更新動態中...)
        valueTextView.setText("正在更新動態中...");
        // The stored list is read at each update, so added, removed or reordered favorites are
        // included.
        JieBusFavoriteDAO.getFavoriteStatus(JieBusFavoriteDAO.getList(), new JieResponse() {
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                // 更新最後更新時間
                updateLastUpdateTime();
                ArrayList favoriteList = (ArrayList) object;
                // 回傳更新資料
                response.onSuccess(favoriteList);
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
