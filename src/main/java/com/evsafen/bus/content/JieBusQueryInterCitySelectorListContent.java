/*
 * Shows the inter-city city list from JieBusInterCityCityDAO.getCityList() as selectable rows.
 * Tapping a row returns the row's title text together with the mode field through returnActivity.
 * While the view is set up, either the activity's header or body banner ad is enabled, or
 * repeating inline ad rows are mixed into the list.
 */
package com.evsafen.bus.content;

import android.view.View;

import com.evsafen.bus.R;
import com.evsafen.bus.data.InterCity.JieBusInterCityCityDAO;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieRandomTools;
import com.evsafen.ui.view.JieUIListItemViewHolder;

/***
 * 跨縣市路線查詢-縣市選擇器列表
 */
public class JieBusQueryInterCitySelectorListContent extends JieUIListContent {
    /**
     * Passed back unchanged with the chosen city name, so the caller can tell which request this
     * result answers.
     */
    public int mode = 0;

    protected void initView(View view) {
        super.initView(view);
        addAllItems(JieBusInterCityCityDAO.getCityList());

        setUpAdItem();
    }

    private void setUpAdItem() {
        if (JieRandomTools.getHalFProbability()) {
            activity.enableHeaderOrBodyBannerAd();
        }
        else {
            // 嵌入信息流廣告
            insertRepeatAdItem();
            // Redraws the list so that the ad rows just inserted actually appear.
            refreshAllItems();
        }
    }

    protected void setItemViewHolder(JieUIListItemViewHolder viewHolder, int position) {
        viewHolder.iconImageView.setImageResource(R.drawable.ic_place);
        viewHolder.iconImageView.setColorFilter(JieColor.green);
        viewHolder.titleTextView.setText(getItem(position).toString());
        viewHolder.descTextView.setVisibility(View.GONE);
        viewHolder.valueTextView.setText("選擇此縣市");
    }

    protected void clickItemViewHolder(JieUIListItemViewHolder viewHolder, int position) {
        // The city name is read back from the title view, which setItemViewHolder filled from
        // getItem(position).toString(), so the two must stay in step.
        returnActivity(mode, viewHolder.titleTextView.getText().toString());
    }
}
