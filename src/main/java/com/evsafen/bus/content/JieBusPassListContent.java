/*
 * Lists the routes passing a stop, one row per JieBusPass, with the route's direction text and the
 * pass's status. The caller fills passList and calls update to redraw it. It can also call
 * reseumUpdating or timeOutUpdating to overwrite every status with a loading or time-out label.
 * Tapping a row hands the pass to the owning JieBusPassActivity, so this content works only inside
 * that activity.
 */
package com.evsafen.bus.content;

import android.view.View;

import com.evsafen.bus.R;
import com.evsafen.bus.activity.JieBusPassActivity;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.data.JieBusTableDAO;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.view.JieUIListItemViewHolder;
import com.evsafen.ui.view.JieUINativeAdViewHolder;

import java.util.ArrayList;

public class JieBusPassListContent extends JieUIListContent {
	
	public ArrayList<JieBusPass> passList = new ArrayList<JieBusPass>();
	
	@Override
	protected void initView(View view) {
		super.initView(view);
		
		updateDefaultLayout(R.drawable.ic_bus, "正在載入路線中", "請稍候");
		showDefaultLayout();
	}
	
	/**
	 * Only the status text changes here, and updateAdItem is not called, so ad placement stays as
	 * the last update left it.
	 */
	public void reseumUpdating() {
		for (JieBusPass pass : passList) {
			pass.stopStatus = "載入中";
		}
		updateAllItems(passList);
	}
	
	public void timeOutUpdating() {
		for (JieBusPass pass : passList) {
			pass.stopStatus = "連線逾時";
		}
		updateAllItems(passList);
	}
	
	public void update() {
		// The layout is hidden first and checkDefault shows it again if the list is empty. The ads
		// are placed again for the new list.
		hideDefaultLayout();
		updateAllItems(passList);
		updateAdItem();
		
		checkDefault();
	}
	
	private void checkDefault() {
		if (passList.size() == 0) {
			updateDefaultLayout(R.drawable.ic_bus, "查無路線", "目前時間沒有路線經過");
			showDefaultLayout();
		}
		else {
			hideDefaultLayout();
		}
	}

	private void updateAdItem() {
		activity.disableBodyBannerAd();
		
		if (passList.size() == 0) {
			activity.enableHeaderOrBodyBannerAd();
		}
		else if (passList.size() >= activity.getVisibleItemCount(80) - 2) {
			insertRepeatAdItem();
		}
		else {
			addAdItem();
		}
	}
	
	@Override
	protected void setItemViewHolder(JieUIListItemViewHolder holder, int position) {
		JieBusPass pass = (JieBusPass) getItem(position);
		holder.iconImageView.setImageResource(R.drawable.ic_bus);
		holder.iconImageView.setColorFilter(JieBusRouteDAO.getRouteIconColor(pass.route));
		holder.titleTextView.setText(pass.route.name);
		
		String toDestinationText = "往" + pass.route.destinationStopName;
		String fromDestinationText = "往" + pass.route.departureStopName;
		
		String nameDesc = "";
		// The part of desc that substringFrom takes from "[" is appended to each direction label
		// that has no "[" of its own. A blank stop name replaces that label with the whole desc.
		if (pass.route.desc.contains("[")) {
			nameDesc = JieStringTools.substringFrom(pass.route.desc, "[");
		}
		if (!toDestinationText.contains("[")) {
			toDestinationText = toDestinationText + nameDesc;
		}
		if (!fromDestinationText.contains("[")) {
			fromDestinationText = fromDestinationText + nameDesc;
		}
		
		if (pass.route.destinationStopName.equals("")) {
			toDestinationText = pass.route.desc;
		}
		if (pass.route.departureStopName.equals("")) {
			fromDestinationText = pass.route.desc;
		}
		
		// Direction 0 shows the destination label, 1 shows the departure label, and any other
		// value shows the plain route desc.
		if (pass.stopDirection == 0) {
			holder.descTextView.setText(toDestinationText);
		}
		else if (pass.stopDirection == 1) {
			holder.descTextView.setText(fromDestinationText);
		}
		else {
			holder.descTextView.setText(pass.route.desc);
		}
		
		holder.valueTextView.setText(pass.stopStatus);
		holder.setValueTextViewBackgroundColor(JieBusTableDAO.getStopStatusColor(pass.stopStatus));
		holder.valueTextView.setVisibility(View.VISIBLE);
		holder.arrowImageView.setVisibility(View.GONE);
	}
	
	@Override
	protected void clickItemViewHolder(JieUIListItemViewHolder holder, int position) {
		JieBusPass pass = (JieBusPass) getItem(position);
		((JieBusPassActivity) activity).openTableActivity(pass);
	}
	
	@Override
	protected void setNativeAdViewHolder(JieUINativeAdViewHolder holder, int position) {
		super.setNativeAdViewHolder(holder, position);
		// Only a native ad in the last position shows its bottom media, and every other ad has its
		// media disabled.
		if (position == getItemListSize() - 1) {
			holder.enableBottimMedia();
		}
		else {
			holder.disableMedia();
		}
	}

}
