/*
 * Shows the nearby bus stops held in stopList as a list, with a searching placeholder until a
 * caller fills the list and calls update. Each row shows a stop's name with its distance and walk
 * time, and tapping one opens JieBusPassActivity for that stop. On each update the ads appear
 * either as a body banner or as repeated list items, picked at random.
 */
package com.evsafen.bus.content;

import android.view.View;

import com.evsafen.bus.R;
import com.evsafen.bus.activity.JieBusPassActivity;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.util.JieAdTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JieRandomTools;
import com.evsafen.ui.view.JieUIListItemViewHolder;

import java.util.ArrayList;

public class JieBusNearStopListContent extends JieUIListContent {
	
	public ArrayList<JieBusStop> stopList = new ArrayList<JieBusStop>();
	
	@Override
	protected void initView(View view) {
		super.initView(view);
		
		updating();
	}
	
	public void updating() {
		updateDefaultLayout(R.drawable.ic_place, "正在搜尋附近站牌中", "請稍候");
		showDefaultLayout();
	}
	
	public void update() {
		// The banner is cleared first so that only the form picked below stays on screen. An empty
		// list gets the native banner from checkDefault instead.
		activity.disableBodyBannerAd();
		
		// update must be called after stopList is replaced or changed, because initView only shows
		// the searching placeholder.
		updateAllItems(stopList);
		if (stopList.size() > 0) {
			if (JieRandomTools.getHalFProbability()) {
				activity.enableBodyBannerAd();
			}
			else {
				insertRepeatAdItem();
				refreshAllItems();
			}
		}
		
		checkDefault();
	}
	
	private void checkDefault() {
		if (stopList.size() > 0) {
			hideDefaultLayout();
		}
		else {
			updateDefaultLayout(R.drawable.ic_place, "查無站牌", "偵測不到附近有站牌");
			showDefaultLayout();
			activity.enableBodyBannerAd(JieAdTools.TYPE_BANNER_NATIVE);
		}
	}
	
	@Override
	protected void setItemViewHolder(JieUIListItemViewHolder holder, int position) {
		JieBusStop stop = (JieBusStop) getItem(position);
		holder.iconImageView.setImageResource(R.drawable.ic_place);
		holder.iconImageView.setColorFilter(JieColor.yellowDark);
		holder.titleTextView.setText(stop.name);
		
		String distanceDesc = "距離" + JieLocationTools.getDistanceAndWalkTimeString(stop.distance);
		holder.descTextView.setText(distanceDesc);
		
		holder.valueTextView.setText("查詢路線");
		holder.setValueTextViewBackgroundColor(JieColor.cyan);
	}
	
	@Override
	protected void clickItemViewHolder(JieUIListItemViewHolder holder, int position) {
		JieBusStop stop = (JieBusStop) getItem(position);
		openActivity(JieBusPassActivity.class, stop);
	}
	
}
