/*
 * Reads Taipei bus routes, route stop tables, arrival estimates and nearby stops by requesting
 * pages and endpoints of the city's e-bus site, then cutting JSON or HTML fragments out of the
 * replies. Before each request chain, getToken loads the home page once, pulls out the hidden
 * request-verification token and keeps it in a static field, and the POST bodies read it from
 * there. Results travel back through JieResponse callbacks. Parsers turn text into JieBusRoute,
 * JieBusStop, JieBusPass or JieBusFavorite objects, and the status updaters fill in their status
 * fields through getStatus. Static fields also hold the last network route query with its result
 * for local filtering, and one retry counter that queryRouteList, getPassList and getNearStopList
 * share. getTable and its helpers are instance methods, while the other entry points are static.
 */
package com.evsafen.bus.data.city;

import com.evsafen.bus.data.JieBusPassDAO;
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
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Declares no instance fields; the static fields below are shared by every caller and every
 * instance, and are read and written from inside network callbacks.
 */
public class JieBusTaipeiDAO {

    /**
     * Empty means no token has been fetched yet. Once getToken stores a value, it is reused for
     * the rest of the process, because nothing here clears it.
     */
    private static String token = "";
    /**
     * Replaced by each successful network search in queryRouteList. An empty result is stored too,
     * and the size check there then sends the next query back to the network.
     */
    private static ArrayList<JieBusRoute> tmpQueryRouteList = new ArrayList<>();
    /**
     * The query whose network result tmpQueryRouteList holds.
     */
    private static String tmpQuery = "";
    /**
     * A "500" failure is retried once; a second one, or any other failure, reaches the caller.
     */
    private static int retryCount = 0;

    /**
     * Maps an ETA to display text. Negative values keep the default "末班已過". Values above 60000 are
     * codes: four exact values have their own text, and any other value, such as 60001, gives
     * "未發車". Values from 0 to 60000 are seconds rounded to whole minutes, so 0 gives "進站中".
     */
    private static String getStatus(int eta){
        String status = "末班已過" ;
        if(eta >=0){
            if(eta>60000){
                if(eta==65535){
                    status = "尚未發車";
                }else if(eta==65534){
                    status = "末班已過";
                }else if(eta==65533){
                    status = "交管不停";
                }else if(eta==65532){
                    status = "未營運";
                }else {
                    status = "未發車";
                }
            }else{
                // Rounded to the nearest minute. For example, 89 gives 1 ("進站中"), 119 gives 2
                // ("將進站"), and 150 gives 3 ("3分").
                int min = (int)Math.round(eta/60.0);
                if(min<=1){
                    status = "進站中";
                }else if(min<=2){
                    status = "將進站";
                }else{
                    status = min+"分";
                }
            }
        }

        return status;
    }

    /**
     * Calls response.onSuccess with the token, and fetches it only while the cached value is
     * empty. Two calls made before the first fetch answers both see an empty token and both fetch,
     * and the later answer overwrites the field.
     */
    private static void getToken(final JieResponse response){
        if(token.equals("")){
            HashMap<String,String> headers = new HashMap<>();
            // The token is read from the HTML of this home-page request, which carries a
            // browser-like User-Agent header.
            headers.put("User-Agent","Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.101 Safari/537.36");
            JieHttpClient.get("https://ebus.gov.taipei", headers, new JieResponse() {
                @Override
                public void onSuccess(Object data, JiePassObject passObject) {
                    try{
                        // The token is the text between the hidden field's value attribute and the
                        // next quote. It is stored in the field before the callback runs, because
                        // later POST bodies read the static field rather than the callback
                        // argument. Any exception while cutting it becomes the generic route
                        // failure.
                        token = JieStringTools.substringAfterFromTo(data.toString(),"__RequestVerificationToken\" type=\"hidden\" value=\"","\"");
                        JiePrint.print("token = " + token);
                        response.onSuccess(token);
                    }catch (Exception e){
                        JiePrint.print(e);
                        response.onFailure("無法取得路線資料");
                    }
                }

                @Override
                public void onFailure(String error, JiePassObject passObject) {
                    JiePrint.print(error);
                    response.onFailure("無法取得路線資料");
                }
            });
        }else{
            // The cached path calls back directly, before getToken returns.
            response.onSuccess(token);
        }
    }

