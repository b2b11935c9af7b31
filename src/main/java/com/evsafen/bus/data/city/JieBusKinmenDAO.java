/*
 * Serves Kinmen bus data from a bundled JSON asset of routes and stops plus a live estimate-time
 * feed. getRouteList parses the asset once per city tag. It caches the routes and, as it parses,
 * fills the shared static tableMap with one stop table per route. getTable, getPassList and
 * getNearStopList all read that map, so the asset must be loaded before the last two return
 * anything. Live status comes from getTableStatusData as JSON keyed by route id. Each caller maps
 * the GoBack field and the Value or comeTime field onto display strings through getStatus.
 */
package com.evsafen.bus.data.city;

import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieIOTools;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieLoader;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

@SuppressWarnings("unchecked")
public class JieBusKinmenDAO {
	/**
	 * Parsed route lists are cached per cityTag. tableMap is filled as a side effect of parsing
	 * and is keyed by route id. getPassList and getNearStopList read only tableMap, so they find
	 * nothing until getRouteList has loaded the asset; getTable loads it first.
	 */
	private static HashMap<String, ArrayList<JieBusRoute>> routeMap = new HashMap<String, ArrayList<JieBusRoute>>();
	private static HashMap<String, JieBusTable> tableMap = new HashMap<String, JieBusTable>();

	/**
	 * Maps minutes to a label: 0 or 1 gives 進站中, 2 and 3 keep the default 將進站, and 4 or more gives
	 * e.g. "4分". -3 gives 末班駛離 and any other negative gives 未發車. For example 3 passes the >2 test
	 * but fails >3, so it stays 將進站.
	 */
	private static String getStatus(int estimateTime) {
		String status = "將進站";
		if (estimateTime >= 0) {
			if (estimateTime <= 1) {
				status = "進站中";
			} else if (estimateTime > 2) {
				if (estimateTime > 3) {
					status = estimateTime + "分";
				}
			}
		} else {
			if (estimateTime == -3) {
				status = "末班駛離";
			} else {
				status = "未發車";
			}
		}
		return status;
	}

	/**
	 * Returns the cached list at once if this cityTag was loaded before. Otherwise the loader's
	 * load step reads and parses the asset, and its complete step caches the result and calls
	 * back. The asset path does not depend on cityTag, which only tags the parsed routes and keys
	 * the cache.
	 */
	public static void getRouteList(final String cityTag, final JieCallback callback) {
		ArrayList<JieBusRoute> list = routeMap.get(cityTag);
		if (list == null) {
			new JieLoader() {
				private ArrayList<JieBusRoute> routeList = new ArrayList<JieBusRoute>();

				@Override
				public void load() {
					String json = JieIOTools.readAssets("KinmenCounty/BusRouteKinmenCounty.json");
					routeList = parseRouteList(cityTag, json);
				}

				@Override
				public void complete() {
					// A list from a failed parse is cached here too, even if empty, so later calls
					// do not reread the asset.
					routeMap.put(cityTag, routeList);
					callback.onComplete(routeList);
				}
			};
		} else {
			callback.onComplete(list);
		}

	}

	/**
	 * Reads the "new" array. Each route is added to the list before its stops are parsed, and one
	 * try covers the whole loop. So if a stop array fails, that route is still returned without a
	 * table and the routes after it are not parsed.
	 */
	private static ArrayList<JieBusRoute> parseRouteList(String city, String json) {
		ArrayList<JieBusRoute> list = new ArrayList<JieBusRoute>();
		try {
			JieJSONObject jsonObject = new JieJSONObject(json);
			ArrayList<JieJSONObject> routeObjects = jsonObject.getJSONArrayList("new");
			for (JieJSONObject routeObject : routeObjects) {
				JieBusRoute route = new JieBusRoute();
				route.city = city;
				route.id = routeObject.getString("routeId");
				route.name = routeObject.getString("name");
				route.departureStopName = routeObject.getString("departure");
				route.destinationStopName = routeObject.getString("destination");
				route.desc = routeObject.getString("ddes");
				// Every route gets the same two fixed page addresses, joined by '@'.
				route.mapURL = "http://www.kcbfa.gov.tw/BusSite/wSite/ct?xItem=4623&ctNode=253&mp=6@http://www.kcbfa.gov.tw/BusSite/wSite/ct?xItem=2951&ctNode=238&mp=6";
				list.add(route);
				// table
				JieBusTable table = new JieBusTable();
				table.route = route;
				table.goStopList = parseStopList(route, 0, routeObject.getJSONArrayList("goStops"));
				// The back-direction array is read under "backStop", while the go direction uses
				// "goStops".
				table.backStopList = parseStopList(route, 1, routeObject.getJSONArrayList("backStop"));
				tableMap.put(route.id, table);
			}
		} catch (Exception e) {
			JiePrint.print(e);
		}
		return list;
	}

