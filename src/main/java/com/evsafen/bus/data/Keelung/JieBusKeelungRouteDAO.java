/*
 * Downloads the full Keelung route list from the Keelung bus service and converts each entry in
 * its "Data" array into a JieBusRoute. Any network failure or parse exception falls back to
 * JieBusKeelungBackupRouteDAO with the caller's own response. This class therefore never reports a
 * failure itself.
 */
package com.evsafen.bus.data.Keelung;

import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;

public class JieBusKeelungRouteDAO {

	public static void getRouteList(final JieResponse response) {

		String url = "http://ebus.klcba.gov.tw/Gio.ebus.web/App/BusRoutes";
		JiePrint.print(url);
		JieHttpClient.get(url, new JieResponse() {

			@Override
			public void onSuccess(Object object, JiePassObject passObject) {
				try {
					ArrayList<JieBusRoute> routeList = parseRouteList(object
							.toString());
					response.onSuccess(routeList);
				} catch (Exception e) {
					getRouteListFailure(e.getLocalizedMessage(), response);
				}
			}

			@Override
			public void onFailure(String message, JiePassObject passObject) {
				getRouteListFailure(message, response);
			}

		}, 3000);

	}

	private static ArrayList<JieBusRoute> parseRouteList(String source)
			throws Exception {

		ArrayList<JieBusRoute> routeList = new ArrayList<JieBusRoute>();

		JieJSONObject data = new JieJSONObject(source);
		ArrayList<JieJSONObject> busRoutes = data.getJSONArrayList("Data");

		for (JieJSONObject busRoute : busRoutes) {
			JieBusRoute route = new JieBusRoute();
			// The city is fixed here, so every route in the list is tagged "Keelung" whatever the
			// reply contains.
			route.city = "Keelung";
			route.id = busRoute.getString("id");
			route.name = busRoute.getString("nz");
			route.departureStopName = busRoute.getString("fz");
			route.destinationStopName = busRoute.getString("tz");
			// The description joins the two terminal names with a hyphen: "fz" of "A" and "tz" of
			// "B" give "A-B".
			route.desc = route.departureStopName + "-"
					+ route.destinationStopName;
			String url = "http://ebus.klcba.gov.tw/klebus/dmap/tw/map?rid="
					+ route.id + "&sec=0";
			// info holds the text of a one-key JSON object that maps the label "路線簡圖/時刻表" to the
			// route's map page, requested with sec=0.
			route.info = "{\"路線簡圖/時刻表\":\"" + url + "\"}";

			routeList.add(route);
		}

		return routeList;
	}

	/**
	 * Logs the cause, then requests the list again from the backup route DAO using the caller's
	 * original response.
	 */
	public static void getRouteListFailure(String message, JieResponse response) {
		JiePrint.print("無法取得路線資料：" + message);
		JiePrint.print("無法取得路線資料，使用備用站。");
		JieBusKeelungBackupRouteDAO.getRouteList(response);
	}

}
