/*
 * Lists the city labels from JieBusCityDAO and, on a tap, returns the matching city value to the
 * calling activity. cityLabelArray and cityArray are read at the same index, so the two arrays
 * must stay aligned.
 */
package com.evsafen.bus.content;

import android.view.View;

import com.evsafen.bus.R;
import com.evsafen.bus.data.JieBusCityDAO;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.view.JieUIListItemViewHolder;

public class JieBusCityListContent extends JieUIListContent {
    @Override
    protected void initView(View view) {
        super.initView(view);
        addAllItems(JieArrayListTools.arrayToList(JieBusCityDAO.cityLabelArray));
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder viewHolder, int position) {
        viewHolder.iconImageView.setImageResource(R.drawable.ic_place);
        viewHolder.titleTextView.setText(getItem(position).toString());
        viewHolder.descTextView.setVisibility(View.GONE);
        viewHolder.iconImageView.setColorFilter(JieColor.green);
        viewHolder.valueTextView.setText("路線搜尋");
        viewHolder.setValueTextViewBackgroundColor(JieColor.cyan);
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder viewHolder, int position) {
        // The row position indexes cityArray directly, so tapping row 2 returns cityArray[2],
        // whatever label row 2 shows.
        activity.returnActivity(JieBusCityDAO.cityArray[position]);
    }
}