	/**
	 * direction is 0 for the go list and 1 for the back list. The asset's x field is longitude and
	 * y is latitude.
	 */
	private static ArrayList<JieBusStop> parseStopList(JieBusRoute route, int direction, ArrayList<JieJSONObject> stopObjects) {
		ArrayList<JieBusStop> stopList = new ArrayList<JieBusStop>();
		for (JieJSONObject stopObject : stopObjects) {
			JieBusStop stop = new JieBusStop();
			stop.city = route.city;
			stop.id = stopObject.getString("stopId");
			stop.name = stopObject.getString("name");
			stop.lat = stopObject.getDouble("y");
			stop.lng = stopObject.getDouble("x");
			stop.direction = direction;
			stop.routeId = route.id;
			stopList.add(stop);
		}
		return stopList;
	}

	/**
	 * Calls onSuccess twice. The first call comes with the cached table, once the route list of
	 * route.city has been parsed. The second comes after live status arrives. A route missing
	 * from the asset fails.
	 */
	public void getTable(final JieBusRoute route, final JieResponse response) {
		getRouteList(route.city, new JieCallback() {
			@Override
			public void onComplete(Object object, JiePassObject passObject) {
				// Looked up inside the route-list callback because tableMap is only filled while
				// that list is parsed.
				JieBusTable table = tableMap.get(route.id);
				if (table == null) {
					response.onFailure("載入公車路線失敗");
					return;
				}
				response.onSuccess(table);
				getTableStatus(table, response);
			}
		});
	}

