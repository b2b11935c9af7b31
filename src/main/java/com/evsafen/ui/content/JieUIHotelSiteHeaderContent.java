/*
 * Fills the shared header views with a white hotel icon and either the location's name with a
 * nearby-hotel hint or, when no location is set, a generic hotel booking title and hint.
 */
package com.evsafen.ui.content;

import android.view.View;

import com.evsafen.ui.R;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.vo.JieLocation;

/**
 * Header of the hotel sites. location is null when the screen is opened without one.
 */
public class JieUIHotelSiteHeaderContent extends JieUIHeaderContent {

    public JieLocation location = null;

    @Override
    protected void initView(View view) {
        super.initView(view);

        headerIconImageView.setImageResource(R.drawable.ic_hotel);
        headerIconImageView.setColorFilter(JieColor.white);
        if (location != null) {
            headerTitleTextView.setText(location.name);
            headerDescTextView.setText("▼ 查詢此地點周邊的飯店住宿");
        } else {
            headerTitleTextView.setText("預訂飯店住宿");
            headerDescTextView.setText("▼ 全球飯店搜尋引擎讓您輕鬆訂房比價");
        }
    }
}
