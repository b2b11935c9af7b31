/*
 * Fetches Taichung bus status from the city's online API rather than from a local cache. It covers
 * per-route estimates for a stop table, per-stop estimates for favourites, and the routes passing
 * a named stop. Each path maps the API's GoBack codes to the app's 0/1 stop directions and turns
 * numeric minute values into labels through getStatus. A "null" string falls back to a second time
 * field, and an empty string becomes 未發車. Passing routes are resolved through JieBusRouteDAO, and
 * those it cannot resolve are dropped.
 */
package com.evsafen.bus.data.city;

import com.evsafen.bus.data.JieBusPassDAO;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

public class JieBusTaichungDAO {

	/**
	 * 0 or 1 gives 進站中, 2 or 3 gives 將進站, and higher values give e.g. "12分". -3 gives 末班已過, and
	 * any other negative is printed and stays 未發車.
	 */
	private static String getStatus(int estimateTime) {
		String status = "未發車";
		if (estimateTime >= 0) {
			if (estimateTime == 0 || estimateTime == 1) {
				status = "進站中";
			} else if (estimateTime == 2 || estimateTime == 3) {
				status = "將進站";
			} else {
				status = estimateTime + "分";
			}
		} else {
			if (estimateTime == -3) {
				status = "末班已過";
			} else {
				JiePrint.print("estimateTime = " + estimateTime);
			}
		}
		return status;
	}

	/**
	 * Requests estimates for the table's route, matching go stops against GoBack 1 and back stops
	 * against GoBack 2. A stop with no matching record keeps its previous status and plate, since
	 * updateTableStopStatus then returns it unchanged.
	 */
	public void getTableStatus(final JieBusTable table, final JieResponse response) {
		JieHttpClient.get("http://citybus.taichung.gov.tw/itravel/iTravelAPI/ExpoAPI/EstimateTime.aspx?RouteID=" + table.route.id + "&Type=0&Lang=Cht", new JieResponse() {
			@Override
			public void onSuccess(Object object, JiePassObject passObject) {
				String json = object.toString();
				ArrayList<JieJSONObject> statusObjects = new JieJSONObject(json).getJSONArrayList();
				for (int index = 0; index < table.goStopList.size(); index++) {
					JieBusStop stop = table.goStopList.get(index);
					stop = updateTableStopStatus(stop, 1, statusObjects);
					table.goStopList.set(index, stop);
				}
				for (int index = 0; index < table.backStopList.size(); index++) {
					JieBusStop stop = table.backStopList.get(index);
					stop = updateTableStopStatus(stop, 2, statusObjects);
					table.backStopList.set(index, stop);
				}
				response.onSuccess(table);
			}

			@Override
			public void onFailure(String error, JiePassObject passObject) {
				JiePrint.print(error);
				response.onFailure("無法取得公車動態");
			}
		});
	}

	private JieBusStop updateTableStopStatus(JieBusStop stop, int direction, ArrayList<JieJSONObject> statusObjects) {
		try {
			for (JieJSONObject statusObject : statusObjects) {
				if (direction == statusObject.getInt("GoBack")) {
					if (stop.id.equals(statusObject.getString("StopID"))) {
						stop.status = statusObject.getString("ComeTime");
						// The feed can hold the text "null" here, in which case ComeTime2 is used.
						// A numeric result is then treated as minutes for getStatus, and other
						// non-empty text is shown as it is.
						if (stop.status.equals("null")) {
							stop.status = statusObject.getString("ComeTime2");
						}
						if (JieObjectTools.isNumeric(stop.status)) {
							int estimateTime = Integer.parseInt(stop.status);
							stop.status = getStatus(estimateTime);
						} else {
							if (stop.status.equals("")) {
								stop.status = "未發車";
							}
						}
						stop.plateNumber = statusObject.getString("CarID");
						return stop;
					}
				}
			}
		} catch (Exception e) {

			JiePrint.print(e);
		}
		return stop;
	}

