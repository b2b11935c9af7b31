/*
 * Lists the routes that pass a Keelung stop, with their live arrival status, using the Keelung bus
 * service. Any network or parse failure falls back to the PTX pass DAO. Each entry in the reply's
 * "Data" array becomes a JieBusPass, routes are resolved through JieBusRouteDAO, and the final
 * order comes from JieBusPassDAO.orderPassList.
 */
package com.evsafen.bus.data.Keelung;

import com.evsafen.bus.data.JieBusPassDAO;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;

public class JieBusKeelungPassDAO {

	public static void getPassList(final JieBusStop stop,
			final JieResponse response) {

		String url = "http://ebus.klcba.gov.tw/Gio.ebus.web/App/GetStopsByName?stopId="
				+ stop.id + "&stopName=" + stop.name;
		JiePrint.print(url);
		JieHttpClient.get(url, new JieResponse() {

			@Override
			public void onSuccess(Object object, JiePassObject passObject) {
				try {
					ArrayList<JieBusPass> passList = parsePassList(object
							.toString());
					response.onSuccess(passList);
				} catch (Exception e) {
					getPassListFailure(e.getLocalizedMessage(), stop, response);
				}
			}

			@Override
			public void onFailure(String message, JiePassObject passObject) {
				getPassListFailure(message, stop, response);
			}

		}, 3000);

	}

	private static ArrayList<JieBusPass> parsePassList(String source)
			throws Exception {

		ArrayList<JieBusPass> passList = new ArrayList<JieBusPass>();

		JieJSONObject data = new JieJSONObject(source);
		ArrayList<JieJSONObject> busStops = data.getJSONArrayList("Data");

		for (JieJSONObject busStop : busStops) {
			JieBusPass pass = new JieBusPass();

			String routeId = busStop.getString("rid");
			pass.route = JieBusRouteDAO.getRouteById(routeId);

			pass.stopDirection = busStop.getInt("dir");

			// An entry whose route id JieBusRouteDAO cannot resolve keeps a null route and no
			// status, but it is still added to the list.
			if (pass.route != null) {
				int cometime = busStop.getInt("eta");
				// Uses the Keelung table's status wording: an eta of 2 shows "將到站" and 12 shows
				// "12分".
				pass.stopStatus = JieBusKeelungTableDAO.getStatus(cometime);
			}

			passList.add(pass);
		}

		return JieBusPassDAO.orderPassList(passList);

	}

	private static void getPassListFailure(String message, JieBusStop stop,
			JieResponse response) {
		// The caller never sees this error; it only receives what the backup DAO returns through
		// the same response.
		JiePrint.print("無法取得路線資料：" + message);
		JiePrint.print("無法取得路線資料，使用備用站。");
		JieBusKeelungBackupPassDAO.getPassList(stop, response);
	}

}
