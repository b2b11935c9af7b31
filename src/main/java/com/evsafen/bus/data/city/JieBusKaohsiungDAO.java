/*
 * Wraps the Kaohsiung bus web service behind asynchronous calls that each build a URL, fetch it
 * with JieHttpClient and hand parsed value objects to a caller's JieResponse. Each public fetch
 * pairs with a private parser that turns the JSON text into routes, stops, a timetable or pass
 * lists, and parse errors are printed and yield whatever was built before the error. The route
 * list is cached in a static field shared by all callers, and favorites are stored on the server
 * under the device's Android ID, so adding or removing a favorite and later reading favorite
 * statuses all rely on that same ID. The service's direction codes 1 and 2 are mapped to the app's
 * 0 (outbound) and 1 (return) in every parser.
 */
package com.evsafen.bus.data.city;

import com.evsafen.bus.data.JieBusPassDAO;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;

public class JieBusKaohsiungDAO {
	/**
	 * Process-wide cache of parsed routes; an empty list means "not loaded yet", so a fetch that
	 * parsed nothing leaves it empty and the next call fetches again.
	 */
	private static ArrayList<JieBusRoute> routeList = new ArrayList<JieBusRoute>();
	
	
	/**
	 * 3 or less maps to "將進站"; any other number becomes minutes text, e.g. 5 gives "5分" and 0
	 * gives "將進站".
	 */
	private static String getStatus(int comeTime) {
		return comeTime<=3 ? "將進站" : comeTime+"分";
	}
	
	/**
	 * Answers from the cache when it holds routes; otherwise fetches, replaces the cache with the
	 * parsed list and returns that list.
	 */
	public static void getRouteList(final JieResponse response) {
		//接口
		String url = "https://ibus.tbkc.gov.tw/bus/NewAPI/RealRoute.ashx?type=GetRoute&Lang=Cht";
		
		//先判斷是否已存在系統中
		if(routeList.size()==0) {
			JieHttpClient.get(url, new JieResponse() {
				public void onSuccess(Object obj, JiePassObject passObject) {
					// Assigned before the callback so later calls skip the network, even if the
					// parse returned only part of the list.
					routeList = parseRouteList(obj.toString());
					response.onSuccess(routeList);
				}
				
				public void onFailure(String msg, JiePassObject passObject) {
					JiePrint.print(msg);
					response.onFailure("無法取得路線資料");
				}
			});
		} else {
			response.onSuccess(routeList);
		}
	}
	
	/**
	 * Maps each element of the top-level JSON array to one route tagged with city "Kaohsiung"; on
	 * an exception the routes added so far are returned.
	 */
	private static ArrayList<JieBusRoute> parseRouteList(String jsonStr) {
		ArrayList<JieBusRoute> routeList = new ArrayList<JieBusRoute>();
		
		try {
			JieJSONObject dataObj = new JieJSONObject(jsonStr);
			
			ArrayList<JieJSONObject> dataList = dataObj.getJSONArrayList();
			for(JieJSONObject item : dataList) {
				JieBusRoute route = new JieBusRoute();
				route.city = "Kaohsiung";
				route.id = item.getString("ID");
				route.name = item.getString("nameZh");
				route.departureStopName  = item.getString("departureZh");
				route.destinationStopName  = item.getString("destinationZh");
				route.desc  = item.getString("ddesc");
				route.mapURL  = item.getString("TimeTableUrl");
				
				routeList.add(route);
			}
		} catch (Exception e) {
			JiePrint.print(e);
		}
		
		return routeList;
	}
	
	
	/**
	 * 公車動態資料
	 */
	public void getTable(final JieBusRoute route ,final JieResponse response) {
		//接口
		String url = "http://ibus.tbkc.gov.tw/bus/NewAPI/GetEstimateTime_V2.ashx?routeid="+route.id+"&type=android&lang=Cht";
		
		// Unlike the other fetches this is an instance method, so callers need an instance; the
		// result gets the current date string as its update time after parsing.
		JieHttpClient.get(url, new JieResponse() {
			public void onSuccess(Object obj, JiePassObject passObject) {
				JieBusTable table = parseTable(route, obj.toString());
				table.updateTime = JieDateTools.getTodayString();
				response.onSuccess(table);
			}
			
			public void onFailure(String msg, JiePassObject passObject) {
				JiePrint.print(msg);
				response.onFailure("無法取得公車動態");
			}
		});
		
	}
	
