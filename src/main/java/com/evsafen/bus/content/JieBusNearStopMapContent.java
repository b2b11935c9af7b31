/*
 * Searches for bus stops around a point picked on the map and marks them. Moving the map only
 * records its new centre in currentSearchLocation, and a search starts either from the last known
 * location or from the footer button. Each search runs startUpdate, getRouteList and
 * getNearStopList in turn, and each step runs only after the one before it succeeds. Every success
 * or failure path turns the footer button back on. Tapping a marker shows a tip whose action opens
 * the nearby-services screen for the search point or the pass list for a stop.
 */
package com.evsafen.bus.content;

import com.google.android.gms.maps.model.Marker;
import com.evsafen.bus.R;
import com.evsafen.bus.activity.JieBusPassActivity;
import com.evsafen.bus.data.JieBusCityDAO;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.data.JieBusStopDAO;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.activity.JieUINearbyActivity;
import com.evsafen.ui.content.JieUIMapContent;
import com.evsafen.ui.data.JieTaiwanCityLocationDAO;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDelayCall;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieResource;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUIStatusFooter;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;

public class JieBusNearStopMapContent extends JieUIMapContent {

	private JieUIStatusFooter nearStopMapStatusFooter = null;
	
	/**
	 * Starts as the shared user location. The move callback replaces it with the map's location
	 * object, and later code writes city, name, icon and colour into whichever object it holds.
	 */
	public JieLocation currentSearchLocation = JieLocationTools.userLocation;
	public ArrayList<JieBusStop> stopList = new ArrayList<JieBusStop>();
	
	@Override
	public void initMap() {
		currentSearchLocation = JieLocationTools.userLocation;
		moveToUserLocation(20, false);
		
		nearStopMapStatusFooter = new JieUIStatusFooter(activity);
		
		addMoveCallback(new JieCallback() {
			@Override
			public void onComplete(Object location, JiePassObject passObject) {
				// The city comes from the nearest entry in the Taiwan city table and is also used
				// as the name, so startUpdate can map it to a bus city tag.
				currentSearchLocation = (JieLocation) location;
				currentSearchLocation.city = JieTaiwanCityLocationDAO.getNearestTaiwanCityLocation(currentSearchLocation).city;
				currentSearchLocation.name = currentSearchLocation.city;
			}
		});
		
		JieLocationTools.getLocation(new JieResponse() {
			@Override
			public void onSuccess(Object status, JiePassObject passObject) {
				JiePrint.print("目前位置：" + JieLocationTools.userLocation.city);
				// Only the "lastLocation" status starts a search. "changedLocation" just stops
				// further location updates, and any other status does nothing.
				if (status.equals("lastLocation")) {
					startUpdate();
				}
				else if (status.equals("changedLocation")) {
					JieLocationTools.stopUpdate();
				}
			}
			@Override
			public void onFailure(String error, JiePassObject passObject) {
				JieTips.show("定位失敗，無法取得目前所在位置。", JieColor.red);
				enableSearchButton();
			}
		});
	}
	
	private void startUpdate() {
		moveTo(currentSearchLocation, 20, true);
		
		nearStopMapStatusFooter.descTextView.setText("");
		nearStopMapStatusFooter.valueTextView.setText("正在搜尋附近站牌中");
		// The footer button stays disabled while a search runs, and enableSearchButton turns it
		// back on on every exit path.
		nearStopMapStatusFooter.disableValueButton();
		
		activity.showLoading();
		// Loading is shown before a one-second delay. closeLoading is then called on every later
		// success or failure path.
		JieDelayCall.delay(1.0, new JieCallback() {
			@Override
			public void onComplete(Object object, JiePassObject passObject) {
				// The nationwide edition switches to the city of the search location first
				if (JieBusCityDAO.defaultCity.equals("Taiwan")) {
					JieBusCityDAO.currentCity = JieBusCityDAO.getCityTagByLabel(currentSearchLocation.city);
					getRouteList();
				}
				else {
					getRouteList();
				}
			}
		});
	}
	
