/*
 * Builds a Keelung route timetable in two stages. First the stop lists come from the shared PTX
 * table DAO; then live estimates and bus plate numbers are laid over them from the Keelung
 * RouteInfo service. On success the caller receives the same table object twice: first without
 * live status, then again once the status is filled in. A failure in the first stage is reported
 * to the caller, while a failure in the second stage falls back to the PTX status DAO. getStatus
 * is also used by the Keelung favorite and pass DAOs.
 */
package com.evsafen.bus.data.Keelung;

import com.evsafen.bus.data.PTX.JieBusPTXTableDAO;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;

public class JieBusKeelungTableDAO {

	public void getTable(final JieBusRoute route, final JieResponse response) {

		JieBusPTXTableDAO.getTableStop("Keelung", route,
				new JieResponse() {

					@Override
					public void onSuccess(Object object, JiePassObject passObject) {
						JieBusTable table = (JieBusTable) object;
						// The table reaches the caller before any live status is fetched.
						// getTableStatus then modifies this same object, so the reference the
						// caller already holds sees the later changes.
						response.onSuccess(table);

						getTableStatus(table, response);
					}

					@Override
					public void onFailure(String message, JiePassObject passObject) {
						getTableFailure(message, response);
					}
				});
	}

	private static void getTableFailure(String message,
			JieResponse response) {
		JiePrint.print("載入公車路線失敗：" + message);
		response.onFailure("載入公車路線失敗");
	}

	private void getTableStatus(final JieBusTable table,
			final JieResponse response) {

		String url = "http://ebus.klcba.gov.tw/Gio.ebus.web/App/RouteInfo?routeId="
				+ table.route.id;
		JiePrint.print(url);
		JieHttpClient.get(url, new JieResponse() {

			@Override
			public void onSuccess(Object object, JiePassObject passObject) {
				try {
					JieBusTable _table = parseTableStatus(table,
							object.toString());
					response.onSuccess(_table);
				} catch (Exception e) {
					getTableStatusFailure(e.getLocalizedMessage(), table,
							response);
				}
			}

			@Override
			public void onFailure(String message, JiePassObject passObject) {
				getTableStatusFailure(message, table, response);
			}
		}, 3000);
	}

	private JieBusTable parseTableStatus(JieBusTable table, String source)
			throws Exception {

		JieJSONObject data = new JieJSONObject(source);
		// The "Data" object carries separate estimate and bus-position arrays for each direction:
		// "GEtas" and "GBusOns" feed the outbound list, "BEtas" and "BBusOns" the return list.
		JieJSONObject dataObject = data.getObject("Data");
		ArrayList<JieJSONObject> etas = dataObject.getJSONArrayList("GEtas");
		ArrayList<JieJSONObject> busOns = dataObject
				.getJSONArrayList("GBusOns");

		// A stop's position in its list is compared with each entry's "idx", so the order of the
		// PTX stop list must match the service's stop numbering.
		for (int i = 0; i < table.goStopList.size(); i++) {
			JieBusStop stop = table.goStopList.get(i);
			stop = updateTableStopStatus(i, stop, etas, busOns);
			table.goStopList.set(i, stop);
		}

		etas = dataObject.getJSONArrayList("BEtas");
		busOns = dataObject.getJSONArrayList("BBusOns");

		for (int i = 0; i < table.backStopList.size(); i++) {
			JieBusStop stop = table.backStopList.get(i);
			stop = updateTableStopStatus(i, stop, etas, busOns);
			table.backStopList.set(i, stop);
		}

		table.updateTime = JieDateTools.getTodayString();

		return table;
	}

	private JieBusStop updateTableStopStatus(int stopNumber, JieBusStop stop,
			ArrayList<JieJSONObject> etas, ArrayList<JieJSONObject> busOns)
			throws Exception {

		// This stays the status when no estimate has this stop's index, and no plate number when
		// no bus is before it.
		stop.status = "未發車";
		stop.plateNumber = "";

		for (JieJSONObject eta : etas) {
			// Only the first estimate with a matching index counts.
			if (stopNumber == eta.getInt("idx")) {
				stop.status = getStatus(eta.getInt("eta"));
				break;
			}
		}

		// bus positions are indexed one stop behind the estimates
		for (JieJSONObject busOn : busOns) {
			// For example, a bus entry with idx 4 gives its plate number to the stop at position
			// 5.
			if (stopNumber == busOn.getInt("idx") + 1) {
				stop.plateNumber = busOn.getString("bn");
				break;
			}
		}

		return stop;
	}

	/**
	 * Turns the service's value into display text: 1 gives "進站中", 2 or 3 give "將到站", 255 gives
	 * "未發車", and any other value is shown as minutes, so 0 gives "0分" and 7 gives "7分".
	 */
	public static String getStatus(int cometime){
		if (cometime == 1) {
			return "進站中";
		} else if (cometime == 2 || cometime == 3) {
			return "將到站";
		} else if (cometime == 255) {
			return "未發車";
		} else {
			return cometime + "分";
		}
	}

	private static void getTableStatusFailure(String message,
			JieBusTable table, JieResponse response) {
		JiePrint.print("無法取得公車動態：" + message);
		JiePrint.print("無法取得公車動態，使用備用站。");
		// The backup receives the table that was already sent to the caller, together with the
		// caller's response.
		new JieBusKeelungBackupTableDAO().getTableStatus(table, response);
	}
}
