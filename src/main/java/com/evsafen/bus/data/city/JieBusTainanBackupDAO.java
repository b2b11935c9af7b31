/*
 * Reads Tainan bus data: routes from a bundled asset file, each route's stops cut out of the stop
 * text held in JieBusTainanDAO.stopSourceData, and live arrival data fetched over HTTP for a
 * route, a stop name or a list of favorites. A stop table is built from the static data first and
 * then filled in place with live status, so getTable hands the same table object to its listener
 * twice. All three live paths turn a matching bus entry into a short status text by one rule set:
 * estimated seconds go through getStatus, otherwise the next bus time, the last-bus flag and the
 * stop status code are checked in that order. checkDirection keeps only entries for the wanted
 * direction on the table and favorite paths.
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
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieIOTools;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieLoader;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;

import java.util.ArrayList;
import java.util.Date;

/**
 * 台南市公車資料存取層 (備援)
 */
public class JieBusTainanBackupDAO {

    /**
     * 取得台南的公車路線
     */
    public static void getRouteList(final JieResponse response){
        new JieLoader() {
            // Starts as an empty list, so complete passes an empty list rather than null if load
            // has not replaced it.
            private ArrayList<JieBusRoute> routeList = new ArrayList<>();
            @Override
            public void load() {
                String sourceData = JieIOTools.readAssets("Tainan/BusRouteTainan.json");
                // parseRouteList always returns a list, empty when the asset holds no entries.
                routeList = parseRouteList(sourceData);
            }
            @Override
            public void complete() {
                response.onSuccess(routeList);
            }
        };
    }

    /**
     * 解析公車路線資料
     */
    private static ArrayList<JieBusRoute> parseRouteList(String data){
        ArrayList<JieBusRoute> routeList = new ArrayList<>();
        JieJSONObject json = new JieJSONObject(data);
        // Each array element becomes one route; every route is tagged with the city "Tainan" so
        // later stop lookups can copy it.
        for(JieJSONObject obj : json.getJSONArrayList()){
            JieBusRoute route = new JieBusRoute();
            route.city = "Tainan";
            route.id   = obj.getString("RouteID");
            // Only the Zh_tw name is read; a missing RouteName object would stop the whole parse,
            // as nothing here catches the error.
            route.name = obj.getObject("RouteName").getString("Zh_tw");
            route.departureStopName   = obj.getString("DepartureStopNameZh");
            route.destinationStopName = obj.getString("DestinationStopNameZh");
            // The description joins the two end stops, e.g. departure "A" and destination "B" give
            // "A - B".
            route.desc = route.departureStopName + " - " + route.destinationStopName;

            //加入路線清單
            routeList.add(route);
        }
        return routeList;
    }

    /**
     * 取得路線各場站清單
     * @param route 路線資訊
     * @param response 回應監聽
     */
    public void getTable(JieBusRoute route, final JieResponse response){
        // response receives the table twice. The first call has only the static stop lists. The
        // second, from getTableStatus, comes after the same table object is filled with live
        // status. A network failure then reports onFailure after the first success has already
        // been sent. Stop data that fails to parse is reported only as a failure.
        final JieBusTable table = this.getTableByRoute(route);
        if(table == null){
            response.onFailure("無法取得公車動態");
            return;
        }
        response.onSuccess(table);

        //取得各場站公車動態
        this.getTableStatus(table, response);
    }

    /**
     * 解析並設定站牌資訊
     */
    private JieBusTable getTableByRoute(JieBusRoute route){
        // The route's stop records are cut out of the shared source text as a JSON array string
        // before parsing.
        String sourceData = this.getRouteStopSourceData(route);
        JieBusTable table = this.parseTable(route, sourceData);
        return table;
    }

    /**
     * 取得路線 站牌清單 原始資料
     */
    private String getRouteStopSourceData(JieBusRoute route){
        // Works on the raw text of the shared stop data instead of parsing it whole; the split on
        // the "VersionID" key gives pieces that each hold the text between two occurrences of that
        // key.
        String source = JieBusTainanDAO.stopSourceData;
        String[] sourceList = source.split("\"VersionID\"");
        String data = "[";
        for(int i=0;i<sourceList.length;i++){
            String s = sourceList[i];
            // The quotes around the id make this an exact match: for route "12" a piece with
            // "RouteID":"123" does not match.
            if(s.contains("\"RouteID\":\"" + route.id + "\"")){
                // Cuts the piece at its last comma, dropping the text from there up to the split
                // point, and closes it with "}," so each kept piece ends as a closed object plus a
                // comma.
                s = s.substring(0, s.lastIndexOf(",")) + "},";
                // The first piece still holds the opening of the outer array, so it is cut from
                // "[" instead of from the "}," that ends the previous record.
                data += (i==0? JieStringTools.substringAfterFrom(s, "[") : JieStringTools.substringAfterFrom(s,"},") );
            }
        }
        // Drops the trailing comma and closes the array; when no piece matched, data is just "["
        // and the result is "]".
        data = data.substring(0, data.length()-1) + "]";
        return data;
    }