	/**
	 * Fills the outbound and return stop lists of a table bound to the given route; on a parse
	 * error the table keeps the stops added up to that point.
	 */
	private JieBusTable parseTable(JieBusRoute route, String jsonStr) {
		JieBusTable table = new JieBusTable();
		table.route = route;
		
		try {
			JieJSONObject dataObj = new JieJSONObject(jsonStr);
			
			for(JieJSONObject directionObj : dataObj.getJSONArrayList()) {
				//取得這個站牌是去程(0)或返程(1)
				int direction = 0;
				// "goback" 1 gives direction 0 and 2 gives direction 1; any other value keeps the
				// default 0, so such stops land in the outbound list.
				int directionInt = directionObj.getInt("goback");
				if(directionInt==1) {
					direction = 0;
				} else if(directionInt==2) {
					direction = 1;
				}
				
				for(JieJSONObject stopObj : directionObj.getJSONArrayList("cometime")) {
					JieBusStop stop = new JieBusStop();
					stop.city = route.city;
					stop.id = stopObj.getString("stopid");
					stop.name = stopObj.getString("stopname");
					stop.lat = stopObj.getDouble("Lat");
					stop.lng = stopObj.getDouble("Lon");
					stop.direction = direction;
					stop.routeId = route.id;
					
					String comeTime = stopObj.getString("cometime");
					// A numeric arrival time is converted through getStatus, e.g. "12" becomes
					// "12分"; non-numeric text from the service is shown as given.
					if(JieObjectTools.isNumeric(comeTime)) {
						stop.status = getStatus(Integer.parseInt(comeTime));
					} else {
						stop.status = comeTime;
					}
					
					stop.plateNumber = stopObj.getString("carid");
					
					if(direction==0) {
						table.goStopList.add(stop);
					} else {
						table.backStopList.add(stop);
					}
				}
			}
		} catch (Exception e) {
			JiePrint.print(e);
		}
		
		return table;
	}
	
	
	
	/**
	 * 新增常用站牌
	 */
	public static void addFavorite(String routeId ,String stopId ,int direction) {
		editFavorite(0, routeId, stopId ,direction);
	}
	
	/**
	 * 移除常用站牌
	 */
	public static void removeFavorite(String routeId ,String stopId ,int direction) {
		editFavorite(1, routeId, stopId, direction);
	}
	
	private static void editFavorite(int type ,String routeId ,String stopId ,int direction) {
		// Direction 0 is sent as GoBack 1 and every other direction as 2, the reverse of the
		// mapping the parsers apply to responses.
		int goback = direction==0 ? 1:2;
		
		//接口
		String url = "http://ibus.tbkc.gov.tw/bus/newAPI/UpdateMyFavoritesInfo.ashx?Type="+type+"&DeviceID="+EvsaFenTools.getAndroidId()+"&RouteID="+routeId+"&StopID="+stopId+"&GoBack="+goback;
		
		// Fire-and-forget: the result is only printed and no caller is told whether the server
		// accepted the change.
		JieHttpClient.get(url, new JieResponse() {
			public void onSuccess(Object obj, JiePassObject passObject) {
				JiePrint.print("update favorite to server status = "+obj.toString());
			}
			
			public void onFailure(String msg, JiePassObject passObject) {
				JiePrint.print(msg);
			}
		});
	}
	
	/**
	 * 取得常用資料所有站的動態資料
	 */
	public static void getFavoriteStatus(final ArrayList<JieBusFavorite> favoriteList ,final JieResponse response) {
		//接口
		String url = "http://ibus.tbkc.gov.tw/bus/newAPI/GetMyFavoritesInfo.ashx?DeviceID="+EvsaFenTools.getAndroidId()+"&Lang=Cht";
		
		// Fetches all of this device's favorite records at once, then updates each entry of the
		// caller's list in place and returns that same list object.
		JieHttpClient.get(url, new JieResponse() {
			public void onSuccess(Object obj, JiePassObject passObject) {
				JieJSONObject jsonObj = new JieJSONObject(obj.toString());
				ArrayList<JieJSONObject> objList = jsonObj.getJSONArrayList();
				
				for(int i=0; i<favoriteList.size(); i++) {
					JieBusFavorite favorite = favoriteList.get(i);
					favorite = updateFavoriteStopStatus(favorite ,objList);
					
					favoriteList.set(i, favorite);
				}
				response.onSuccess(favoriteList);
			}
			
			public void onFailure(String msg, JiePassObject passObject) {
				JiePrint.print(msg);
				response.onFailure("無法取得公車動態");
			}
		});
	}
	
