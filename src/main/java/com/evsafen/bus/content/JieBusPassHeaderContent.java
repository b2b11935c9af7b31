/*
 * Fills the pass screen's header with the stop's name and a fixed caption, and makes both the icon
 * and the title open a map of the stop. The stop field must be set before initView runs, because
 * the title is read from it.
 */
package com.evsafen.bus.content;

import android.view.View;

import com.evsafen.bus.R;
import com.evsafen.bus.data.JieBusStopDAO;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.activity.JieUIHotelSiteActivity;
import com.evsafen.ui.activity.JieUILocationMapActivity;
import com.evsafen.ui.content.JieUIHeaderContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;

public class JieBusPassHeaderContent extends JieUIHeaderContent {
	
	public JieBusStop stop = null;
	
	@Override
	protected void initView(View view) {
		super.initView(view);
		
		headerIconImageView.setColorFilter(JieColor.white);
		headerIconImageView.setImageResource(R.drawable.ic_place);
		headerTitleTextView.setText(stop.name);
		headerDescTextView.setText("▼ 行經此站牌的所有路線公車動態");
		
		addClickListener(headerIconImageView, new JieCallback() {
			@Override
			public void onComplete(Object object, JiePassObject passObject) {
				openStopMapActivity();
			}
		});
		addClickListener(headerTitleTextView, new JieCallback() {
			@Override
			public void onComplete(Object object, JiePassObject passObject) {
				openStopMapActivity();
			}
		});
	}
	
	private void openStopMapActivity() {
		// A stop whose lat and lng are both zero is treated as having no position, and it opens
		// JieUIHotelSiteActivity without the stop instead of the stop map.
		if (stop.lat == 0 && stop.lng == 0) {
			openActivity(JieUIHotelSiteActivity.class);
		}
		else {
			openActivity(JieUILocationMapActivity.class, JieBusStopDAO.getStopLocation(stop), "站牌地圖");
		}
	}
	
}