    /**
     * 解析場站清單 並設定站牌資訊
     */
    private JieBusTable parseTable(JieBusRoute route, String sourceData){
        JieBusTable table = new JieBusTable();
        table.route = route;
        try {
            JieJSONObject json = new JieJSONObject(sourceData);
            // Each element is one sub-route of the route, and its Direction applies to all of its
            // stops.
            for(JieJSONObject jsonRoute : json.getJSONArrayList()) {
                int direction = jsonRoute.getInt("Direction");
                for (JieJSONObject jsonStop : jsonRoute.getJSONArrayList("Stops")) {
                    JieBusStop stop = new JieBusStop();
                    stop.city = route.city;
                    stop.id = jsonStop.getString("StopID");
                    stop.name = jsonStop.getObject("StopName").getString("Zh_tw");
                    stop.lat = jsonStop.getObject("StopPosition").getDouble("PositionLat");
                    stop.lng = jsonStop.getObject("StopPosition").getDouble("PositionLon");
                    stop.direction = direction;
                    stop.routeId = route.id;
                    // The SubRouteID of the enclosing element is stored on each stop so the lists
                    // can be ordered by it below.
                    stop.routeSubIds = jsonRoute.getString("SubRouteID");
                    stop.sequence = jsonStop.getInt("StopSequence");
                    //加入場站站牌清單 (過濾重複&虛擬站牌)
                    if (direction == 0) {
                        // A stop id already in the list, or a name containing "虛擬站", is skipped,
                        // so a stop shared by two sub-routes appears once, with the fields of the
                        // first sub-route that listed it.
                        if (JieArrayListTools.getObjectByKey("id", stop.id, table.goStopList) == null && !stop.name.contains("虛擬站")) {
                            table.goStopList.add(stop);
                        }
                    } else {
                        // Every direction other than 0 goes to the back list, not only 1.
                        if (JieArrayListTools.getObjectByKey("id", stop.id, table.backStopList) == null && !stop.name.contains("虛擬站")) {
                            table.backStopList.add(stop);
                        }
                    }
                }
            }
        }
        catch(Exception e){
            // A parse failure gives no table, and getTable reports the failure.
            JiePrint.print(e);
            return null;
        }

        //排序場站站牌
        table.goStopList   = JieArrayListTools.orderByKeyList("routeSubIds", table.goStopList, false);
        // Ordering by sequence is applied after the sub-route ordering, so sequence is the key
        // used last.
        table.goStopList   = JieArrayListTools.orderByKeyList("sequence",    table.goStopList);
        table.backStopList = JieArrayListTools.orderByKeyList("routeSubIds", table.backStopList, false);
        table.backStopList = JieArrayListTools.orderByKeyList("sequence",    table.backStopList);

        //防錯 單向公車資料處理
        if(table.goStopList.size() == 0 && table.backStopList.size() > 0) {
            // When the data has stops only in a non-zero direction, they are moved to the go list
            // so the table still shows one direction.
            table.goStopList.addAll(table.backStopList);
            table.backStopList = new ArrayList<>();
        }

        return table;
    }