	private void getRouteList() {
		// The route list must load first. Its result is not used here, and stops are searched only
		// once it succeeds.
		JieBusRouteDAO.getRouteList(new JieResponse() {
			@Override
			public void onSuccess(Object routeList, JiePassObject passObject) {
				getNearStopList();
			}
			@Override
			public void onFailure(String error, JiePassObject passObject) {
				activity.closeLoading();
				JieTips.show("無法取得路線資料", JieColor.red);
				enableSearchButton();
			}
		});
	}
	
	private void getNearStopList() {
		JieBusStopDAO.getNearStopList(currentSearchLocation, new JieResponse() {
			@Override
			public void onSuccess(Object stopList, JiePassObject passObject) {
				activity.closeLoading();
				JieBusNearStopMapContent.this.stopList = (ArrayList<JieBusStop>) stopList;
				updateMarkers();
				// After the markers are placed, the camera returns to the search point at zoom 16,
				// wider than the 20 used while searching.
				moveTo(currentSearchLocation, 16, true);
				
				if  (JieBusNearStopMapContent.this.stopList.size() > 0) {
					JieTips.show("搜尋地點附近發現" + JieBusNearStopMapContent.this.stopList.size() + "個站牌");
				}
				else {
					JieTips.show("搜尋地點附近沒有發現站牌", JieColor.orange);
				}
				enableSearchButton();
			}
			@Override
			public void onFailure(String error, JiePassObject passObject) {
				activity.closeLoading();
				JieTips.show("無法取得附近站牌資料", JieColor.red);
				enableSearchButton();
			}
		});
	}
	
	private void enableSearchButton() {
		nearStopMapStatusFooter.descTextView.setText("以目前地圖位置為中心搜尋");
		nearStopMapStatusFooter.valueTextView.setText("     搜尋附近站牌     ");
		nearStopMapStatusFooter.enableValueButton(new JieCallback() {
			@Override
			public void onComplete(Object object, JiePassObject passObject) {
				startUpdate();
			}
		});
	}

	private void updateMarkers() {
		removeAllMarkers();
		// The snippet measures distance from the user's location, not from the search point, so
		// the two differ once the map has been moved.
		for (JieBusStop stop : stopList) {
			JieLocation location = JieBusStopDAO.getStopLocation(stop);
			addMarker(JieResource.getCircleMapMarkerBitmap(R.drawable.ic_bus, JieColor.primaryDark),  
					stop.name, JieLocationTools.getDistanceAndWalkTimeStringBetween(JieLocationTools.userLocation.lat, JieLocationTools.userLocation.lng, stop.lat, stop.lng), location, stop);
		}
		addSearchMarker();
	}

	private void addSearchMarker() {
		currentSearchLocation.iconResource = R.drawable.ic_search;
		currentSearchLocation.color = JieColor.accent;
		currentSearchLocation.name = "目前搜尋位置";
		
		addMarker(currentSearchLocation);
	}
	
	@Override
	public void clickMarker(final Marker marker) {
		// Any tag that is not a JieLocation is cast to JieBusStop, so every marker added here must
		// carry one of these two types.
		if (marker.getTag() instanceof JieLocation) {
			JieTips.show(((JieLocation) marker.getTag()).name, "導航/街景與周邊服務", JieColor.accent, new JieCallback() {
				@Override
				public void onComplete(Object object, JiePassObject passObject) {
					clickInfoWindow(marker);
				}
			});
		}
		else {
			JieTips.show(((JieBusStop) marker.getTag()).name, "站牌行經路線", JieColor.accent, new JieCallback() {
				@Override
				public void onComplete(Object object, JiePassObject passObject) {
					clickInfoWindow(marker);
				}
			});
		}
	}
	
	@Override
	public void clickInfoWindow(Marker marker) {
		if (marker.getTag() instanceof JieLocation) {
			openActivity(JieUINearbyActivity.class, (JieLocation) marker.getTag());
		}
		else {
			openActivity(JieBusPassActivity.class, (JieBusStop) marker.getTag());
		}
		activity.showInterstitialAd();
	}

}