	/**
	 * Fetches status for this one route and reads the array stored under its id. Stops are updated
	 * in place and set back at the same index. The table is put back under the same key, so later
	 * reads from tableMap see the live status, and updateTime is stamped before the second
	 * onSuccess.
	 */
	private void getTableStatus(final JieBusTable table, final JieResponse response) {
		getTableStatusData(table.route.id, new JieResponse() {
			@Override
			public void onSuccess(Object object, JiePassObject passObject) {
				try {
					ArrayList<JieJSONObject> statusObjects = new JieJSONObject(object.toString()).getJSONArrayList(table.route.id);
					for (int index = 0; index < table.goStopList.size(); index++) {
						JieBusStop stop = table.goStopList.get(index);
						stop = updateTableStopStatus(table.route, stop, 0, statusObjects);
						table.goStopList.set(index, stop);
					}
					for (int index = 0; index < table.backStopList.size(); index++) {
						JieBusStop stop = table.backStopList.get(index);
						stop = updateTableStopStatus(table.route, stop, 1, statusObjects);
						table.backStopList.set(index, stop);
					}
					tableMap.put(table.route.id, table);
					table.updateTime = JieDateTools.getTodayString();
					response.onSuccess(table);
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

	private static void getTableStatusData(String routeIds, final JieResponse response) {
		// The host comes from the system property kinmen.host, with a fixed default. routeIds may
		// be a single id or a comma-separated list, and the body is passed on as a string.
		JieHttpClient.get("http://" + System.getProperty("kinmen.host", "163.29.110.218") + "/xmlbus3/getestimatetime.json?routeids=" + routeIds, new JieResponse() {
			@Override
			public void onSuccess(Object object, JiePassObject passObject) {
				response.onSuccess(object.toString());
			}

			@Override
			public void onFailure(String error, JiePassObject passObject) {
				JiePrint.print(error);
				response.onFailure("無法取得公車動態");
			}
		});
	}

	/**
	 * The first record with this direction and stop id wins. A numeric Value goes through
	 * getStatus. Otherwise comeTime is shown, and an empty comeTime becomes 未發車. With no match,
	 * the stop shows 未發車 and no plate number.
	 */
	private JieBusStop updateTableStopStatus(JieBusRoute route, JieBusStop stop, int direction, ArrayList<JieJSONObject> statusObjects) {
		// Reset first so a stop missing from this feed does not keep an earlier status or plate
		// number.
		stop.status = "未發車";
		stop.plateNumber = "";
		try {
			for (JieJSONObject statusObject : statusObjects) {
				// GoBack 1 is the outbound direction (0), anything else is the return direction (1)
				int goBackDirection = statusObject.getInt("GoBack");
				if (goBackDirection == 1) {
					goBackDirection = 0;
				} else {
					goBackDirection = 1;
				}
				if (direction == goBackDirection) {
					if (stop.id.equals(statusObject.getString("SID"))) {
						// A numeric Value such as 5 goes through getStatus and gives 5分. The plate
						// number is taken from the same record either way.
						if (JieObjectTools.isNumeric(statusObject.getString("Value"))) {
							int estimateTime = statusObject.getInt("Value");
							stop.status = getStatus(estimateTime);
						} else {
							stop.status = statusObject.getString("comeTime");
							if (stop.status.equals("")) {
								stop.status = "未發車";
							}
						}
						stop.plateNumber = statusObject.getString("comeCarid");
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
	 * Builds one request for all favourites: ids 7 and 3 become "7,3," with a trailing comma. Each
	 * favourite takes the first record that matches both its stop id and its direction. A
	 * favourite with no match keeps its previous stopStatus; it is not reset as table stops are.
	 */
	public static void getFavoriteStatus(final ArrayList<JieBusFavorite> favoriteList, final JieResponse response) {
		String routeIds = "";
		for (JieBusFavorite favorite : favoriteList) {
			routeIds += favorite.routeId + ",";
		}
		getTableStatusData(routeIds, new JieResponse() {
			@Override
			public void onSuccess(Object object, JiePassObject passObject) {
				JieJSONObject statusObject = new JieJSONObject(object.toString());
				for (int index = 0; index < favoriteList.size(); index++) {
					JieBusFavorite favorite = favoriteList.get(index);
					// The array is read under the id of the route that JieBusRouteDAO resolves for
					// the favourite, not directly under favorite.routeId.
					ArrayList<JieJSONObject> statusObjects = statusObject.getJSONArrayList(JieBusRouteDAO.getRouteByFavorite(favorite).id);
					for (JieJSONObject statusItem : statusObjects) {
						if (favorite.stopId.equals(statusItem.getString("SID"))) {
							int direction = statusItem.getInt("GoBack");
							if (direction == 1) {
								direction = 0;
							} else {
								direction = 1;
							}
							if (favorite.stopDirection == direction) {
								if (JieObjectTools.isNumeric(statusItem.getString("Value"))) {
									favorite.stopStatus = getStatus(statusItem.getInt("Value"));
								} else {
									favorite.stopStatus = statusItem.getString("comeTime");
									if (favorite.stopStatus.equals("")) {
										favorite.stopStatus = "未發車";
									}
								}
								break;
							}
						}
					}
					favoriteList.set(index, favorite);
				}
				response.onSuccess(favoriteList);
			}

			@Override
			public void onFailure(String error, JiePassObject passObject) {
				JiePrint.print(error);
				response.onFailure("無法取得公車動態");
			}
		});
	}

	/**
	 * Collects every cached route that has a stop with the same name in either direction, with no
	 * route listed twice, then fetches status for all of them in one request.
	 */
	public static void getPassList(final JieBusStop stop, final JieResponse response) {
		final ArrayList<JieBusPass> passList = new ArrayList<JieBusPass>();
		final ArrayList<JieBusRoute> passRouteList = new ArrayList<JieBusRoute>();
		Set<String> keys = tableMap.keySet();
		for (String key : keys) {
			JieBusTable table = tableMap.get(key);
			for (JieBusStop stopItem : table.goStopList) {
				if (stop.name.equals(stopItem.name)) {
					Object object = JieArrayListTools.getObjectByKey("id", table.route.id, passRouteList);
					if (object == null) {
						passRouteList.add(table.route);
					}
					break;
				}
			}
			for (JieBusStop stopItem : table.backStopList) {
				if (stop.name.equals(stopItem.name)) {
					Object object = JieArrayListTools.getObjectByKey("id", table.route.id, passRouteList);
					if (object == null) {
						passRouteList.add(table.route);
					}
					break;
				}
			}
		}
		String routeIds = "";
		for (JieBusRoute route : passRouteList) {
			routeIds += route.id + ",";
		}
		final ArrayList<JieBusPass> notStartStatusPassList = new ArrayList<JieBusPass>();
		final ArrayList<JieBusPass> noStatusPassList = new ArrayList<JieBusPass>();
		getTableStatusData(routeIds, new JieResponse() {

			@Override
			public void onSuccess(Object object, JiePassObject passObject) {
				JieJSONObject jsonObject = new JieJSONObject(object.toString());
				for (JieBusRoute route : passRouteList) {
					ArrayList<JieJSONObject> statusObjects = jsonObject.getJSONArrayList(route.id);
					for (JieJSONObject statusObject : statusObjects) {
						// Matching is by stop name, not id, and covers both directions, so one
						// route can yield two passes.
						if (stop.name.equals(statusObject.getString("StopName"))) {
							JieBusPass pass = new JieBusPass();
							pass.route = route;
							int goBack = statusObject.getInt("GoBack");
							if (goBack == 1) {
								pass.stopDirection = 0;
							} else {
								pass.stopDirection = 1;
							}
							if (JieObjectTools.isNumeric(statusObject.getString("Value"))) {
								int estimateTime = statusObject.getInt("Value");
								pass.stopStatus = getStatus(estimateTime);
							} else {
								pass.stopStatus = statusObject.getString("comeTime");
								if (pass.stopStatus.equals("")) {
									pass.stopStatus = "未發車";
								}
							}
							// Passes are ordered in three groups. Live estimates come first, then
							// statuses containing ':', then those containing 未 or 末, such as 未發車
							// or 末班駛離. For example 5分, 14:30 and 未發車 end up in that order.
							if (pass.stopStatus.contains(":")) {
								notStartStatusPassList.add(pass);
							} else {
								if (pass.stopStatus.contains("未") || pass.stopStatus.contains("末")) {
									noStatusPassList.add(pass);
								} else {
									passList.add(pass);
								}
							}
						}
					}
				}
				passList.addAll(notStartStatusPassList);
				passList.addAll(noStatusPassList);
				response.onSuccess(passList);
			}

			@Override
			public void onFailure(String error, JiePassObject passObject) {
				JiePrint.print(error);
				response.onFailure("無法取得路線資料");
			}
		});

	}

	/**
	 * Scans every cached stop in both directions and keeps those within 0.5, in whatever units
	 * getDistanceBetween returns. A name already kept is skipped, so the first stop reached for
	 * each name wins, in HashMap iteration order. distance is written onto every cached stop
	 * object scanned, including those not kept, and the result is then ordered by it.
	 */
	public static void getNearStopList(JieLocation location, JieResponse response) {
		ArrayList<JieBusStop> stopList = new ArrayList<JieBusStop>();
		Set<String> keys = tableMap.keySet();
		for (String key : keys) {
			JieBusTable table = tableMap.get(key);
			for (JieBusStop stop : table.goStopList) {
				stop.distance = JieLocationTools.getDistanceBetween(location.lat, location.lng, stop.lat, stop.lng);
				if (stop.distance <= 0.5) {
					Object object = JieArrayListTools.getObjectByKey("name", stop.name, stopList);
					if (object == null) {
						stopList.add(stop);
					}
				}
			}
			for (JieBusStop stop : table.backStopList) {
				stop.distance = JieLocationTools.getDistanceBetween(location.lat, location.lng, stop.lat, stop.lng);
				if (stop.distance <= 0.5) {
					Object object = JieArrayListTools.getObjectByKey("name", stop.name, stopList);
					if (object == null) {
						stopList.add(stop);
					}
				}
			}
		}
		response.onSuccess(JieArrayListTools.orderByKeyList("distance", stopList));
	}
}
