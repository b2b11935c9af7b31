package com.evsafen.ui.content;

import android.view.View;

import com.evsafen.ui.R;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieRandomTools;
import com.evsafen.ui.view.JieUIListItemViewHolder;
import com.evsafen.ui.vo.JieHotelSite;
import com.evsafen.ui.vo.JieLocation;

/**
 * One row per hotel site, in the order of hotelSiteArray. A tap opens the site's page for the
 * location's city, or the site's default page when there is no location.
 */
public class JieUIHotelSiteListContent extends JieUIListContent {

    public JieHotelSite[] hotelSiteArray = new JieHotelSite[]{};
    public JieLocation location = null;

    @Override
    protected void initView(View view) {
        super.initView(view);
        addAllItems(JieArrayListTools.arrayToList(hotelSiteArray));

        // Either one native ad at a random position or a body banner.
        if (JieRandomTools.getHalFProbability()) {
            insertAdItem(JieRandomTools.getRandomInt(getItemListSize()));
        } else {
            activity.enableBodyBannerAd();
        }
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder viewHolder, int position) {
        JieHotelSite hotelSite = (JieHotelSite) getItem(position);

        // type: 0 hotelscombined, 1 agoda, 2 booking (see JieHotelSiteCityURLDAO).
        String desc = "";
        int iconColor = JieColor.blue;
        switch (hotelSite.type) {
            case 0:
                desc = "飯店比價搜尋，一次比較各大訂房網站";
                iconColor = JieColor.orange;
                break;
            case 1:
                desc = "亞洲飯店訂房優惠";
                iconColor = JieColor.red;
                break;
            case 2:
                desc = "全球飯店、民宿訂房";
                iconColor = JieColor.blue;
                break;
        }

        viewHolder.iconImageView.setImageResource(R.drawable.ic_hotel);
        viewHolder.iconImageView.setColorFilter(iconColor);
        viewHolder.titleTextView.setText(hotelSite.name);
        viewHolder.descTextView.setText(desc);
        viewHolder.valueTextView.setText("查詢訂房");
        viewHolder.setValueTextViewBackgroundColor(JieColor.cyan);
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder viewHolder, int position) {
        JieHotelSite hotelSite = (JieHotelSite) getItem(position);
        if (location != null) {
            EvsaFenTools.openURL(hotelSite.getHotelSiteCityURL(location));
        } else {
            EvsaFenTools.openURL(hotelSite.url);
        }
    }
}