    /**
     * 取得各場站公車動態
     */
    public void getTableStatus(final JieBusTable table, final JieResponse response){
        //取得各場站公車動態
        String url = "https://bus-api.example/PTX_BUS_v1.php?city=Tainan&query=" + table.route.id;
        // The query is the route id, and the same table object is updated when the reply arrives.
        JiePrint.print(url);
        JieHttpClient.get(url, new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject passObject) {
                try{
                    String source = data.toString();
                    // The reply must be a JSON array of bus entries; any parse error falls into
                    // the catch below and reports failure.
                    ArrayList<JieJSONObject> busList = new JieJSONObject(source).getJSONArrayList();

                    //更新場站的資訊
                    for(int i=0;i<table.goStopList.size();i++) {
                        JieBusStop stop = table.goStopList.get(i);
                        // Go stops are matched against entries with direction 0 and back stops
                        // with direction 1, the same codes parseTable used to split them.
                        stop = updateTableStopStatus(table.route, stop, 0, busList);
                        table.goStopList.set(i, stop);
                    }
                    for(int i=0;i<table.backStopList.size();i++) {
                        JieBusStop stop = table.backStopList.get(i);
                        stop = updateTableStopStatus(table.route, stop, 1, busList);
                        table.backStopList.set(i, stop);
                    }
                    // The listener receives the same table it got from getTable, now with status
                    // and plate numbers set.
                    response.onSuccess(table);
                }
                catch(Exception e){
                    JiePrint.print(e);
                    response.onFailure("無法取得公車動態");
                }
            }
            @Override
            public void onFailure(String reason, JiePassObject passObject) {
                JiePrint.print(reason);
                response.onFailure("無法取得公車動態");
            }
        });
    }

    /**
     * 更新場站的資訊
     */
    private JieBusStop updateTableStopStatus(JieBusRoute route, JieBusStop stop, int direction, ArrayList<JieJSONObject> busList){
        // An exception here is only printed; the stop is returned with whatever fields were set
        // before it, so one bad entry does not fail the table.
        try {
            for(JieJSONObject bus : busList){
                //檢查方向正確性
                if(!checkDirection(route.id, stop.sequence, bus, direction)) continue;

                if(stop.id.equals(bus.getString("StopID"))){
                    if(bus.contains("PlateNumb")) {
                        stop.plateNumber = bus.getString("PlateNumb");
                        // A plate number of "-1" is stored as empty text.
                        if(stop.plateNumber.equals("-1")) stop.plateNumber = "";
                    }
                    // Without an estimate the status is built in steps, each later check
                    // overriding the earlier one: default text, then next bus time, then last-bus
                    // flag, then the StopStatus code.
                    if(!bus.contains("EstimateTime")){
                        stop.status = "未發車";
                        //計算下一車班時間
                        if(bus.contains("NextBusTime")){
                            String nextBus = bus.getString("NextBusTime");
                            // The next bus time is parsed from a date-time string and shown as
                            // hours and minutes only.
                            Date date = JieDateTools.getDateFromString(nextBus, "yyyy-MM-dd'T'HH:mm:ss");
                            nextBus = JieDateTools.getStringFromDate(date, "HH:mm");
                            stop.status = nextBus;
                        }

                        //附註戴末班車已通過
                        if(bus.contains("IsLastBus")){
                            if(bus.getBoolean("IsLastBus")){
                                stop.status = "末班已過";
                            }
                        }

                        //附註說明
                        if(bus.contains("StopStatus")){
                            int stopStatus = bus.getInt("StopStatus");
                            // Codes other than 1 to 4 leave the status from the earlier steps.
                            if(stopStatus == 1){
                                stop.status = "未發車";
                            }
                            else if(stopStatus == 2){
                                stop.status = "交管不停";
                            }
                            else if(stopStatus == 3){
                                stop.status = "末班已過";
                            }
                            else if(stopStatus == 4){
                                stop.status = "未營運";
                            }
                        }

                        break;
                    }
                    // With an estimate, only the estimated seconds decide the status.
                    stop.status = getStatus(bus.getInt("EstimateTime"));
                    break;
                }
            }
        }
        catch(Exception e){
            JiePrint.print(e);
        }
        return stop;
    }

    /**
     * 檢查方向正確性
     */
    private static boolean checkDirection(String routeId, int stopSequence, JieJSONObject bus, int direction){
        // Entries with Direction 255 get their direction from other fields; any other value is
        // compared with the wanted direction as it is.
        int busDir = bus.getInt("Direction");
        if(busDir == 255){
            int subDir = -1;
            if(bus.contains("SubRouteID")){
                String subRouteId = bus.getString("SubRouteID");
                // Takes the last character of SubRouteID as a digit; a non-digit throws, which the
                // caller's catch handles.
                subDir = Integer.parseInt(subRouteId.substring(subRouteId.length()-1));

                // For a 4-character route id the digit 1 maps to direction 0 and 2 to direction 1;
                // other digits leave 255, so the entry fails the check.
                if(routeId.length() == 4) {
                    if (subDir == 1) {
                        busDir = 0;
                    } else if (subDir == 2) {
                        busDir = 1;
                    }
                }
                else if(routeId.length() == 5) {
                    if (subDir == 0 || subDir == 2) {
                        busDir = 0;
                    } else if (subDir == 1 || subDir == 3) {
                        busDir = 1;
                    }
                }
            }
            else{
                // Without SubRouteID an entry matching the stop's sequence number is accepted for
                // any direction; otherwise busDir stays 255 and the check fails, since callers
                // pass 0 or 1.
                if(stopSequence == bus.getInt("StopSequence")){
                    return true;
                }
            }
        }

        //檢查方向正確性
        if(direction != busDir) {
            return false;
        }
        return true;
    }

    /**
     * 取得 剩餘時間 狀態文字
     */
    private static String getStatus(int second){
        String status = "";
        if(second >= 0) {
            // The division is integer, so minutes are rounded down before Math.round sees them:
            // 100 s gives 1, 200 s gives 3, 250 s gives 4.
            int min = Math.round(second / 60);
            // Up to 1 minute (below 120 s) shows "進站中", 2 to 3 minutes "將進站", and 4 or more the
            // minute count, e.g. "4分".
            if(min <= 1) {
                status = "進站中";
            }
            else if(min <= 3){
                status = "將進站";
            }
            else {
                status = min + "分";
            }
        }
        else{
            // Negative seconds are shown as the last-bus-passed text.
            status = "末班已過";
        }
        return status;
    }

    /**
     * 取得站牌經過路線清單
     */
    public static void getPassList(final JieBusStop stop, final JieResponse response){
        //取得站牌-公車清單
        String url = "https://bus-api.example/PTX_BUS_v1.php?city=Tainan&query=*@" + stop.name;
        JiePrint.print(url);
        JieHttpClient.get(url, new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject passObject) {
                try{
                    String source = data.toString();
                    // A parse error in any entry fails the whole list, reported with the
                    // route-data message.
                    ArrayList<JieBusPass> passList = parsePassList(source);
                    response.onSuccess(passList);
                }
                catch(Exception e){
                    JiePrint.print(e);
                    response.onFailure("無法取得路線資料");
                }
            }
            @Override
            public void onFailure(String reason, JiePassObject passObject) {
                JiePrint.print(reason);
                response.onFailure("無法取得路線資料");
            }
        });
    }

    /**
     * 解析公車抵達站牌清單
     */
    private static ArrayList<JieBusPass> parsePassList(String data) throws Exception {
        ArrayList<JieBusPass> passList = new ArrayList<JieBusPass>();
        ArrayList<JieJSONObject> busList = new JieJSONObject(data).getJSONArrayList();
        for(JieJSONObject bus : busList){
            JieBusPass pass = new JieBusPass();

            //bus route
            // Matched by RouteID only: routes of this version carry no sub-route ids. Entries whose
            // route cannot be found are left out of the result.
            pass.route = JieBusRouteDAO.getRouteById(bus.getString("RouteID"));
            if(pass.route == null) continue;

            //路線方向
            pass.stopDirection = bus.getInt("Direction");

            if(bus.contains("EstimateTime")){
                // The status follows the same rules as the table path, without the plate number.
                pass.stopStatus = getStatus(bus.getInt("EstimateTime"));
            }
            else{
                pass.stopStatus = "未發車";

                //計算下一車班時間
                if(bus.contains("NextBusTime")){
                    String nextBus = bus.getString("NextBusTime");
                    Date date = JieDateTools.getDateFromString(nextBus, "yyyy-MM-dd'T'HH:mm:ss");
                    nextBus = JieDateTools.getStringFromDate(date, "HH:mm");
                    pass.stopStatus = nextBus;
                }

                //附註戴末班車已通過
                if(bus.contains("IsLastBus")){
                    if(bus.getBoolean("IsLastBus")){
                        pass.stopStatus = "末班已過";
                    }
                }

                //附註說明
                if(bus.contains("StopStatus")){
                    int stopStatus = bus.getInt("StopStatus");
                    if(stopStatus == 1){
                        pass.stopStatus = "未發車";
                    }
                    else if(stopStatus == 2){
                        pass.stopStatus = "交管不停";
                    }
                    else if(stopStatus == 3){
                        pass.stopStatus = "末班已過";
                    }
                    else if(stopStatus == 4){
                        pass.stopStatus = "未營運";
                    }
                }
            }

            //加入清單
            passList.add(pass);
        }
        // JieBusPassDAO.orderPassList decides the order of the returned list.
        return JieBusPassDAO.orderPassList(passList);
    }


    /* 狀態 Status
     * ------------------------------------------------------------------------------------------
     */
    /**
     * 我的最愛 公車抵達站牌狀態
     */
    public static void getFavoriteStatus(ArrayList<JieBusFavorite> favoriteList, final JieResponse response){
        // Forwards the result as it is and replaces any failure reason with the dynamic-status
        // message.
        JieBusTainanBackupDAO.parseFavoriteStatus(favoriteList, new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject passObject) {
                response.onSuccess(data);
            }

            @Override
            public void onFailure(String reason, JiePassObject passObject) {
                JiePrint.print(reason);
                response.onFailure("無法取得公車動態");
            }
        });
    }

    /**
     * 我的最愛 解析公車抵達站牌狀態
     */
    public static void parseFavoriteStatus(final ArrayList<JieBusFavorite> favoriteList, final JieResponse response){
        try{
            String query = "";
            // Builds "routeId-stopId" pairs joined by commas, e.g. favorites (R1, S1) and (R2, S2)
            // give "R1-S1,R2-S2"; an empty list gives an empty query.
            for(int i=0;i<favoriteList.size();i++){
                JieBusFavorite f = favoriteList.get(i);
                if(i == favoriteList.size()-1){
                    query += f.routeId + "-" + f.stopId;
                }
                else{
                    query += f.routeId + "-" + f.stopId + ",";
                }
            }
            String url = "https://bus-api.example/PTX_BUS_v1.php?city=Tainan&query=" + query;
            JiePrint.print(url);
            JieHttpClient.get(url, new JieResponse() {
                @Override
                public void onSuccess(Object data, JiePassObject passObject) {
                    try{
                        String source = data.toString();
                        ArrayList<JieJSONObject> busList = new JieJSONObject(source).getJSONArrayList();
                        for(int i=0;i<favoriteList.size();i++){
                            JieBusFavorite favorite = favoriteList.get(i);
                            // Each favorite is updated in place and stays in its position, so the
                            // listener gets the caller's own list back.
                            favorite = updateFavoriteStopStatus(favorite, busList);
                            favoriteList.set(i, favorite);
                        }

                        //回應結果
                        response.onSuccess(favoriteList);
                    }
                    catch(Exception e){
                        JiePrint.print(e);
                        response.onFailure("無法取得公車動態");
                    }
                }
                @Override
                public void onFailure(String reason, JiePassObject passObject) {
                    JiePrint.print(reason);
                    response.onFailure("無法取得公車動態");
                }
            });
        }
        catch(Exception e){
            JiePrint.print(e);
            response.onFailure("無法取得公車動態");
        }
    }

    /**
     * 我的最愛 更新公車站牌狀態
     * ------------------------------------------------------------------------
     */
    private static JieBusFavorite updateFavoriteStopStatus(JieBusFavorite favorite, ArrayList<JieJSONObject> busList) throws Exception {
        for(JieJSONObject bus : busList){
            //檢查方向正確性
            if(!checkDirection(favorite.routeId, favorite.stopSequence, bus, favorite.stopDirection)) continue;

            // Only the first entry for this stop after the direction filter is used; a favorite
            // with no matching entry keeps its earlier status.
            if(favorite.stopId.equals(bus.getString("StopID"))){
                if(!bus.contains("EstimateTime")){
                    favorite.stopStatus = "未發車";
                    //計算下一車班時間
                    if(bus.contains("NextBusTime")){
                        String nextBus = bus.getString("NextBusTime");
                        Date date = JieDateTools.getDateFromString(nextBus, "yyyy-MM-dd'T'HH:mm:ss");
                        nextBus = JieDateTools.getStringFromDate(date, "HH:mm");
                        favorite.stopStatus = nextBus;
                    }

                    //附註戴末班車已通過
                    if(bus.contains("IsLastBus")){
                        if(bus.getBoolean("IsLastBus")){
                            favorite.stopStatus = "末班已過";
                        }
                    }

                    //附註說明
                    if(bus.contains("StopStatus")){
                        // Exceptions here are not caught locally and reach the catch in
                        // parseFavoriteStatus.
                        int stopStatus = bus.getInt("StopStatus");
                        if(stopStatus == 1){
                            favorite.stopStatus = "未發車";
                        }
                        else if(stopStatus == 2){
                            favorite.stopStatus = "交管不停";
                        }
                        else if(stopStatus == 3){
                            favorite.stopStatus = "末班已過";
                        }
                        else if(stopStatus == 4){
                            favorite.stopStatus = "未營運";
                        }
                    }
                }
                else {
                    favorite.stopStatus = getStatus(bus.getInt("EstimateTime"));
                }
                break;
            }
        }
        // The same favorite object is returned after its status is updated.
        return favorite;
    }
}
