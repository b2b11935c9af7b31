/*
 * Shows a city picker whose title and list mode come from parameter 0. Mode 0 picks the departure
 * city and mode 1 the arrival city, the same 0/1 convention that the query screen's returnView
 * uses. Any other mode leaves the title unset.
 */
package com.evsafen.bus.activity;

import com.evsafen.bus.content.JieBusQueryInterCitySelectorListContent;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.util.JiePassObject;

public class JieBusQueryInterCitySelectorActivity extends JieUIActivity {
    private JieBusQueryInterCitySelectorListContent selectorListContent = null;

    @Override
    protected void initView(JiePassObject parameter) {
        super.initView(parameter);

        selectorListContent = new JieBusQueryInterCitySelectorListContent();
        selectorListContent.mode = parameter.getInt(0);
        if (selectorListContent.mode == 0) {
            getSupportActionBar().setTitle("請選擇出發縣市");
        } else if (selectorListContent.mode == 1) {
            getSupportActionBar().setTitle("請選擇到達縣市");
        }

        addBodyContent(selectorListContent);
    }
}
