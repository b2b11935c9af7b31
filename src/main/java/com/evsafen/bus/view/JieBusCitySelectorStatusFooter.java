package com.evsafen.bus.view;

import android.view.ViewGroup;

import com.evsafen.bus.activity.JieBusCityActivity;
import com.evsafen.bus.data.JieBusCityDAO;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.view.JieUIStatusFooter;

/**
 * 城市選擇頁尾（全臺版）
 * The picker returns the chosen city through returnActivity; the host's returnView stores it and
 * calls update().
 */
public class JieBusCitySelectorStatusFooter extends JieUIStatusFooter {

    public JieBusCitySelectorStatusFooter(JieUIActivity activity) {
        super(activity); // 建構子
        setUpCitySelector();
    }

    public JieBusCitySelectorStatusFooter(JieUIActivity activity, ViewGroup parent) {
        super(activity, parent); // 建構子
        setUpCitySelector();
    }

    private void setUpCitySelector() {
        valueTextView.setText("   切換城市   ");
        enableValueButton(new JieCallback() {
            @Override
            public void onComplete(Object result, JiePassObject passObject) {
                // Opened through the activity, so its returnView runs when the picker finishes.
                activity.openActivity(JieBusCityActivity.class);
            }
        });
        update();
    }

    // 顯示目前城市
    public void update() {
        descTextView.setText("目前城市：" + JieBusCityDAO.getCurrentCityLabel());
    }
}