    public static void getRouteList(final JieCallback callback){
        getToken(new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject passObject) {

            }

            @Override
            public void onFailure(String error, JiePassObject passObject) {

            }
        });
        callback.onComplete(new ArrayList<JieBusRoute>());
    }

    /**
     * Answers a route list for the query through response. The list comes from the cached result
     * when the rule below allows it, and otherwise from a token-protected POST of the query text
     * whose HTML reply parseRouteList reads.
     */
    public static void queryRouteList(final String query, final JieResponse response){
        if(!JieStringTools.isEmpty(query)){
            // The cached result is filtered instead of queried when the query is longer than one
            // character, everything after its first character is numeric, and an earlier query
            // it starts with left results. For example, "R12" after "R1" filters the cache, while
            // "12" or "紅" go to the network.
            if(query.length()>1
                    && JieObjectTools.isNumeric(query.substring(1))
                    && tmpQueryRouteList.size()>0
                    && query.startsWith(tmpQuery)){
                JiePrint.print("使用tmpQueryRouteList查詢");
                // Only the cached list is filtered by its name key, so a route the earlier query
                // did not return can never appear in this answer.
                ArrayList<JieBusRoute> routeList = JieArrayListTools.searchObjectArrayListByKey("name",query,tmpQueryRouteList);
                response.onSuccess(routeList);
            }else{
                getToken(new JieResponse() {
                    @Override
                    public void onSuccess(Object data, JiePassObject passObject) {
                        HashMap<String,String> body = new HashMap<>();
                        body.put("__RequestVerificationToken",token);
                        body.put("QueryModel.QueryString",query);
                        body.put("X-Requested-With","XMLHttpRequest");
                        JieHttpClient.post("https://ebus.gov.taipei/Query/QBusRoute", body, new JieResponse() {
                            @Override
                            public void onSuccess(Object data, JiePassObject passObject) {
                                // A success clears the shared counter, so a later "500" from any
                                // of the three retrying methods again gets its own retry.
                                retryCount = 0;
                                ArrayList<JieBusRoute> routeList = parseRouteList(data.toString());
                                // The list and its query are replaced together, so the startsWith
                                // check compares against the query that produced the cached list.
                                tmpQueryRouteList = routeList;
                                tmpQuery = query;
                                response.onSuccess(routeList);
                            }

                            @Override
                            public void onFailure(String error, JiePassObject passObject) {
                                JiePrint.print(error);
                                // An error text containing "500" reruns the whole query once,
                                // including the cache check, instead of reporting failure.
                                if(error.contains("500") && retryCount<1){
                                    retryCount = retryCount + 1;
                                    // The retry goes back through queryRouteList and getToken with
                                    // the cached token, and the counter stays at 1 until that
                                    // attempt succeeds or fails.
                                    queryRouteList(query, response);
                                }else{
                                    retryCount = 0;
                                    response.onFailure("無法取得路線資料");
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(String error, JiePassObject passObject) {
                        JiePrint.print(error);
                        response.onFailure("無法取得路線資料");
                    }
                });
            }
        }else{
            // An empty query answers an empty list at once, with no request and without touching
            // the cache.
            response.onSuccess(new ArrayList<JieBusRoute>());
        }
    }

    /**
     * Splits the HTML on closing li tags and builds one route for each chunk that contains
     * "routeid=". The id is the text up to the next "class" with all spaces removed, so a chunk
     * holding "routeid=123 class" gives "123". The name also loses its spaces, and the description
     * keeps them. Text without "</li>" gives an empty list. An exception ends parsing and returns
     * the routes built so far.
     */
    private static ArrayList<JieBusRoute> parseRouteList(String html){
        ArrayList<JieBusRoute> routeList = new ArrayList<>();
        try{
            if(html.contains("</li>")){
                String[] liList = html.split("</li>");

                for(String li : liList){
                    if(li.contains("routeid=")){
                        JieBusRoute route = new JieBusRoute();
                        route.city = "Taipei";
                        route.id = JieStringTools.substringAfterFromTo(li,"routeid=","class").replaceAll(" ","");
                        route.name = JieStringTools.substringAfterFromTo(li,"<p class=\"auto-list-findroute-bus\">","</p>").replaceAll(" ","");
                        route.desc = JieStringTools.substringAfterFromTo(li,"<p class=\"auto-list-findroute-place\">","</p>");
                        routeList.add(route);
                    }
                }
            }
        }catch (Exception e){
            JiePrint.print(e);
        }
        return routeList;
    }

    /**
     * Builds a full route table in three steps: the token, the route's stop page, then live status
     * for those stops. Each step starts only after the one before it succeeds. A failed stop page
     * is reported as "無法取得公車動態", and a failed token as "無法取得路線資料". The route object passed in is
     * filled in place by parseTable.
     */
    public void getTable(final JieBusRoute route, final JieResponse response){
        getToken(new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject passObject) {
                JieBusTaipeiDAO.this.getTableByRoute(route, new JieResponse() {
                    @Override
                    public void onSuccess(Object data, JiePassObject passObject) {
                        JieBusTable table = (JieBusTable)data;
                        JieBusTaipeiDAO.this.getTableStatus(table, response);
                    }

                    @Override
                    public void onFailure(String error, JiePassObject passObject) {
                        JiePrint.print(error);
                        response.onFailure("無法取得公車動態");
                    }
                });
            }

            @Override
            public void onFailure(String error, JiePassObject passObject) {
                JiePrint.print(error);
                response.onFailure("無法取得路線資料");
            }
        });
    }

    /**
     * The GET carries only the route id and no token. The token that getTable fetched first is
     * needed by the status POST that follows.
     */
    private void getTableByRoute(final JieBusRoute route, final JieResponse response){
        JieHttpClient.get("https://ebus.gov.taipei/Route/StopsOfRoute?routeid=" + route.id, new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject passObject) {
                JieBusTable table = parseTable(route,data.toString());
                // A page without the route data gives a table without route.
                if(table.route != null){
                    response.onSuccess(table);
                }else{
                    response.onFailure("無法取得路線資料");
                }
            }

            @Override
            public void onFailure(String error, JiePassObject passObject) {
                // The raw HTTP error is passed up, and getTable replaces it with its own message.
                response.onFailure(error);
            }
        });
    }

    /**
     * Cuts the text between the page's "JSON.stringify(" call and the "var objArr" marker and
     * parses it as one JSON object. table.route is set only after the begin stop, last stop and
     * map address have been read into the given route without an exception. A page without the
     * marker, or with unreadable JSON, leaves table.route null, and getTableByRoute turns that
     * into a failure.
     */
    private JieBusTable parseTable(JieBusRoute route, String html){
        JieBusTable table = new JieBusTable();
        try{
            if(html.contains("var routeJsonString = JSON.stringify(")){
                String info = JieStringTools.substringAfterFromTo(html,"var routeJsonString = JSON.stringify(","var objArr");
                // If the cut text is shorter than two characters, substring throws, and the catch
                // returns a table without a route.
                info = info.substring(0,info.length()-2);

                JieJSONObject infoObj = new JieJSONObject(info);
                route.departureStopName = infoObj.getString("BeginStop");
                route.destinationStopName = infoObj.getString("LastStop");
                route.mapURL = infoObj.getString("RouteMapUrl");
                // The relative "../MapOverview" part of the map address becomes an absolute
                // address on the same site.
                route.mapURL = route.mapURL.replaceAll("../MapOverview","https://ebus.gov.taipei/MapOverview");
                table.route = route;
                // Each direction list is filled only when its key exists; otherwise that list
                // keeps the value JieBusTable gives it.
                if(infoObj.contains("GoDirStops")){
                    ArrayList<JieJSONObject> stops = infoObj.getJSONArrayList("GoDirStops");
                    // Every stop parsed from the go list is tagged with direction 0, and every
                    // stop from the back list with direction 1.
                    table.goStopList = parseTableStopList(route, stops,0);
                }
                if(infoObj.contains("BackDirStops")){
                    ArrayList<JieJSONObject> stops = infoObj.getJSONArrayList("BackDirStops");
                    table.backStopList = parseTableStopList(route, stops,1);
                }
            }
        }catch (Exception e){
            JiePrint.print(e);
        }
        return table;
    }

    /**
     * Turns each stop object into a stop with city, id, name, position, the given direction and
     * the route id. An exception on one entry ends the loop, and the stops parsed before it are
     * returned.
     */
    private ArrayList<JieBusStop> parseTableStopList(JieBusRoute route, ArrayList<JieJSONObject> stops, int direction){
        ArrayList<JieBusStop> stopList = new ArrayList<>();
        try{
            for(JieJSONObject stopObj : stops){
                JieBusStop stop = new JieBusStop();
                stop.city = "Taipei";
                stop.id = stopObj.getString("UniStopId");
                stop.name = stopObj.getString("Name");
                stop.lat = stopObj.getDouble("Latitude");
                stop.lng = stopObj.getDouble("Longitude");
                stop.direction = direction;
                stop.routeId = route.id;
                stopList.add(stop);
            }
        }catch (Exception e){
            JiePrint.print(e);
        }
        return stopList;
    }

    /**
     * Posts the token for the route's stop statuses, then matches every stop in both direction
     * lists against the reply. updateTime is set and success is reported only after both lists
     * have been updated. An exception while parsing the reply reports failure instead.
     */
    private void getTableStatus(final JieBusTable table, final JieResponse response){
        getToken(new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject passObject) {
                String url = "https://ebus.gov.taipei/Route/StopStatusOfRoute?routeid=" + table.route.id;
                HashMap<String,String> body = new HashMap<>();
                body.put("__RequestVerificationToken",token);
                body.put("X-Requested-With","XMLHttpRequest");
                JieHttpClient.post(url, body, new JieResponse() {
                    @Override
                    public void onSuccess(Object data, JiePassObject passObject) {
                        try{
                            String mockJSON = data.toString();
                            // The reply holds the list as an escaped JSON string. Removing every
                            // backslash, and the quotes around the brackets, turns it into a plain
                            // array: for example, "[{\"ETA\":60}]" inside quotes becomes
                            // [{"ETA":60}].
                            mockJSON = mockJSON.replaceAll("\\\\","").replace("\"[","[").replace("]\"","]");

                            JieJSONObject statusJSONObject = new JieJSONObject(mockJSON);
                            ArrayList<JieJSONObject> tableStopList = statusJSONObject.getJSONArrayList();

                            // Go stops are matched before back stops. Because a used status entry
                            // is removed, a stop id present in both directions takes the first
                            // matching entry for its go stop and the next matching entry for its
                            // back stop.
                            for(int i = 0; i < table.goStopList.size(); i++){
                                JieBusStop stop = table.goStopList.get(i);
                                stop = updateTableStopStatus(stop, tableStopList);
                                table.goStopList.set(i,stop);
                            }
                            for(int i = 0; i < table.backStopList.size(); i++){
                                JieBusStop stop = table.backStopList.get(i);
                                stop = updateTableStopStatus(stop, tableStopList);
                                table.backStopList.set(i,stop);
                            }

                            table.updateTime = JieDateTools.getTodayString();
                            response.onSuccess(table);
                        }catch (Exception e){
                            JiePrint.print(e);
                            response.onFailure("無法取得路線資料");
                        }
                    }

                    @Override
                    public void onFailure(String error, JiePassObject passObject) {
                        JiePrint.print(error);
                        response.onFailure("無法取得路線資料");
                    }
                });
            }

            @Override
            public void onFailure(String error, JiePassObject passObject) {
                JiePrint.print(error);
                response.onFailure("無法取得路線資料");
            }
        });
    }

    /**
     * Sets the stop's status to "未發車" first, so a stop with no matching station id in the reply
     * ends with that text. For the first entry whose station id matches, the stop takes the
     * licence of that entry's first vehicle, when there is one, and the status getStatus gives for
     * its ETA.
     */
    private JieBusStop updateTableStopStatus(JieBusStop stop, ArrayList<JieJSONObject> tableStopList){
        stop.status = "未發車";
        try{
            for(int i = 0; i < tableStopList.size(); i++) {
                JieJSONObject statusObj = tableStopList.get(i);
                String id = statusObj.getString("UniStationId");
                if(stop.id.equals(id)) {
                    if(statusObj.contains("Vehicles")){
                        ArrayList<JieJSONObject> vehicleList = statusObj.getJSONArrayList("Vehicles");
                        if(vehicleList.size()>0){
                            stop.plateNumber = vehicleList.get(0).getString("BusLicence");
                        }
                    }
                    // An entry without a readable ETA throws into the catch. The stop then keeps
                    // "未發車" and any plate already set, and the entry stays in the list.
                    stop.status = getStatus(statusObj.getInt("ETA"));
                    // Removing the used entry shortens the searches for later stops and lets a
                    // repeated stop id reach its next entry. The break right after it keeps the
                    // index loop from running on over the changed list.
                    tableStopList.remove(i);
                    break;
                }
            }
        }catch (Exception e){
            JiePrint.print(e);
        }
        return stop;
    }

    /**
     * Sends one POST for all favorites together: each favorite becomes a model object carrying its
     * stop id, route id and direction, while the other fields are fixed placeholders. The reply is
     * cleaned in the same way as the table status. Each favorite is updated in place, and the same
     * list object goes to onSuccess.
     */
    public static void getFavoriteStatus(final ArrayList<JieBusFavorite> favoriteList, final JieResponse response){
        getToken(new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject passObject) {
                try{
                    String modelElement = "{\"UniStationId\":\"[STOP_ID]\",\"UniRouteId\":\"[ROUTE_ID]\",\"UniBusId\":\"\",\"BusLicence\":\"\",\"BusType\":0,\"RouteDirect\":[DIRECTION],\"ETA\":0}";
                    String modelList = "[";
                    for(JieBusFavorite favorite : favoriteList){
                        // Ids are inserted as they are, and the direction as a bare number. A
                        // favorite with stop "A", route "B" and direction 1 yields an object with
                        // "UniStationId":"A", "UniRouteId":"B" and "RouteDirect":1.
                        modelList += modelElement.replace("[STOP_ID]",favorite.stopId).replace("[ROUTE_ID]",favorite.routeId).replace("[DIRECTION]","" + favorite.stopDirection) + ",";
                    }
                    // Cuts the trailing comma and closes the array. With one favorite this gives
                    // "[{...}]". With an empty favorite list the result is "[]".
                    modelList = (modelList.endsWith(",") ? modelList.substring(0,modelList.length()-1) : modelList) + "]";
                    HashMap<String,String> body = new HashMap<>();
                    body.put("__RequestVerificationToken",token);
                    body.put("X-Requested-With","XMLHttpRequest");
                    body.put("models",modelList);

                    JieHttpClient.post("https://ebus.gov.taipei/Stop/StatusOfRutStp", body, new JieResponse() {
                        @Override
                        public void onSuccess(Object data, JiePassObject passObject) {
                            try{
                                String mockJSON = data.toString();
                                mockJSON = mockJSON.replaceAll("\\\\","").replace("\"[","[").replace("]\"","]");
                                JieJSONObject statusJSONObject = new JieJSONObject(mockJSON);
                                ArrayList<JieJSONObject> stopStatusList = statusJSONObject.getJSONArrayList();
                                for(int i = 0; i < favoriteList.size(); i++){
                                    JieBusFavorite favorite = favoriteList.get(i);
                                    favorite = updateFavoriteStopStatus(favorite, stopStatusList);
                                    favoriteList.set(i,favorite);
                                }

                                response.onSuccess(favoriteList);
                            }catch (Exception e){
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
                }catch (Exception e){
                    JiePrint.print(e);
                    response.onFailure("無法取得公車動態");
                }
            }

            @Override
            public void onFailure(String error, JiePassObject passObject) {
                JiePrint.print(error);
                response.onFailure("無法取得路線資料");
            }
        });
    }

    /**
     * Takes the status from the first entry whose route id and station id both match and that has
     * an ETA. An entry with matching ids but no ETA is skipped, and the search continues.
     * Direction is sent in the request but not compared here.
     */
    private static JieBusFavorite updateFavoriteStopStatus(JieBusFavorite favorite, ArrayList<JieJSONObject> stopList){
        try{
            for(JieJSONObject stopObj : stopList){
                String routeId = stopObj.getString("UniRouteId");
                String stopId = stopObj.getString("UniStationId");
                if(favorite.routeId.equals(routeId) && favorite.stopId.equals(stopId)){
                    if(stopObj.contains("ETA")){
                        int eta = stopObj.getInt("ETA");
                        favorite.stopStatus = getStatus(eta);
                        break;
                    }
                }
            }
            // getStatus never returns "載入中", so this text is still present only when no entry set
            // a status, and it becomes an expired-data message. A status left over from an earlier
            // update is kept unchanged.
            if(favorite.stopStatus.equals("載入中")){
                favorite.stopStatus = "資料已過期\n請刪除重加";
            }

        }catch (Exception e){
            JiePrint.print(e);
        }
        return favorite;
    }

    /**
     * Lists the routes that pass a stop, with their arrival status. A GET of the stop page gives
     * the routes and their directions, then a token POST gives the statuses. Each pass takes its
     * status, and the list ordered by JieBusPassDAO.orderPassList is answered.
     */
    public static void getPassList(final JieBusStop stop, final JieResponse response){
        getToken(new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject passObject) {
                JieHttpClient.get("https://ebus.gov.taipei/Stop/RoutesOfStop?stopid=" + stop.id, new JieResponse() {
                    @Override
                    public void onSuccess(Object data, JiePassObject passObject) {
                        try{
                            // The list is final so the status callback can fill it, and it is
                            // updated in place before ordering.
                            final ArrayList<JieBusPass> passList = parsePassList(data.toString());
                            String url = "https://ebus.gov.taipei/Stop/StopStatusOfStop?stopid=" + stop.id;
                            HashMap<String,String> body = new HashMap<>();
                            body.put("__RequestVerificationToken",token);
                            body.put("X-Requested-With","XMLHttpRequest");
                            JieHttpClient.post(url, body, new JieResponse() {
                                @Override
                                public void onSuccess(Object data, JiePassObject passObject) {
                                    retryCount = 0;
                                    try{
                                        String mockJSON = data.toString();
                                        mockJSON = mockJSON.replaceAll("\\\\","").replace("\"[","[").replace("]\"","]");
                                        JieJSONObject statusJSONObject = new JieJSONObject(mockJSON);
                                        ArrayList<JieJSONObject> stopStatusList = statusJSONObject.getJSONArrayList();

                                        for(int i = 0; i < passList.size(); i++){
                                            JieBusPass pass = passList.get(i);
                                            // updatePassStopStatus has no catch of its own, so a
                                            // status entry missing a field lands in the catch
                                            // below and reports failure.
                                            pass = updatePassStopStatus(pass, stopStatusList);
                                            passList.set(i,pass);
                                        }
                                        response.onSuccess(JieBusPassDAO.orderPassList(passList));
                                    }catch (Exception e){
                                        JiePrint.print(e);
                                        response.onFailure("無法取得路線資料");
                                    }
                                }

                                @Override
                                public void onFailure(String error, JiePassObject passObject) {
                                    JiePrint.print(error);
                                    // A "500" error repeats both requests once, the route list and the
                                    // status.
                                    if(error.contains("500") && retryCount<1){
                                        retryCount = retryCount + 1;
                                        getPassList(stop, response);
                                    }else{
                                        retryCount = 0;
                                        response.onFailure("無法取得路線資料");
                                    }
                                }
                            });
                        }catch (Exception e){
                            JiePrint.print(e);
                            response.onFailure("無法取得路線資料");
                        }
                    }

                    @Override
                    public void onFailure(String error, JiePassObject passObject) {
                        JiePrint.print(error);
                        response.onFailure("無法取得路線資料");
                    }
                });
            }

            @Override
            public void onFailure(String error, JiePassObject passObject) {
                JiePrint.print(error);
                response.onFailure("無法取得路線資料");
            }
        });
    }

    /**
     * Reads the stop's routes from the JSON passed to the page's "JSON.stringify(" call, cut at
     * the first ");" after it. Each entry gives a pass with a new route whose description joins
     * its begin and last stops, so "A" and "B" give "A - B". An exception ends parsing, and the
     * passes built so far are returned.
     */
    private static ArrayList<JieBusPass> parsePassList(String html){
        ArrayList<JieBusPass> passList = new ArrayList<>();
        try{
            if(html.contains("var myJsonString = JSON.stringify(")){
                String text = JieStringTools.substringAfterFromTo(html,"var myJsonString = JSON.stringify(",");");
                JieJSONObject jsonObject = new JieJSONObject(text);
                ArrayList<JieJSONObject> mockJSONArray = jsonObject.getJSONArrayList("RoutesNumber");
                for(JieJSONObject routeObj : mockJSONArray){
                    JieBusPass pass = new JieBusPass();
                    pass.route = new JieBusRoute();
                    pass.route.city = "Taipei";
                    pass.route.id = routeObj.getString("UniRouteId");
                    pass.route.name = routeObj.getString("Name");
                    pass.route.departureStopName = routeObj.getString("BeginStop");
                    pass.route.destinationStopName = routeObj.getString("LastStop");
                    pass.route.desc = pass.route.departureStopName + " - " + pass.route.destinationStopName;
                    pass.stopDirection = routeObj.getInt("StopDirection");
                    passList.add(pass);
                }
            }
        }catch (Exception e){
            JiePrint.print(e);
        }
        return passList;
    }

    /**
     * The first entry with the pass's route id decides the status when its RouteDirect is -1,
     * which fits either direction, or when it equals the pass's stop direction. With stopDirection
     * 1, an entry with RouteDirect 0 is passed over, and a later one with 1 or -1 is used.
     */
    private static JieBusPass updatePassStopStatus(JieBusPass pass, ArrayList<JieJSONObject> stopStatusList){
        for(JieJSONObject statusObj : stopStatusList){
            if(statusObj.getString("UniRouteId").equals(pass.route.id)){
                int routeDirect = statusObj.getInt("RouteDirect");
                if(routeDirect == -1){
                    int eta = statusObj.getInt("ETA");
                    pass.stopStatus = getStatus(eta);
                    break;
                }else{
                    if(routeDirect == pass.stopDirection){
                        int eta = statusObj.getInt("ETA");
                        pass.stopStatus = getStatus(eta);
                        break;
                    }
                }
            }
        }
        // When no entry fits, the status is still "載入中", which getStatus never produces, and it
        // becomes "尚未發車".
        if(pass.stopStatus.equals("載入中")){
            pass.stopStatus = "尚未發車";
        }
        return pass;
    }

    /**
     * Fetches the token, then the stops near the location. A "500" error restarts both steps once.
     */
    public static void getNearStopList(final JieLocation location, final JieResponse response){
        getToken(new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject passObject) {
                HashMap<String,String> body = new HashMap<>();
                body.put("__RequestVerificationToken",token);
                body.put("lat",""+location.lat);
                body.put("lng",""+location.lng);
                body.put("range","500");
                body.put("X-Requested-With","XMLHttpRequest");

                JieHttpClient.post("https://ebus.gov.taipei/Query/StopsByCoords?Length=5", body, new JieResponse() {
                    @Override
                    public void onSuccess(Object data, JiePassObject passObject) {
                        // Clears the counter that queryRouteList and getPassList share with this
                        // method.
                        retryCount = 0;
                        ArrayList<JieBusStop> stopList = parseNearStopList(data.toString());
                        response.onSuccess(stopList);
                    }

                    @Override
                    public void onFailure(String error, JiePassObject passObject) {
                        JiePrint.print(error);
                        if(error.contains("500") && retryCount<1){
                            retryCount = retryCount + 1;
                            getNearStopList(location, response);
                        }else{
                            retryCount = 0;
                            response.onFailure("無法取得附近站牌資料");
                        }
                    }
                });
            }

            @Override
            public void onFailure(String error, JiePassObject passObject) {
                JiePrint.print(error);
                response.onFailure("無法取得路線資料");
            }
        });
    }

    /**
     * Cuts the JSON at the first ");" after the stringify call, in the same way as parsePassList.
     * Each stop's distance is measured from JieLocationTools.userLocation, not from the
     * coordinates that were posted. No city, direction or route id is set on these stops. An
     * exception returns the stops read so far.
     */
    private static ArrayList<JieBusStop> parseNearStopList(String html){
        ArrayList<JieBusStop> stopList = new ArrayList<>();
        try{
            if(html.contains("var myJsonString = JSON.stringify(")){
                String text = JieStringTools.substringAfterFromTo(html,"var myJsonString = JSON.stringify(",");");
                JieJSONObject stopsObj = new JieJSONObject(text);
                ArrayList<JieJSONObject> mockStopList = stopsObj.getJSONArrayList();
                for(JieJSONObject mockStop : mockStopList){
                    JieBusStop stop = new JieBusStop();
                    stop.id = mockStop.getString("StopId");
                    stop.name = mockStop.getString("StopName");
                    stop.lat = mockStop.getDouble("StopLat");
                    stop.lng = mockStop.getDouble("StopLng");
                    stop.distance = JieLocationTools.getDistanceBetween(stop.lat,stop.lng,JieLocationTools.userLocation.lat, JieLocationTools.userLocation.lng);
                    stopList.add(stop);
                }
            }
        }catch (Exception e){
            JiePrint.print(e);
        }
        return stopList;
    }
}
