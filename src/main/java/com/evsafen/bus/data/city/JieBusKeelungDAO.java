/*
 * Fetches Keelung bus data: the route list and live arrival status from remote endpoints, and stop
 * layouts and nearby stops from a bundled JSON asset. getRouteList loads the asset text into
 * stopSourceData once, and getTable and getNearStopList read that text, so until it has run they
 * see an empty string. Each route's stop table is parsed once and cached in tableMap, keyed by
 * route id and subIds. Each getTable call then writes fresh live status into the cached stop
 * objects. All results go back through JieResponse callbacks, and the static state is shared by
 * every instance.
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
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class JieBusKeelungDAO {

    /**
     * Raw asset text, kept as one string and searched by text splitting rather than parsed as a
     * whole; it is set only in getRouteList's load step.
     */
    private static String stopSourceData = "";
    /**
     * An empty list means no routes are held yet, so a failed or empty fetch makes the next
     * getRouteList call read the asset and fetch again.
     */
    private static ArrayList<JieBusRoute> routeList = new ArrayList<>();

    /**
     * Keys are route.id + "_" + route.subIds; for example, id "101" with subIds "A" gives "101_A".
     * The tables stored here are the same objects handed to callers and later updated with live
     * status.
     */
    private static HashMap<String,JieBusTable> tableMap = new HashMap<>();

    /**
     * Codes 1, 2, 3 and 255 get fixed labels, and any other value is shown with a minute suffix;
     * for example, 1 gives "進站中", 3 gives "將到站" and 7 gives "7分".
     */
    private static String getStatus(int sec){
        String status = sec + "分";
        if (sec == 1){
            status = "進站中";
        } else if (sec == 2 || sec == 3){
            status = "將到站";
        } else if (sec == 255){
            status = "未發車";
        }
        return status;
    }

    /**
     * When routes are already held, the callback runs at once with the same list. Otherwise the
     * stop asset is read in load, and the remote route request is sent from complete.
     */
    public static void getRouteList(final JieResponse response) {
        if (routeList.size() == 0) {
            new JieLoader() {
                @Override
                public void load() {
                    stopSourceData = JieIOTools.readAssets("Keelung/BusStopKeelung.json");
                }
                @Override
                public void complete() {
                    JieHttpClient.get("http://ebus.klcba.gov.tw/Gio.ebus.web/App/BusRoutes", new JieResponse() {
                        @Override
                        public void onSuccess(Object obj, JiePassObject pass) {
                            // routeList is replaced only on success; on failure it stays as it
                            // was, so an empty list triggers a refetch later.
                            routeList = parseRouteList(obj.toString());
                            response.onSuccess(routeList);
                        }
                        @Override
                        public void onFailure(String errorString, JiePassObject pass) {
                            JiePrint.print(errorString);
                            response.onFailure("無法取得路線資料");
                        }
                    });
                }
            };
        } else {
            response.onSuccess(routeList);
        }
    }

    /**
     * Reads each entry of the "Data" array, using id, nz, fz and tz. If parsing fails partway, the
     * routes built so far are returned. For example, fz "A" with tz "B" gives the desc "A → B".
     */
    private static ArrayList<JieBusRoute> parseRouteList(String sourceData) {
        ArrayList<JieBusRoute> list = new ArrayList<>();
        try {
            JieJSONObject object = new JieJSONObject(sourceData);
            ArrayList<JieJSONObject> objectList = object.getJSONArrayList("Data");
            for (JieJSONObject o : objectList) {
                JieBusRoute route = new JieBusRoute();
                route.city = "Keelung";
                route.id = o.getString("id");
                route.name = o.getString("nz");
                route.departureStopName = o.getString("fz");
                route.destinationStopName = o.getString("tz");
                route.desc = route.departureStopName + " → " + route.destinationStopName;
                route.mapURL = "http://ebus.klcba.gov.tw/klebus/dmap/tw/map?rid=" + route.id + "&sec=0";
                list.add(route);
            }
        } catch (Exception exception) {
            JiePrint.print(exception);
        }
        return list;
    }

    /**
     * The table comes from the cache or is built from the asset, then live status is requested;
     * the callback receives that cached table object.
     */
    public void getTable(JieBusRoute route, final JieResponse response) {
        getTableStatus(getTableByRoute(route),response);
    }

    private JieBusTable getTableByRoute(JieBusRoute route) {
        // Variants with different subIds get separate entries, but getRouteStopSourceData picks
        // stop records by route id alone, so those variants start from the same stop text.
        JieBusTable table = tableMap.get(route.id + "_" + route.subIds);
        if (table == null) {
            table = parseTable(route, getRouteStopSourceData(route));
            tableMap.put(route.id + "_" + route.subIds, table);
        }
        return table;
    }

    // Cuts the route's entries out of the raw stop JSON text and rebuilds them as a JSON array
    private String getRouteStopSourceData(JieBusRoute route) {
        // Each piece between "VersionID" keys is the tail of one record plus the start of the
        // next. Pieces that mention this RouteID are cut at their last comma, closed with "},",
        // and have the text before the route's record dropped, using "[" for the first piece and
        // "}," for the others.
        String[] sourceList = stopSourceData.split("\"VersionID\"");
        String sourceData = "[";
        for (int index=0;index<sourceList.length;index++) {
            String source = sourceList[index];
            if (source.contains("\"RouteID\":\"" + route.id +"\"")){
                source = source.substring(0,source.lastIndexOf(",")) + "},";
                if (index == 0) {
                    source = JieStringTools.substringAfterFrom(source,"[");
                } else {
                    source = JieStringTools.substringAfterFrom(source,"},");
                }
                sourceData += source;
            }
        }
        // Drops the final comma and closes the array. When no piece matches, the opening bracket
        // is removed as well and the result is just "]".
        return sourceData.substring(0,sourceData.length()-1) + "]";
    }

    /**
     * Direction 0 fills goStopList, and any other direction fills backStopList. A stop with an
     * empty name is skipped, which moves every later stop up one place. That matters because
     * parseTableStopStatus matches live data by list position. If parsing fails, the partly filled
     * table is still returned and cached.
     */
    private JieBusTable parseTable(JieBusRoute route, String sourceData) {
        JieBusTable table = new JieBusTable();
        table.route = route;
        try {
            JieJSONObject object = new JieJSONObject(sourceData);
            ArrayList<JieJSONObject> objectList = object.getJSONArrayList();
            for (JieJSONObject o : objectList) {
                int direction = o.getInt("Direction");
                ArrayList<JieJSONObject> stopObjectList = o.getJSONArrayList("Stops");
                for (JieJSONObject so : stopObjectList) {
                    JieBusStop stop = new JieBusStop();
                    stop.city = route.city;
                    stop.id = so.getString("StopID");
                    stop.lat = so.getObject("StopPosition").getDouble("PositionLat");
                    stop.lng = so.getObject("StopPosition").getDouble("PositionLon");
                    stop.routeId = route.id;
                    stop.routeSubIds = route.subIds;
                    stop.direction = direction;
                    stop.name = so.getObject("StopName").getString("Zh_tw");
                    if (stop.name.equals("")){
                        continue;
                    }
                    if (direction == 0) {
                        table.goStopList.add(stop);
                    } else {
                        table.backStopList.add(stop);
                    }
                }
            }
        } catch (Exception exception) {
            JiePrint.print(exception);
        }
        return table;
    }

    private void getTableStatus(final JieBusTable table, final JieResponse response) {
        // Live status is requested by route id only, so routes that share an id get the same
        // status data.
        JieHttpClient.get("http://ebus.klcba.gov.tw/Gio.ebus.web/App/RouteInfo?routeId=" + table.route.id, new JieResponse() {
            @Override
            public void onSuccess(Object obj, JiePassObject pass) {
                response.onSuccess(parseTableStopStatus(table, obj.toString()));
            }
            @Override
            public void onFailure(String errorString, JiePassObject pass) {
                JiePrint.print(errorString);
                response.onFailure("無法取得公車動態");
            }
        });
    }

    /**
     * The G-prefixed arrays update the go list and the B-prefixed arrays update the back list,
     * each matched by list position. updateTime is set only when both blocks finish without an
     * exception. Stops are changed in place, so the cached table keeps the latest status.
     */
    private JieBusTable parseTableStopStatus(JieBusTable table, String sourceData) {
        try {
            JieJSONObject object = new JieJSONObject(sourceData);
            object = object.getObject("Data");
            {
                ArrayList<JieJSONObject> etaList = object.getJSONArrayList("GEtas");
                ArrayList<JieJSONObject> busOnList = object.getJSONArrayList("GBusOns");
                for (int index = 0; index < table.goStopList.size(); index++) {
                    JieBusStop stop = table.goStopList.get(index);
                    stop = updateTableStopStatus(index, stop, etaList, busOnList);
                    table.goStopList.set(index, stop);
                }
            }
            {
                ArrayList<JieJSONObject> etaList = object.getJSONArrayList("BEtas");
                ArrayList<JieJSONObject> busOnList = object.getJSONArrayList("BBusOns");
                for (int index = 0; index < table.backStopList.size(); index++) {
                    JieBusStop stop = table.backStopList.get(index);
                    stop = updateTableStopStatus(index, stop, etaList, busOnList);
                    table.backStopList.set(index, stop);
                }
            }
            table.updateTime = JieDateTools.getTodayString();
        } catch (Exception exception) {
            JiePrint.print(exception);
        }
        return table;
    }

    private JieBusStop updateTableStopStatus(int index, JieBusStop stop, ArrayList<JieJSONObject> etaList, ArrayList<JieJSONObject> busOnList) {
        // A stop with no matching eta entry falls back to this label, and one with no bus before
        // it to no plate number.
        stop.status = "未發車";
        stop.plateNumber = "";
        try {
            // The first eta entry whose idx equals the stop's list position sets the label; for
            // example, position 3 with {"idx":3,"eta":2} becomes "將到站".
            for (JieJSONObject so : etaList) {
                int stopIndex = so.getInt("idx");
                if (index == stopIndex) {
                    stop.status = getStatus(so.getInt("eta"));
                    break;
                }
            }
            // A bus reported at idx belongs to the following stop
            for (JieJSONObject so : busOnList) {
                int stopIndex = so.getInt("idx");
                // For example, a bus at idx 4 puts its plate on the stop at position 5, and no
                // stop gets the plate of a bus at the last idx.
                if (index == stopIndex + 1) {
                    stop.plateNumber = so.getString("bn");
                    break;
                }
            }
        } catch (Exception exception) {
            JiePrint.print(exception);
        }
        return stop;
    }

    /**
     * One request is sent per favourite. Each successful response is checked against every
     * favourite and then calls response.onSuccess, so the callback can fire once per favourite. An
     * empty list sends no request and never calls back.
     */
    public static void getFavoriteStatus(final ArrayList<JieBusFavorite> favoriteList,final JieResponse response) {
        for (int i=0; i<favoriteList.size();i++) {
            JieBusFavorite favorite = favoriteList.get(i);
            JieHttpClient.get("http://ebus.klcba.gov.tw/Gio.ebus.web/App/GetStopsByName?stopId=" + favorite.stopId + "&stopName=" + favorite.stopName, new JieResponse() {
                @Override
                public void onSuccess(Object obj, JiePassObject pass) {
                    JieJSONObject object = new JieJSONObject(obj.toString());
                    ArrayList<JieJSONObject> objectList = object.getJSONArrayList("Data");
                    for (int i=0; i<favoriteList.size();i++) {
                        JieBusFavorite favorite = favoriteList.get(i);
                        // A favourite with no matching entry in this response keeps whatever
                        // stopStatus it already had.
                        favorite = updateFavoriteStopStatus(favorite, objectList);
                        favoriteList.set(i,favorite);
                    }
                    response.onSuccess(favoriteList);
                }

                @Override
                public void onFailure(String errorString, JiePassObject pass) {
                    JiePrint.print(errorString);
                    response.onFailure("無法取得公車動態");
                }
            });
        }
    }

    private static JieBusFavorite updateFavoriteStopStatus(JieBusFavorite favorite, ArrayList<JieJSONObject> objectList) {
        try {
            for (JieJSONObject object : objectList) {
                // An entry matches only when its direction, route id and stop id all equal the
                // favourite's; the first match sets the status.
                if (favorite.stopDirection == object.getInt("dir") && favorite.routeId.equals(object.getString("rid")) && favorite.stopId.equals(object.getString("sid"))) {
                    favorite.stopStatus = getStatus(object.getInt("eta"));
                    break;
                }
            }
        } catch (Exception exception) {
            JiePrint.print(exception);
        }
        return favorite;
    }

    public static void getPassList(final JieBusStop stop, final JieResponse response) {
        // The query uses both the stop's id and its name, taken from the stop object.
        JieHttpClient.get("http://ebus.klcba.gov.tw/Gio.ebus.web/App/GetStopsByName?stopId=" + stop.id + "&stopName=" + stop.name, new JieResponse() {
            @Override
            public void onSuccess(Object obj, JiePassObject pass) {
                ArrayList<JieBusPass> list = parsePassList(obj.toString());
                response.onSuccess(list);
            }
            @Override
            public void onFailure(String errorString, JiePassObject pass) {
                JiePrint.print(errorString);
                response.onFailure("無法取得路線資料");
            }
        });
    }

    private static ArrayList<JieBusPass> parsePassList(String sourceData) {
        ArrayList<JieBusPass> list = new ArrayList<>();
        try {
            JieJSONObject object = new JieJSONObject(sourceData);
            ArrayList<JieJSONObject> objectList = object.getJSONArrayList("Data");
            for (JieJSONObject o : objectList) {
                JieBusPass pass = new JieBusPass();
                // The route is looked up through JieBusRouteDAO. A pass whose route is not found
                // is still added, but it gets no status.
                pass.route = JieBusRouteDAO.getRouteById(o.getString("rid"));
                pass.stopDirection = o.getInt("dir");
                if (pass.route != null) {
                    pass.stopStatus = getStatus(o.getInt("eta"));
                }
                list.add(pass);
            }
            // Ordering runs only when the whole loop succeeds; after an exception, the passes
            // parsed so far come back in response order.
            list = JieBusPassDAO.orderPassList(list);
        } catch (Exception exception) {
            JiePrint.print(exception);
        }
        return list;
    }

    public static void getNearStopList(final JieLocation location, final JieResponse response) {
        // The whole scan runs inside runOnUiThread on the current activity and reads the asset
        // text held in stopSourceData.
        JieUIActivity.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<JieBusStop> stopList = new ArrayList<>();
                String targetSourceData = stopSourceData;

                // Coordinates rounded to two decimals, used to pre-filter the raw stop text
                String targetLatKey = String.format(Locale.US, "%.2f", location.lat);
                String targetLatHighKey = String.format(Locale.US,"%.2f",Double.parseDouble(targetLatKey) + 0.01);
                String targetLatLowKey = String.format(Locale.US,"%.2f",Double.parseDouble(targetLatKey) - 0.01);
                String targetLngKey = String.format(Locale.US,"%.2f",location.lng);
                String targetLngHighKey = String.format(Locale.US,"%.2f",Double.parseDouble(targetLngKey) + 0.01);
                String targetLngLowKey = String.format(Locale.US,"%.2f",Double.parseDouble(targetLngKey) - 0.01);

                JiePrint.print(targetLatKey + "," + targetLatHighKey + "," + targetLatLowKey);
                JiePrint.print(targetLngKey + "," + targetLngHighKey + "," + targetLngLowKey);

                // Each chunk after the first starts with one stop's id and holds that stop's
                // fields up to the next "StopID"; the first chunk is the text before any stop.
                for (String stopText : targetSourceData.split("\"StopID\":")) {
                    boolean hasValue = (stopText.contains(targetLatKey) || stopText.contains(targetLatHighKey) || stopText.contains(targetLatLowKey)) && (stopText.contains(targetLngKey) || stopText.contains(targetLngHighKey) || stopText.contains(targetLngLowKey));
                    if (!hasValue){
                        continue;
                    }
                    // Each coordinate is the text between its key and the next comma, and line
                    // breaks are removed from the longitude text before parsing.
                    double stopLat = Double.parseDouble(JieStringTools.substringAfterFromTo(stopText, "\"PositionLat\":", ","));
                    double stopLng = Double.parseDouble(JieStringTools.removeAllNextLine(JieStringTools.substringAfterFromTo(stopText, "\"PositionLon\":", ",")));
                    double distance = JieLocationTools.getDistanceBetween(location.lat, location.lng, stopLat, stopLng);
                    // Stops are kept when the distance is within 1, in whatever unit
                    // JieLocationTools.getDistanceBetween returns.
                    if (distance <= 1){
                        String stopName = JieStringTools.substringAfterFromTo(stopText, "\"Zh_tw\":\"","\"");
                        // Names are unique in the result: the first chunk found with a given name
                        // is kept with its own distance, even if a later stop with that name is
                        // closer.
                        if (!JieStringTools.isEmpty(stopName) && JieArrayListTools.getObjectByKey("name",stopName,stopList) == null){
                            JieBusStop stop = new JieBusStop();
                            stop.city = JieBusCityDAO.currentCity;
                            stop.name = stopName;
                            stop.lat = stopLat;
                            stop.lng = stopLng;
                            stop.distance = distance;
                            stopList.add(stop);
                        }
                    }
                }
                // The list is sorted on each stop's distance field before being handed to the
                // callback.
                stopList = JieArrayListTools.orderByKeyList("distance",stopList,true);
                response.onSuccess(stopList);
            }
        });
    }

}