	/**
	 * Scans the server records for the first one whose direction and StopID both match the
	 * favorite, sets its status and returns immediately.
	 */
	private static JieBusFavorite updateFavoriteStopStatus(JieBusFavorite favorite ,ArrayList<JieJSONObject> objList) {
		try {
			for(JieJSONObject obj : objList) {
				//取得這個站牌是去程(0)或返程(1)
				int direction = 0;
				int directionInt = obj.getInt("GoBack");
				if(directionInt==1) {
					direction = 0;
				} else if(directionInt==2) {
					direction = 1;
				}
				
				if(favorite.stopDirection==direction && favorite.stopId.equals(obj.getString("StopID"))) {
					String comeTime = obj.getString("time");
					if(JieObjectTools.isNumeric(comeTime)) {
						favorite.stopStatus = getStatus(Integer.parseInt(comeTime));
					} else {
						favorite.stopStatus = comeTime;
					}
					return favorite;
				} else {
					// A non-matching record turns a still-loading status into the expired message;
					// a later match overwrites it. E.g. records [A, B] with B matching: at A the
					// status becomes the expired text, at B it becomes the arrival time. With no
					// match at all the expired text stays, and an empty record list leaves the
					// status unchanged.
					if(favorite.stopStatus.equals("載入中")) {
						favorite.stopStatus = "資料已過期\n請刪除重加";
					}
				}
			}
		} catch (Exception e) {
			JiePrint.print(e);
		}
		return favorite;
	}
	
	
	
	/**
	 * 取得經過路線
	 */
	public static void getPassList(final JieBusStop stop ,final JieResponse response) {
		//接口
		String url = "http://ibus.tbkc.gov.tw/bus/NewAPI/CrossRoute.ashx?stopid="+stop.id+"&lang=Cht";
		
		// The first character of the stop ID picks both the endpoint and, passed on to the parser,
		// the JSON layout to expect.
		final String checkAPI = stop.id.substring(0, 1);

		//站牌代碼以0開頭時改用另一個接口
		if(checkAPI.equals("0")) {
			url = "http://ibus.tbkc.gov.tw/bus/newAPI/NearByGroupDetail.ashx?type=bus&id="+stop.id+"&lang=Cht";
		}
				
		
		JieHttpClient.get(url, new JieResponse() {
			public void onSuccess(Object obj, JiePassObject passObject) {
				ArrayList<JieBusPass> passList = parsePassList(checkAPI ,obj.toString());
				
				response.onSuccess(passList);
			}
			
			public void onFailure(String msg, JiePassObject passObject) {
				JiePrint.print(msg);
				response.onFailure("無法取得路線資料");
			}
		});
	}
	
