/*
 * Shows a fixed list of reference websites. initView turns the title strings into list items. Each
 * row is then filled by its position, with its title and that site's address as the description.
 * Tapping a row opens the address at the same position.
 */
package com.evsafen.ui.content;

import android.view.View;

import com.evsafen.ui.R;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.view.JieUIListItemViewHolder;

/**
 * 參考資料來源: the data sources the app reads. A tap opens urlArray at the tapped index, so the
 * two arrays must keep the same order and length.
 */
public class JieUIReferenceListContent extends JieUIListContent {

    /**
     * The list items come from this array, so it sets the row count of 13. Each row's position
     * indexes both this array and urlArray.
     */
    private static final String[] titleArray = new String[]{
            "臺北市公車動態資訊",
            "公路總局公路客運動態資訊",
            "公路客運動態資訊（備援）",
            "交通部 PTX 公共運輸整合資訊流通服務平臺",
            "桃園市公車動態資訊",
            "臺中市公車動態資訊",
            "臺南市公車動態資訊",
            "高雄市公車動態資訊",
            "基隆市公車動態資訊",
            "金門縣公車動態資訊",
            "連江縣公車動態資訊",
            "中央氣象局開放資料",
            "Google 地圖"
    };
    private static final String[] urlArray = new String[]{
            "https://ebus.gov.taipei",
            "https://www.taiwanbus.tw",
            "https://www.4125284.tw",
            "https://ptx.transportdata.tw",
            "http://ebus.tycg.gov.tw",
            "http://citybus.taichung.gov.tw",
            "https://2384.tainan.gov.tw",
            "https://ibus.tbkc.gov.tw",
            "http://ebus.klcba.gov.tw",
            "https://bus.kinmen.gov.tw",
            "http://www.matsu-ebus.tw",
            "http://opendata.cwb.gov.tw",
            "https://www.google.com/maps"
    };

    @Override
    protected void initView(View view) {
        super.initView(view);
        // One item per title, in array order, so row p shows titleArray[p] and opens urlArray[p].
        addAllItems(JieArrayListTools.arrayToList(titleArray));
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder viewHolder, int position) {
        // Every row gets the same tinted info icon and the same cyan "前往網站" label. Only the title
        // and description change with position.
        viewHolder.iconImageView.setImageResource(R.drawable.ic_info);
        viewHolder.iconImageView.setColorFilter(JieColor.blue);
        viewHolder.titleTextView.setText(titleArray[position]);
        viewHolder.descTextView.setText(urlArray[position]);
        viewHolder.valueTextView.setText("前往網站");
        viewHolder.setValueTextViewBackgroundColor(JieColor.cyan);
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder viewHolder, int position) {
        // The stored address string goes to openURL as it is.
        EvsaFenTools.openURL(urlArray[position]);
    }
}
