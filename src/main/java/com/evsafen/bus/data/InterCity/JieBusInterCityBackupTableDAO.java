/*
 * Builds an intercity bus route table in stages and keeps refreshing the caller through one
 * JieResponse. getTable first loads stop source data for InterCity, the current city and, where
 * listed, its county, and then parses the stops for both directions. Next it queries the PTX
 * EstimatedTimeOfArrival service for live arrival rows and writes a status into each stop. Last,
 * it fills the first stop's status from a preloaded schedule. The static currentCity records which
 * source data set gave the stops and the live query reads it, so stops must be parsed before
 * getTableStatus runs. The same table object goes to onSuccess after each stage.
 */
package com.evsafen.bus.data.InterCity;

import com.evsafen.bus.data.JieBusCityDAO;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieConnectPTXTools;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;

import java.util.ArrayList;

public class JieBusInterCityBackupTableDAO {

    /**
     * Key of the stop source data set that last gave a non-empty stop list. It is shared by all
     * instances and read by getTableStatus to pick the live-data endpoint, and it keeps its old
     * value when no set yields stops.
     */
    private static String currentCity = "InterCity";
    
    public JieBusInterCityBackupTableDAO() {}
    
    /**
     * Calls the caller's onSuccess up to three times with the same table: after stops are parsed,
     * after live statuses are set, and after the schedule pass. A failed live query calls
     * onFailure after the first success has already been sent.
     */
    public void getTable(final JieBusRoute route, final JieResponse response) {
        getTableByRoute(route, new JieResponse() {
            
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                
                final JieBusTable table = (JieBusTable) object;
                response.onSuccess(table);
                
                // Runs only once stops exist, because the live update walks goStopList and
                // backStopList and uses the currentCity chosen while parsing.
                getTableStatus(table, response);
                
            }
            
            @Override
            public void onFailure(String error, JiePassObject passObject) {
                
                // The error is printed and then passed to the caller unchanged.
                JiePrint.print(error);
                
                response.onFailure(error);
                
            }
            
        });
        
    }
    
    /**
     * Has no failure path: once source data loading completes, onSuccess is called, possibly with
     * empty stop lists when no data set holds the route.
     */
    public void getTableByRoute(final JieBusRoute route, final JieResponse response) {
        
        final JieBusTable table = new JieBusTable();
        table.route = route;
        
        getStopSourceData(new JieCallback() {
            
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                
                // 取得去(正)程站牌
                
                table.goStopList = getTableStopList(route, 0);
                
                // Names are filled only when both are empty; for example, go stops A, B, C give
                // departure A and destination C.
                if (table.route.departureStopName.equals("") && table.route.destinationStopName.equals("") && table.goStopList.size() > 0) {
                    table.route.departureStopName = table.goStopList.get(0).name;
                    table.route.destinationStopName = table.goStopList.get(table.goStopList.size() - 1).name;
                }
                
                // 取得回(返)程站牌
                
                table.backStopList = getTableStopList(route, 1);
                
                // If the go list was empty, the departure is taken from the last back stop and the
                // destination stays empty.
                if (table.route.departureStopName.equals("") && table.backStopList.size() > 0) {
                    table.route.departureStopName = table.backStopList.get(table.backStopList.size() - 1).name;
                }
                
                // 更新站牌路線資訊
                
                table.route.info = JieBusInterCityTableDAO.getTableRouteInfo(table);
                
                // 更新站牌時間
                
                table.updateTime = JieDateTools.getTodayString();
                
                response.onSuccess(table);
                
            }
            
        });
        
    }
    
    /**
     * Tries source data sets in a fixed order: InterCity, then the current city, then that city
     * with "County" appended. It stops at the first set that yields stops and records that key in
     * currentCity. The city sets are only tried when the InterCity set is present in the map;
     * otherwise an empty list is returned.
     */
    public ArrayList<JieBusStop> getTableStopList(JieBusRoute route, int direction) {
        
        ArrayList<JieBusStop> stopList = new ArrayList<>();
        
        if (JieBusInterCityStopDAO.stopSourceDataMap.containsKey("InterCity")) {
            
            stopList = parseTableStopList(route, direction, JieBusInterCityStopDAO.stopSourceDataMap.get("InterCity"));
            
            if (stopList.size() > 0) {
                
                currentCity = "InterCity";
                
            } else if (JieBusInterCityStopDAO.stopSourceDataMap.containsKey(JieBusCityDAO.currentCity)) {
                
                stopList = parseTableStopList(route, direction, JieBusInterCityStopDAO.stopSourceDataMap.get(JieBusCityDAO.currentCity));
                
                if (stopList.size() > 0) {
                    
                    currentCity = JieBusCityDAO.currentCity;
                    
                } else {
                    
                    // This key matches the one getStopSourceData loads for cities in
                    // cityWithCountyArray.
                    String countyCity = JieBusCityDAO.currentCity + "County";
                    
                    if (JieBusInterCityStopDAO.stopSourceDataMap.containsKey(countyCity)) {
                        
                        stopList = parseTableStopList(route, direction, JieBusInterCityStopDAO.stopSourceDataMap.get(countyCity));
                        
                        if (stopList.size() > 0) {
                            
                            currentCity = countyCity;
                            
                        }
                        
                    }
                    
                }
                
            }
            
        }
        
        return stopList;
        
    }
    
    // 回傳：指定路線拆分順逆向後，指定方向之所有站牌資訊
    // direction = 0：去(正)程。
    // direction = 1：回(返)程。
    private static ArrayList<JieBusStop> parseTableStopList(JieBusRoute route, int direction, String stopSourceData) {
        
        ArrayList<JieBusStop> stopList = new ArrayList<>();
        
        try {
            
            // Maps direction 0 to suffix 1 and direction 1 to suffix 2; any other direction leaves
            // 0. For route id X, the go sub-route is X1 and the back sub-route is X2.
            int directionId = 0;
            
            if (direction == 0) {
                directionId = 1;
            } else if (direction == 1) {
                directionId = 2;
            }
            
            String routeId = route.id + directionId;
            
            // Matching the closing quote as well keeps X1 from matching a sub-route such as X10.
            if (stopSourceData.contains("\"SubRouteID\":\"" + routeId + "\"")) {
                
                // Cuts the raw text from this sub-route's id up to its UpdateTime field and keeps
                // what follows "Stops":. It then trims after the last ] so the result parses as
                // one JSON array of stops.
                String content = JieStringTools.substringFromTo(stopSourceData, "\"SubRouteID\":\"" + routeId + "\"", "UpdateTime");
                content = JieStringTools.substringAfterFrom(content, "\"Stops\":");
                content = content.substring(0, content.lastIndexOf("]")) + "]";
                
                for (JieJSONObject stopObject: new JieJSONObject(content).getJSONArrayList()) {
                    
                    JieBusStop stop = new JieBusStop();
                    
                    // Each stop takes its city from the route rather than from the data set it was
                    // found in.
                    stop.city = route.city;
                    stop.id = stopObject.getString("StopID");
                    stop.name = stopObject.getObject("StopName").getString("Zh_tw");
                    stop.lat = stopObject.getObject("StopPosition").getDouble("PositionLat");
                    stop.lng = stopObject.getObject("StopPosition").getDouble("PositionLon");
                    stop.direction = direction;
                    stop.routeId = route.id;
                    
                    // Drops repeated StopIDs and keeps the first occurrence in source order.
                    if (JieArrayListTools.getObjectByKey("id", stop.id, stopList) == null) {
                        stopList.add(stop);
                    }
                    
                }
                
            }
            
        } catch (Exception e) {
            // A parse error is printed and the stops read so far are returned, so the list may be
            // partial or empty.
            JiePrint.print(e);
        }
        
        return stopList;
        
    }
    
    /**
     * Loads the InterCity set first. It then loads the current city's set unless the current city
     * is InterCity, and then the county set only for cities in cityWithCountyArray. callback fires
     * once, after the last load, and the order mirrors the lookup order in getTableStopList.
     */
    private void getStopSourceData(final JieCallback callback) {
        
        JieBusInterCityStopDAO.getStopSourceData("InterCity", new JieCallback() {
            
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                
                if (JieBusCityDAO.currentCity.equals("InterCity")) {
                    callback.onComplete();
                } else {
                    
                    JieBusInterCityStopDAO.getStopSourceData(JieBusCityDAO.currentCity, new JieCallback() {
                        
                        @Override
                        public void onComplete(Object object, JiePassObject passObject) {
                            
                            if (!JieArrayListTools.arrayToList(JieBusCityDAO.cityWithCountyArray).contains(JieBusCityDAO.currentCity)){
                                
                                callback.onComplete();
                                
                            } else {
                            
                                JieBusInterCityStopDAO.getStopSourceData(JieBusCityDAO.currentCity + "County", new JieCallback() {
                                    
                                    @Override
                                    public void onComplete(Object object, JiePassObject passObject) {
                                        
                                        callback.onComplete();
                                        
                                    }
                                    
                                });
                            
                            }
                            
                        }
                        
                    });
                    
                }
                
            }
            
        });
        
    }
    
    // 更新站牌動態：公車即時動態
    public void getTableStatus(final JieBusTable table, final JieResponse response) {
        
        String baseURL = "https://ptx.transportdata.tw/MOTC/v2/Bus/EstimatedTimeOfArrival/";
        
        // City data sets use a City/<name> path, while the InterCity set has no type segment.
        String type = "City/";
        String city = currentCity;
        
        if (currentCity.equals("InterCity")) {
            type = "";
            city = "InterCity";
        }
        
        String select = "$select=PlateNumb,RouteName,RouteID,SubRouteID,StopID,StopName,Direction,StopSequence,StopStatus,EstimateTime,NextBusTime";
        // The RouteID filter drops the last character of route.id; %20 and %27 encode a space and
        // a single quote.
        String filter = "$filter=RouteID%20eq%20%27" + table.route.id.substring(0, table.route.id.length() - 1) + "%27";
        // Rows come back in rising EstimateTime order, so the first row that updateTableStopStatus
        // matches for a stop carries the soonest estimate.
        String order = "$orderby=EstimateTime%20asc";
        // A large $top lets one request return every row for the route.
        String top = "$top=999999";
        String format = "$format=JSON";
        
        String URL = baseURL + type + city + "?" + select + "&" + filter + "&" + order + "&" + top + "&" + format;
        
        JiePrint.print(URL);
        
        JieHttpClient.get(URL, JieConnectPTXTools.getHeadersMap(), new JieResponse() {
            
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                
                String json = object.toString();
                // The response is parsed once and the same row list is reused for every stop in
                // both directions.
                ArrayList<JieJSONObject> jsonObjectList = new JieJSONObject(json).getJSONArrayList();
                
                for (int i = 0; i < table.goStopList.size(); i++) {
                    
                    JieBusStop currentStop = table.goStopList.get(i);
                    
                    // Go stops are matched against rows with Direction 0, and back stops below
                    // against Direction 1. The stop is changed in place and returned.
                    JieBusStop nextStop = updateTableStopStatus(table.route, currentStop, 0, jsonObjectList);
                    
                    table.goStopList.set(i, nextStop);
                    
                }
                
                for (int i = 0; i < table.backStopList.size(); i++) {
                    
                    JieBusStop currentStop = table.backStopList.get(i);
                    
                    JieBusStop nextStop = updateTableStopStatus(table.route, currentStop, 1, jsonObjectList);
                    
                    table.backStopList.set(i, nextStop);
                    
                }
                
                // 更新站牌路線資訊（班次動態資訊）
                
                table.route.info = JieBusInterCityTableDAO.getTableRouteInfo(table);
                
                // 更新站牌時間
                
                table.updateTime = JieDateTools.getTodayString();
                
                // This is the second success call; the schedule pass that follows sends a third.
                response.onSuccess(table);
                
                getTableSchedule(table, response);
                
            }
            
            @Override
            public void onFailure(String error, JiePassObject passObject) {
                
                JiePrint.print(error);
                
                // The raw error is only printed; the caller gets a fixed message.
                response.onFailure("無法取得公車動態");
                
            }
            
        });
        
    }
    
    /**
     * Returns the same stop object, changed in place. Only rows whose SubRouteID and Direction
     * match are considered. sequence is copied from the row of the stop's own id, so if that id is
     * never found it keeps its value.
     */
    private JieBusStop updateTableStopStatus(JieBusRoute route, JieBusStop stop, int direction, ArrayList<JieJSONObject> jsonObjectList) {
        
        try {
            
            for (JieJSONObject realTimeObject: jsonObjectList) {
                
                int directionId = 0;
                
                if (direction == 0) {
                    directionId = 1;
                } else if (direction == 1) {
                    directionId = 2;
                }
                
                String routeId = route.id + directionId;
                
                // A row counts only when its SubRouteID equals the route id plus the suffix and
                // its Direction equals direction. For example, route X in direction 0 needs
                // SubRouteID X1 and Direction 0.
                if (realTimeObject.contains("SubRouteID") && routeId.equals(realTimeObject.getString("SubRouteID")) && direction == realTimeObject.getInt("Direction")) {
                    
                    if (stop.id.equals(realTimeObject.getString("StopID"))) {
                        
                        stop.sequence = realTimeObject.getInt("StopSequence");
                        
                        if (realTimeObject.contains("PlateNumb")) {
                            stop.plateNumber = realTimeObject.getString("PlateNumb");
                        }
                        
                        // Precedence: an EstimateTime wins outright. Otherwise the status starts
                        // as "未發車", StopStatus codes 1 to 4 pick a label, a NextBusTime then
                        // replaces that with an HH:mm time, and a true IsLastBus overrides all of
                        // these.
                        if (realTimeObject.contains("EstimateTime")) {
                            
                            int estimateSecond = realTimeObject.getInt("EstimateTime");
                            stop.status = getStatus(estimateSecond);
                            
                        } else {
                            
                            stop.status = "未發車";
                            
                            if (realTimeObject.contains("StopStatus")) {
                                
                                int stopStatus = realTimeObject.getInt("StopStatus");
                                
                                if (stopStatus == 1) {
                                    stop.status = "未發車";
                                } else if (stopStatus == 2) {
                                    stop.status = "交管不停";
                                } else if (stopStatus == 3) {
                                    stop.status = "末班已過";
                                } else if (stopStatus == 4) {
                                    stop.status = "未營運";
                                }
                                
                            }
                            
                            if (realTimeObject.contains("NextBusTime")) {
                                // Parses the timestamp in the yyyy-MM-dd'T'HH:mm:ss pattern and
                                // keeps only the hour and minute.
                                stop.status = JieDateTools.getStringFromDate(JieDateTools.getDateFromString(realTimeObject.getString("NextBusTime"), "yyyy-MM-dd'T'HH:mm:ss"), "HH:mm");
                            }
                            
                            if (realTimeObject.contains("IsLastBus")) {
                                if (realTimeObject.getBoolean("IsLastBus")) {
                                    stop.status = "末班已過";
                                }
                            }
                            
                        }
                        
                        // Only the first matching row for this stop is used.
                        return stop;
                    }
                    
                }
                
            }
            
        } catch (Exception e) {
            // On an error the stop keeps whatever fields were already set.
            JiePrint.print(e);
        }
        
        return stop;
        
    }
    
    /**
     * Turns seconds to arrival into a label. A negative value gives "末班已過", and 0 to 119 seconds
     * give minute 0 or 1 and "進站中". Minutes 2 and 3 keep "將進站", and above 3 the minute count is
     * shown. From 60 minutes on it shows hours plus two-digit minutes: for example, 3700 seconds
     * is 61 minutes, shown as 1時01分. JieBusInterCityBuckUpPassDAO also uses this method.
     */
    public static String getStatus(int estimateSecond) {
        
        String status;
        
        if (estimateSecond >= 0) {
            
            int minute = Math.round(estimateSecond / 60);
            
            status = "將進站";
            
            if (minute <= 1) {
                status = "進站中";
            } else if (minute > 2 && minute > 3) {
                status = minute + "分";
                if (minute >= 60) {
                    int hour = minute / 60;
                    minute = minute % 60;
                    String postfixHour = "時";
                    String postfixMinute = "分";
                    status = hour + postfixHour + (minute < 10 ? "0" + minute + postfixMinute : minute + postfixMinute);
                }
            }
            
        } else {
            
            status = "末班已過";
            
        }
        
        return status;
        
    }
    
    // 更新站牌時刻
    private void getTableSchedule(final JieBusTable table, final JieResponse response) {

        // Only the first stop of each direction is checked, and only while its status is still
        // "未發車". A found schedule string replaces that status; null leaves it.
        JieBusInterCityBackupScheduleDAO.preloadScheduleSourceData(new JieCallback() {

            @Override
            public void onComplete(Object object, JiePassObject passObject) {

                // 更新去(正)程站牌時刻表

                if (table.goStopList.size() > 0) {

                    JieBusStop currentStop = table.goStopList.get(0);

                    if (currentStop.status.equals("未發車")) {

                        String schedule = JieBusInterCityBackupScheduleDAO.getSchedule(currentStop.name, table.route.id, 0);

                        if (schedule != null) {
                            currentStop.status = schedule;
                        }

                    }

                }

                // 更新回(反)程站牌時刻表

                if (table.backStopList.size() > 0) {

                    JieBusStop currentStop = table.backStopList.get(0);

                    if (currentStop.status.equals("未發車")) {

                        String schedule = JieBusInterCityBackupScheduleDAO.getSchedule(currentStop.name, table.route.id, 1);

                        if (schedule != null) {
                            currentStop.status = schedule;
                        }

                    }

                }

                // This is the third and last success call, with the finished table.
                response.onSuccess(table);

            }

        });

    }

}
