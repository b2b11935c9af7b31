/*
 * Shows inter-city route results with a single ad item for one route and repeated ad items for
 * more. The native body banner appears only when no route is found.
 */
package com.evsafen.bus.content;

import com.evsafen.ui.util.JieAdTools;

public class JieBusQueryInterCityRouteResultListContent extends JieBusSearchRouteListContent {
	
	@Override
	public void update(String queryText) {
		updateAllItems(routeList);
		if (routeList.size() > 0) {
			if (routeList.size() == 1) {
				addAdItem();
			}
			else {
				insertRepeatAdItem();
				refreshAllItems();
			}
		}
		checkDefault();
	}
	
	@Override
	protected void checkDefault() {
		super.checkDefault();
		if (routeList.size() == 0) {
			activity.enableBodyBannerAd(JieAdTools.TYPE_BANNER_NATIVE);
		}
		else {
			activity.disableBodyBannerAd();
		}
	}
	
}