	/**
	 * The two layouts differ: the "0" layout has one route per element with keys PathId, GoBack
	 * and Time, while the other nests routes in each element's "Info" array with keys Pathid and
	 * Goback.
	 */
	private static ArrayList<JieBusPass> parsePassList(String checkAPI ,String jsonStr) {
		ArrayList<JieBusPass> passList = new ArrayList<JieBusPass>();
		
		try {
			JieJSONObject dataObj = new JieJSONObject(jsonStr);
			ArrayList<JieJSONObject> dataList = dataObj.getJSONArrayList();
			
			for(JieJSONObject item : dataList) {
				if(checkAPI.equals("0")) {
					JieBusPass pass = new JieBusPass();
					// Reuses the cached route object when the ID is known; otherwise a minimal
					// route is built from the fields in the record.
					pass.route = JieBusRouteDAO.getRouteById(item.getString("PathId"));
					
					if(pass.route==null) {
						pass.route = new JieBusRoute();
						pass.route.city = "Kaohsiung";
						pass.route.id = item.getString("PathId");
						pass.route.name = item.getString("PathName");
						pass.route.desc = item.getString("Desc");
						pass.route.departureStopName = item.getString("Dept");
						pass.route.destinationStopName = item.getString("Dest");
					}
					
					int direction = 0;
					int directionInt = item.getInt("GoBack");
					if(directionInt==1) {
						direction = 0;
					} else if(directionInt==2) {
						direction = 1;
					}
					pass.stopDirection = direction;
					
					// Only the "0" layout converts numeric times through getStatus; the other
					// layout stores "Time" exactly as received.
					String comeTime = item.getString("Time");
					if(JieObjectTools.isNumeric(comeTime)) {
						pass.stopStatus = getStatus(Integer.parseInt(comeTime));
					} else {
						pass.stopStatus = comeTime;
					}
					
					passList.add(pass);
				} else {
					for(JieJSONObject busObj : item.getJSONArrayList("Info")) {
						JieBusPass pass = new JieBusPass();
						pass.route = JieBusRouteDAO.getRouteById(busObj.getString("Pathid"));
						if(pass.route==null) {
							pass.route = new JieBusRoute();
							pass.route.city = "Kaohsiung";
							pass.route.id = busObj.getString("Pathid");
							pass.route.name = busObj.getString("PathName");
							pass.route.desc = busObj.getString("Desc");
							pass.route.departureStopName = busObj.getString("Dept");
							pass.route.destinationStopName = busObj.getString("Dest");
						}
						
						int direction = 0;
						int directionInt = busObj.getInt("Goback");
						if(directionInt==1) {
							direction = 0;
						} else if(directionInt==2) {
							direction = 1;
						}
						pass.stopDirection = direction;
						
						pass.stopStatus = busObj.getString("Time");
						
						passList.add(pass);
					}
				}
			}
			
			//對公車進行排序
			passList = JieBusPassDAO.orderPassList(passList);
		} catch (Exception e) {
			JiePrint.print(e);
		}
		
		return passList;
	}

	
	
	/**
	 * 取得附近站排
	 */
	public static void getNearStopList(JieLocation loc ,final JieResponse response) {
		//接口
		String url = "http://ibus.tbkc.gov.tw/bus/NewAPI/NearByGroup_N.ashx?type=android&lon="+loc.lng+"&lat="+loc.lat+"&searchtype=bus&lang=Cht&range=800";
		
		JieHttpClient.get(url, new JieResponse() {
			public void onSuccess(Object obj, JiePassObject passObject) {
				ArrayList<JieBusStop> stopList = parseNearStopList(obj.toString());
				response.onSuccess(stopList);
			}
			
			public void onFailure(String msg, JiePassObject passObject) {
				JiePrint.print(msg);
				response.onFailure("無法取得附近站牌資料");
			}
		});
	}
	
	/**
	 * Builds one stop per array element, tagged with city "Kaohsiung" and left without direction
	 * or route ID.
	 */
	private static ArrayList<JieBusStop> parseNearStopList(String jsonStr) {
		ArrayList<JieBusStop> stopList = new ArrayList<JieBusStop>();
		
		try {
			JieJSONObject dataObj = new JieJSONObject(jsonStr);
			ArrayList<JieJSONObject> dataList = dataObj.getJSONArrayList();
			
			for(JieJSONObject item : dataList) {
				JieBusStop stop = new JieBusStop();
				stop.city = "Kaohsiung";
				stop.id = item.getString("Id");
				stop.name = item.getString("Name");
				stop.lat = item.getDouble("Lat");
				stop.lng = item.getDouble("Lon");
				
				// Distance is measured to the shared JieLocationTools.userLocation, not to the loc
				// used for the query, so the two can differ if they are not the same point.
				stop.distance = JieLocationTools.getDistanceBetween(stop.lat ,stop.lng ,JieLocationTools.userLocation.lat ,JieLocationTools.userLocation.lng);
				
				stopList.add(stop);
			}
		} catch(Exception e) {
			// Only the exception's message is printed here; the stops parsed before the failure
			// are still returned.
			JiePrint.print(e.getMessage());
		}
		
		return stopList;
	}
}
