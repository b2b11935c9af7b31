/*
 * Gives the app Tainan bus data: the route list, a route's stops with live status, the routes
 * passing a stop, favourite-stop status and nearby stops. The static route list is cached, and the
 * stop text that getNearStopList searches is loaded by getRouteList. Each network method fetches
 * JSON from the city bus service with a browser-like User-Agent header and parses it into value
 * objects. When a request fails, the shared backupMode flag is set and that call, and every later
 * one, goes to JieBusTainanBackupDAO.
 */
package com.evsafen.bus.data.city;

import com.evsafen.bus.data.JieBusCityDAO;
import com.evsafen.bus.data.JieBusPassDAO;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.activity.JieUIActivity;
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
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class JieBusTainanDAO {
	
	/**
	 * Cached result of the first parse that produced routes; getRouteList only fetches again while
	 * it is empty.
	 */
	private static ArrayList<JieBusRoute> routeList = new ArrayList<JieBusRoute>();
	
	/**
	 * Shared by all methods; once true, later calls skip the primary service. Nothing in this
	 * class sets it back to false.
	 */
	public static boolean backupMode = false;
	
	/**
	 * Raw stop JSON text loaded from assets by getRouteList; getNearStopList searches it as plain
	 * text.
	 */
	public static String stopSourceData = "";
	
	/**
	 * 	狀態
	 * @param status
	 * @return status
	 */
	private static String getStatus(int status){
		
		// 進站中
		if(status == 0){
			// Turns a numeric TimeId into display text for parseTable, updateFavoriteStopStatus
			// and parsePassList; callers only pass strings that JieObjectTools.isNumeric accepted.
			return "進站中";
		}
		// 將到站
		else if(status == 1 ||
				status == 2 ||
				status == 3){
			return "將到站";
		}
		// 現在顯示分
		else if(status >= 4){
			// Any value of 4 or more is shown as minutes, so 12 gives "12分".
			return status + "分";
		}
		// 交管不停
		else if(status == -2){
			return "交管不停";
		}
		// 未發車
		else if(status == -1){
			return "未發車";
		}
		else if(status == -3){
			return "末班駛離";
		}
		else if(status == -4){
			return "未營運";
		}
		else if(status == -6){
			return "請查看\n時刻表";
		}
		else{
			// Negative codes not listed above, such as -5, land here and also read as minutes,
			// giving "-5分".
			return status + "分";
		}
	}
	
	/**
	 * 	取得路線列表
	 * @param response
	 */
	public static void getRouteList(final JieResponse response){
		
		// An empty list means nothing has been cached yet, or the last attempt failed or fell back
		// to the backup, so the loader and the request run again.
		if(routeList.size() == 0){
			new JieLoader(){

				@Override
				public void load() {
					// Reloaded on each uncached call, so stopSourceData is filled before
					// getNearStopList can find any stops.
					stopSourceData = JieIOTools.readAssets("Tainan/BusStopTainan.json");
				}

				@Override
				public void complete() {
					
					// Runs after load(), so the route request starts only once the asset text is
					// in place.
					String url = "https://2384.tainan.gov.tw/NewTNBusAPI_V2/API/PathListV2.ashx";
					JiePrint.print(url);
					
					HashMap<String, String> header = new HashMap<String, String>();
					header.put("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/77.0.3865.90 Safari/537.36");
					
					JieHttpClient.get(url, header, new JieResponse(){
						
						@Override
						public void onSuccess(Object content, JiePassObject extra){
							// 將資料放進 arrayList
							routeList = parseRouteList(content.toString());
							// A reply that gives no routes is a failure, so the backup is used.
							if(routeList.size() == 0){
								onFailure("無法解析路線資料", extra);
								return;
							}
							// 回傳至最上層,以供顯示
							response.onSuccess(routeList);
						}
						
						@Override
						public void onFailure(String message, JiePassObject extra){
							
							JiePrint.print(message);
							JiePrint.print("無法取得路線資料，使用備用站。");
							
							// The backup's routes are handed straight to the caller and not stored
							// in routeList.
							backupMode = true;
							JieBusTainanBackupDAO.getRouteList(response);
							
						}
						
					}, "utf-8", "url", 3000);
				}
				
			};
		}
		else {
			response.onSuccess(routeList);
		}
		
	}
	
	/**
	 * 	路線
	 * @param content
	 */
	private static ArrayList<JieBusRoute> parseRouteList(String content){
		
		// If parsing throws partway through, no routes are returned.
		ArrayList<JieBusRoute> list = new ArrayList<JieBusRoute>();
		
		try {
			JieJSONObject jsonObject = new JieJSONObject(content);
			// The reply is expected to be a top-level JSON array, with one object per route.
			ArrayList<JieJSONObject> routes = jsonObject.getJSONArrayList();
			
			for(JieJSONObject route : routes){
				
				JieBusRoute routeVo = new JieBusRoute();
				
				routeVo.city = "Tainan";
				routeVo.id = route.getString("id");
				routeVo.name = route.getString("name");
				routeVo.departureStopName = route.getString("Dept");
				routeVo.destinationStopName = route.getString("Dest");
				// A route with Dept "A" and Dest "B" gets the description "A → B".
				routeVo.desc = routeVo.departureStopName + " → " + routeVo.destinationStopName;
				routeVo.mapURL = "http://www.2384.com.tw/ebus/pathInfo.jsp?pathId=" + routeVo.id;
				
				// 將路線加入路線清單
				list.add(routeVo);
			}
			
		}
		catch(Exception ex){
			JiePrint.print(ex);
			list.clear();
		}
		
		return list;
	}
	
	/**
	 * 	取得公車表
	 * @param route
	 */
	public void getTable(final JieBusRoute route, final JieResponse response){
		
		// Instance method, unlike its static siblings, because the backup's getTable is also
		// called on an instance.
		if(backupMode == false){
			
			String url = "https://2384.tainan.gov.tw/NewTNBusAPI_V2/API/GoAndBackWithTimeV2.ashx?id=" + route.id + "&Lang=cht";
			JiePrint.print(url);
			
			HashMap<String, String> header = new HashMap<String, String>();
			header.put("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/77.0.3865.90 Safari/537.36");
			
			JieHttpClient.get(url, header, new JieResponse(){
				
				@Override
				public void onSuccess(Object content, JiePassObject extra){
					// 將資料放進 arrayList
					JieBusTable table = parseTable(route, content.toString());
					
					// 更新時間
					table.updateTime = JieDateTools.getTodayString();
					
					response.onSuccess(table);
				}

				@Override
				public void onFailure(String message, JiePassObject extra){
					
					JiePrint.print(message);
					JiePrint.print("無法取得公車動態，使用備用站。");
					
					backupMode = true;
					JieBusTainanBackupDAO backupDAO = new JieBusTainanBackupDAO();
					backupDAO.getTable(route, response);
				}
				
			}, "utf-8", "url", 3000);
			
		}
		else {
			JiePrint.print("使用備用站。");
			JieBusTainanBackupDAO backupDAO = new JieBusTainanBackupDAO();
			backupDAO.getTable(route, response);
		}
		
	}
	
	private JieBusTable parseTable(JieBusRoute route, String content){
		
		// Returned even if parsing throws partway, holding whatever stops were added before the
		// error.
		JieBusTable table = new JieBusTable();
		
		table.route = route;
		
		try {
			JieJSONObject jsonObject = new JieJSONObject(content);
			ArrayList<JieJSONObject> arrayList = jsonObject.getJSONArrayList();
			
			for(JieJSONObject object : arrayList){
				
				int direction = object.getInt("GoBack"); // 去回程(0:去程;1:回程)
				
				// 公車站
				JieBusStop stop = new JieBusStop();
				stop.city = route.city;
				stop.id = object.getString("LocationId");
				stop.name = object.getString("StopName");
				stop.lat = object.getDouble("Lat");
				stop.lng = object.getDouble("Lon");
				// Only 0 counts as outbound; any other GoBack value puts the stop in backStopList.
				stop.direction = direction; // 去回程(0:去程;1:回程)
				stop.routeId = route.id;
				
				// 去程
				if(direction == 0){
					// 加入清單
					table.goStopList.add(stop);
				}
				// 回程
				else {
					// 加入清單
					table.backStopList.add(stop);
				}
				
				// Status and plate are set after the stop was added to its list; this still works
				// because the list holds the same object.
				String timeId = object.getString("TimeId"); // 動態狀態
				if(JieObjectTools.isNumeric(timeId) == true){
					// 狀態
					stop.status = getStatus(Integer.parseInt(timeId));
				}
				else {
					// 狀態
					stop.status = timeId;
				}
				stop.plateNumber = object.getString("CarId"); // 車牌號碼
			}
			
		} catch (Exception ex) {
			// Unlike parseRouteList, the partial result is kept rather than cleared.
			JiePrint.print(ex.getMessage());
		}
		
		return table;
	}
	
	/**
	 * 	更新站牌動態狀態
	 * @param favoriteList
	 * @param response
	 */
	public static void getFavoriteStatus(final ArrayList<JieBusFavorite> favoriteList, final JieResponse response){
		
		if(backupMode == false){
			
			// One request goes out per favourite, looked up by that favourite's stop name. Each
			// successful reply updates every favourite in the list and calls response, so response
			// can fire once per favourite.
			for(final JieBusFavorite favorite : favoriteList){
				
				String url = "https://2384.tainan.gov.tw/NewTNBusAPI_V2/API/CrossRoutesV2.ashx?Type=1&stopnamecht=" + favorite.stopName;
				JiePrint.print(url);
				
				HashMap<String, String> header = new HashMap<String, String>();
				header.put("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/77.0.3865.90 Safari/537.36");
				
				JieHttpClient.get(url, header, new JieResponse(){
					
					@Override
					public void onSuccess(Object content, JiePassObject extra){
						
						JieJSONObject jsonObject = new JieJSONObject(content.toString());
						ArrayList<JieJSONObject> arrayList = jsonObject.getJSONArrayList();
						
						for(int i=0; i<favoriteList.size(); i++){
							JieBusFavorite f = favoriteList.get(i);
							// Favourites with no matching entry keep their previous stopStatus.
							f = updateFavoriteStopStatus(f, arrayList);
							favoriteList.set(i, f);
						}
						
						response.onSuccess(favoriteList);
					}

					@Override
					public void onFailure(String message, JiePassObject extra){
						
						JiePrint.print(message);
						JiePrint.print("無法取得公車動態，使用備用站。");
						
						// The first failing request switches to the backup, but requests already
						// sent still run their own callbacks.
						backupMode = true;
						JieBusTainanBackupDAO.getFavoriteStatus(favoriteList, response);
					}
					
				}, "utf-8", "url", 3000);
			}
		}
		else {
			JiePrint.print("使用備用站。");
			JieBusTainanBackupDAO.getFavoriteStatus(favoriteList, response);
		}
		
	}
	
	/**
	 * 	更新收藏站的狀態
	 * @param favorite
	 * @param arrayList
	 * @return
	 */
	private static JieBusFavorite updateFavoriteStopStatus(JieBusFavorite favorite, ArrayList<JieJSONObject> arrayList){
		
		try {
			for(int i=0; i<arrayList.size(); i++){
				
				// Each group's "info" array lists route entries; an entry applies only when
				// direction, route ID and stop name all match the favourite.
				ArrayList<JieJSONObject> routes = arrayList.get(i).getJSONArrayList("info");
				
				for(JieJSONObject route : routes){
					
					// 去回程(0:去程;1:回程)
					if(favorite.stopDirection != route.getInt("GoBack")){
						continue;
					}
					
					// 路線編號
					if(favorite.routeId.equals(route.getString("RouteID")) == false){
						continue;
					}
					
					// 站牌名稱
					if(favorite.stopName.equals(route.getString("StopName")) == false){
						continue;
					}
					
					String timeId = route.getString("TimeId"); // 動態狀態
					if(JieObjectTools.isNumeric(timeId) == true){
						// 狀態
						favorite.stopStatus = getStatus(Integer.parseInt(timeId));
					}
					else {
						// 狀態
						favorite.stopStatus = timeId;
					}
					
					// Leaves only the inner loop, so a match in a later group overwrites the
					// status set by an earlier one.
					break;
				}
			}
		}
		catch(Exception ex){
			JiePrint.print(ex);
		}
		
		// The same object is returned; an exception leaves any status already set in place.
		return favorite;
	}
	
	/**
	 * 	取得經過列表
	 * @param stop 公車站
	 * @param response
	 */
	public static void getPassList(final JieBusStop stop, final JieResponse response){
		
		if(backupMode == false){
			
			// Uses the same crossing-routes query as getFavoriteStatus, keyed by the stop's name.
			String url = "https://2384.tainan.gov.tw/NewTNBusAPI_V2/API/CrossRoutesV2.ashx?Type=1&stopnamecht=" + stop.name;
			JiePrint.print(url);
			
			HashMap<String, String> header = new HashMap<String, String>();
			header.put("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/77.0.3865.90 Safari/537.36");
			
			JieHttpClient.get(url, header, new JieResponse(){
				
				@Override
				public void onSuccess(Object content, JiePassObject extra){
					// 將資料放進 arrayList
					ArrayList<JieBusPass> list = parsePassList(content.toString());
					// 回傳至最上層,以供顯示
					response.onSuccess(list);
				}

				@Override
				public void onFailure(String message, JiePassObject extra){
					
					JiePrint.print(message);
					JiePrint.print("無法取得路線資料，使用備用站。");
					
					backupMode = true;
					JieBusTainanBackupDAO.getPassList(stop, response);
				}
				
			}, "utf-8", "url", 3000);
			
		}
		else {
			JiePrint.print("使用備用站。");
			JieBusTainanBackupDAO.getPassList(stop, response);
		}
		
	}
	
	/**
	 * 	解析經過列表
	 * @param content
	 * @return
	 */
	private static ArrayList<JieBusPass> parsePassList(String content){
		
		ArrayList<JieBusPass> list = new ArrayList<JieBusPass>();
		
		try {
			
			JieJSONObject jsonObject = new JieJSONObject(content);
			ArrayList<JieJSONObject> arrayList = jsonObject.getJSONArrayList();
			
			for(int i=0; i<arrayList.size(); i++){
				
				JieJSONObject group = arrayList.get(i);
				// Every route entry in every group becomes one JieBusPass.
				ArrayList<JieJSONObject> routes = group.getJSONArrayList("info");
				
				for(JieJSONObject route : routes){
					
					JieBusPass pass = new JieBusPass();
					
					// 路線編號:route id
					pass.route = JieBusRouteDAO.getRouteById(route.getString("RouteID"));
					
					// Routes unknown to JieBusRouteDAO are still added, with a null route and no
					// direction or status.
					if(pass.route == null){
						// 添加
						list.add(pass);
						continue;
					}
					
					// 站別
					pass.stopDirection = route.getInt("GoBack"); 
					
					String timeId = route.getString("TimeId"); // 動態狀態
					if(JieObjectTools.isNumeric(timeId) == true){
						// 狀態
						pass.stopStatus = getStatus(Integer.parseInt(timeId));
					}
					else {
						// 狀態
						pass.stopStatus = timeId;
					}
					
					// 添加
					list.add(pass);
				}
			}
			
			// 結果整理
			list = JieBusPassDAO.orderPassList(list);
			
		}
		catch(Exception ex){
			JiePrint.print(ex);
		}
		
		// Ordering by JieBusPassDAO.orderPassList happens last in the try block, so on an
		// exception the list built so far is returned unordered.
		return list;
	}
	
	/**
	 * 	取得附近站
	 * @param location 目前的位置
	 * @param response
	 */
	public static void getNearStopList(final JieLocation location, final JieResponse response){
		
		// All the scanning runs inside the Runnable posted to the current activity's UI thread,
		// and response is called from there.
		JieUIActivity.currentActivity.runOnUiThread(new Runnable(){
			
			@Override
			public void run(){
				
				ArrayList<JieBusStop> list = new ArrayList<JieBusStop>();
				
				// Relies on getRouteList having loaded the stop text; until then there are no stop
				// chunks to match.
				String json = stopSourceData;
				
				// 以經緯度前兩位小數粗略篩選
				String latitudeKey = String.format(Locale.US, "%.2f", location.lat);
				// Rounds to two decimals and adds one neighbour on each side; a latitude of
				// 22.9934 gives the keys "22.99", "23.00" and "22.98".
				String latitudeTop = String.format(Locale.US, "%.2f", Double.parseDouble(latitudeKey) + 0.01);
				String latitudeBottom = String.format(Locale.US, "%.2f", Double.parseDouble(latitudeKey) - 0.01);
				
				String longitudeKey = String.format(Locale.US, "%.2f", location.lng);
				String longitudeTop = String.format(Locale.US, "%.2f", Double.parseDouble(longitudeKey) + 0.01);
				String longitudeBottom = String.format(Locale.US, "%.2f", Double.parseDouble(longitudeKey) - 0.01);
				
				// JSON 字串切割
				String regex = "\"StopID\":";
				// Each chunk after the first holds the fields of one stop that follow its StopID
				// key.
				String[] split = json.split(regex);
				for(String c : split){
					
					// A quick text check: the chunk must contain one of the three latitude strings
					// anywhere and one of the three longitude strings. A full match is still
					// needed from the distance test below.
					if(c.contains(latitudeKey) == false &&
							c.contains(latitudeTop) == false &&
							c.contains(latitudeBottom) == false){
						continue;
					}
					
					if(c.contains(longitudeKey) == false &&
							c.contains(longitudeTop) == false &&
							c.contains(longitudeBottom) == false){
						continue;
					}
					
					// Reads the number between the position key and the next comma; the longitude
					// also has line breaks removed, since it may end a record.
					double lat = Double.parseDouble(JieStringTools.substringAfterFromTo(c, "\"PositionLat\":", ","));
					double lng = Double.parseDouble(JieStringTools.removeAllNextLine(JieStringTools.substringAfterFromTo(c, "\"PositionLon\":", ",")));
					
					double distance = JieLocationTools.getDistanceBetween(location.lat, location.lng, lat, lng);
					// Keeps only stops within 1.0 in the unit JieLocationTools.getDistanceBetween
					// returns.
					if(distance > 1.0){
						continue;
					}
					
					String name = JieStringTools.substringAfterFromTo(c, "\"Zh_tw\":\"", "\"");
					
					// 名稱為空或已經存在，則跳過
					if(JieStringTools.isEmpty(name) == true ||
							JieArrayListTools.getObjectByKey("name", name, list) != null){
						// Stops sharing a name are kept only once, at the first one found in file
						// order, not the closest.
						continue;
					}
					
					// 站
					JieBusStop stop = new JieBusStop();
					// The city comes from JieBusCityDAO.currentCity, not a fixed value; the list
					// is then sorted by distance before response gets it.
					stop.city = JieBusCityDAO.currentCity;
					stop.name = name;
					stop.lat = lat;
					stop.lng = lng;
					stop.distance = distance;
					
					// 添加
					list.add(stop);
				}
				
				// 整理
				list = JieArrayListTools.orderByKeyList("distance", list, true);
				// 完成
				response.onSuccess(list);
			}
			
		});
	}
}
