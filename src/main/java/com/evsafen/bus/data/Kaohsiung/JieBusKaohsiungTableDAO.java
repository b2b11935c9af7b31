/*
 * Fetches live arrival estimates for one Kaohsiung route and turns them into a JieBusTable with
 * outbound and return stop lists. getTable sends the HTTP request, parseTable converts the JSON
 * reply, and getStatus formats numeric minutes. Every error goes through getTableFailure, which
 * reports a fixed message to the caller and tries no backup source, whether it was a transport
 * failure or a parse exception.
 */
package com.evsafen.bus.data.Kaohsiung;

import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;

public class JieBusKaohsiungTableDAO {

	/**
	 * The result reaches the caller asynchronously through response, as a newly built table on
	 * each call.
	 */
	public void getTable(final JieBusRoute route, final JieResponse response) {

		String url = "http://ibus.tbkc.gov.tw/bus/NewAPI/GetEstimateTime_V2.ashx?routeid="
				+ route.id + "&type=android&lang=Cht";

		JiePrint.print(url);

		JieHttpClient.get(url, new JieResponse() {

			@Override
			public void onSuccess(Object object, JiePassObject passObject) {
				// 顯示公車路線。
				try {
					// Any exception thrown while parsing, including one from a malformed number,
					// is caught below and reported the same way as a network error.
					JieBusTable table = parseTable(route, object.toString());
					response.onSuccess(table);
				} catch (Exception e) {
					getTableFailure(e.getLocalizedMessage(), response);
				}
			}

			@Override
			public void onFailure(String message, JiePassObject passObject) {
				getTableFailure(message, response);
			}

		});
	}

	private static JieBusTable parseTable(JieBusRoute route, String source)
			throws Exception {
		JieBusTable table = new JieBusTable();
		table.route = route;

		JieJSONObject data = new JieJSONObject(source);
		// The reply's top level is an array of direction groups, each holding a "goback" code and
		// its own "cometime" array of stops.
		ArrayList<JieJSONObject> busStops = data.getJSONArrayList();

		for (JieJSONObject busStop : busStops) {
			int goBack = busStop.getInt("goback");
			// goback 2 is the return direction, anything else counts as outbound
			int direction = 0;
			if (goBack == 1) {
				direction = 0;
			} else if (goBack == 2) {
				direction = 1;
			}
			ArrayList<JieJSONObject> cometimes = busStop
					.getJSONArrayList("cometime");

			for (JieJSONObject cometime : cometimes) {
				JieBusStop stop = new JieBusStop();
				stop.city = route.city;
				stop.id = cometime.getString("stopid");
				stop.name = cometime.getString("stopname");
				stop.lat = cometime.getDouble("Lat");
				stop.lng = cometime.getDouble("Lon");
				stop.direction = direction;
				stop.routeId = route.id;

				String cometimeStr = cometime.getString("cometime");
				// Text that JieObjectTools.isNumeric accepts is formatted through getStatus, so
				// "12" becomes "12分". Any other text from the service is shown unchanged as the
				// status.
				if (JieObjectTools.isNumeric(cometimeStr)) {
					stop.status = getStatus(Integer.parseInt(cometimeStr));
				} else {
					stop.status = cometimeStr;
				}

				stop.plateNumber = cometime.getString("carid");

				if (direction == 0) {
					table.goStopList.add(stop);
				} else {
					table.backStopList.add(stop);
				}
			}
		}

		// The update time is stamped only after every group has been parsed, so a table that fails
		// partway is never delivered.
		table.updateTime = JieDateTools.getTodayString();
		return table;

	}

	public static String getStatus(int cometime) {
		// 3 minutes or less is "將進站". For example, 5 gives "5分" and 0 gives "將進站".
		if (cometime <= 3) {
			return "將進站";
		} else {
			return cometime + "分";
		}
	}

	public static void getTableFailure(String message, JieResponse response) {
		// Only the log keeps the underlying message; the caller always receives the same fixed
		// text.
		JiePrint.print("無法取得公車動態：" + message);
		response.onFailure("無法取得公車動態");
	}
}