	/**
	 * Sends one request per favourite, with app direction 0 sent as GoBack 1 and anything else as
	 * 2. response.onSuccess gets the whole list after each reply, so three favourites can produce
	 * three callbacks, each with more statuses filled in.
	 */
	public static void getFavoriteStatus(final ArrayList<JieBusFavorite> favoriteList, final JieResponse response) {
		for (final JieBusFavorite favorite : favoriteList) {
			int direction = favorite.stopDirection == 0 ? 1 : 2;
			JieHttpClient.get("http://citybus.taichung.gov.tw/itravel/itravelAPI/ExpoAPI/FavoriteStop.aspx?RouteID=" + favorite.routeId + "&StopID=" + favorite.stopId + "&GoBack=" + direction
					+ "&Type=0", new JieResponse() {
				@Override
				public void onSuccess(Object object, JiePassObject passObject) {
					try {
						ArrayList<JieJSONObject> statusObjects = new JieJSONObject(object.toString()).getJSONArrayList();
						// Only the first record of a reply is checked. An empty reply leaves the
						// favourite unchanged but still triggers onSuccess.
						if (statusObjects.size() > 0) {
							JieJSONObject statusObject = statusObjects.get(0);
							for (int index = 0; index < favoriteList.size(); index++) {
								// GoBack 2 is the return direction (1), anything else is the outbound direction (0)
								int statusDirection = statusObject.getInt("GoBack");
								if (statusDirection == 1) {
									statusDirection = 0;
								} else if (statusDirection == 2) {
									statusDirection = 1;
								} else {
									statusDirection = 0;
								}
								if (statusDirection == favorite.stopDirection && statusObject.getString("StopID").equals(favorite.stopId)) {
									favorite.stopStatus = statusObject.getString("ArrivalTime");
									if (favorite.stopStatus.equals("null")) {
										favorite.stopStatus = statusObject.getString("ArrivalTime2");
									}
									if (JieObjectTools.isNumeric(favorite.stopStatus)) {
										int estimateTime = Integer.parseInt(favorite.stopStatus);
										favorite.stopStatus = getStatus(estimateTime);
									} else if (favorite.stopStatus.equals("")) {
										favorite.stopStatus = "未發車";
									}
									break;
								}
							}
						}
						response.onSuccess(favoriteList);
					} catch (Exception e) {
						JiePrint.print(e);
						response.onFailure("無法取得公車動態");
					}
				}

				@Override
				public void onFailure(String error, JiePassObject passObject) {
					JiePrint.print(error);
					response.onFailure("無法取得公車動態");
				}
			});
		}
	}

	public static void getPassList(final JieBusStop stop, final JieResponse response) {
		String url = "http://citybus.taichung.gov.tw/iTravel/ItravelAPI/ExpoAPI/CrossRoutes.ashx?StopName=" + stop.name + "&routeID=" + stop.routeId + "&Type=0&Lang=Cht";
		try {
			// toASCIIString percent-encodes non-ASCII characters, and the URI quotes ASCII characters
			// it does not allow, such as a space, but it leaves ASCII such as '(', ')' and '/'
			// literal. After splitting on '%', such a character trails the escape before it.
			url = new URI(null, url, null).toASCIIString();
			// replace the percent-encoded stop name with its bytes as comma-separated decimal values
			String params = JieStringTools.substringAfterFromTo(url, "StopName=", "&");
			String[] paramArray = params.split("%");
			params = "";
			// Index 0 is the text before the first '%'. Each literal is appended as its code, after
			// the escape it trails, e.g. segment "AB(1" becomes "171,40,49,".
			for (int index = 0; index < paramArray.length; index++) {
				if (index > 0) {
					// An escape's two hex digits become one decimal byte value, e.g. %E4%B8%AD
					// yields "228,184,173,".
					params += Integer.parseInt(paramArray[index].substring(0, 2), 16) + ",";
				}
				for (char literal : paramArray[index].substring(index > 0 ? 2 : 0).toCharArray()) {
					params += (int) literal + ",";
				}
			}
			JiePrint.print(params);
			url = url.replace(JieStringTools.substringAfterFromTo(url, "StopName=", "&"), params);
		} catch (URISyntaxException e) {
			JiePrint.print(e.getMessage());
		}
		JiePrint.print(url);
		JieHttpClient.get(url, new JieResponse() {
			@Override
			public void onSuccess(Object object, JiePassObject passObject) {
				ArrayList<JieBusPass> list = parsePassList(object.toString());
				response.onSuccess(list);
			}

			@Override
			public void onFailure(String error, JiePassObject passObject) {
				JiePrint.print(error);
				response.onFailure("無法取得公車動態");
			}
		});
	}

	/**
	 * Entries whose RouteID JieBusRouteDAO cannot resolve are skipped. GoBack 1 maps to direction
	 * 0 and anything else to 1. The list is reordered with JieBusPassDAO.orderPassList, and on a
	 * parse error the passes built so far are returned.
	 */
	private static ArrayList<JieBusPass> parsePassList(String json) {
		ArrayList<JieBusPass> list = new ArrayList<JieBusPass>();
		try {
			ArrayList<JieJSONObject> jsonObjects = new JieJSONObject(json).getJSONArrayList();
			for (JieJSONObject jsonObject : jsonObjects) {
				JieBusPass pass = new JieBusPass();
				pass.route = JieBusRouteDAO.getRouteById(jsonObject.getString("RouteID"));
				if (pass.route != null) {
					int direction = jsonObject.getInt("GoBack");
					if (direction == 1) {
						pass.stopDirection = 0;
					} else {
						pass.stopDirection = 1;
					}
					pass.stopStatus = jsonObject.getString("Time1");
					if (pass.stopStatus.equals("null")) {
						pass.stopStatus = jsonObject.getString("Time2");
					}
					if (JieObjectTools.isNumeric(pass.stopStatus)) {
						int estimateTime = Integer.parseInt(pass.stopStatus);
						pass.stopStatus = getStatus(estimateTime);
					} else if (pass.stopStatus.equals("")) {
						pass.stopStatus = "未發車";
					}
					list.add(pass);
				}
				list = JieBusPassDAO.orderPassList(list);
			}
		} catch (Exception e) {
			JiePrint.print(e);
		}
		return list;
	}
}
