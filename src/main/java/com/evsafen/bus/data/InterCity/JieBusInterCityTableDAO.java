/*
 * Builds an inter-city bus timetable for one route by requesting the stop list for each direction
 * in turn and merging both into a JieBusTable with route info and the update date. getTable drives
 * the flow and relies on static state shared by every instance: currentDomain picks the host, and
 * retryCount with isBackupMode decides when to stop asking the primary service and send every
 * request to JieBusInterCityBackupTableDAO. A delivered table may lack stop coordinates. Those are
 * copied by stop name from a table fetched through the backup DAO and cached per route id, and
 * then the same response receives the table a second time.
 */
package com.evsafen.bus.data.InterCity;

import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieOKHttpClient;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;
import java.util.HashMap;

public class JieBusInterCityTableDAO {

    //台灣公車
    public static final String DOMAIN = "taiwanbus";
    //有些台灣公車會無法取得路線資料 使用備援取代
    public static final String DOMAIN_BACKUP = "4125284";
    private static HashMap<String,JieBusTable> tableMap = new HashMap<>();

    /**
     * Host part used by every stop-list request; it changes to DOMAIN_BACKUP after the first
     * failure on DOMAIN, and nothing here sets it back.
     */
    public static String currentDomain = DOMAIN;
    /**
     * Failures counted since the last domain switch; a failure that finds it already at 1 sets
     * isBackupMode, after which getTable goes straight to the backup DAO for as long as the class
     * stays loaded.
     */
    public static int retryCount = 0;
    public static boolean isBackupMode = false;
    //route id -> backup table used to fill in the stop coordinates
    private static HashMap<String,JieBusTable> locationTableMap = new HashMap<>();

    /**
     * Results reach response only through callbacks. On success the caller gets the table at once
     * and may get it again later, once missing coordinates have been filled in.
     */
    public void getTable(final JieBusRoute route,final JieResponse response){
        if(!isBackupMode) {
            getTableByRoute(route, new JieResponse() {
                @Override
                public void onSuccess(Object o, JiePassObject passObject) {
                    //cast to a bus table
                    final JieBusTable table = (JieBusTable) o;
                    //send the respond
                    response.onSuccess(table);
                    //check if the latlng of the stops is 0
                    checkTableStopLocation(table, response);

                }

                @Override
                public void onFailure(String error, JiePassObject passObject) {
                    // Trace from a fresh state: the first failure on DOMAIN moves retryCount from
                    // 0 to 1, asks the backup DAO, switches to DOMAIN_BACKUP with retryCount 0 and
                    // retries. A failure there moves it to 1 and asks the backup DAO with no
                    // further retry. The next failure sets isBackupMode.
                    if (retryCount < 1) {
                        retryCount = retryCount + 1;
                    } else {
                        isBackupMode = true;
                    }
                    //use backup table
                    new JieBusInterCityBackupTableDAO().getTable(route, response);
                    // This retry can happen only once, because currentDomain is never set back to
                    // DOMAIN.
                    if (currentDomain.equals(DOMAIN)) {
                        currentDomain = DOMAIN_BACKUP;
                        retryCount = 0;
                        getTable(route, response);
                    }
                }
            });
        }
        else{
            new JieBusInterCityBackupTableDAO().getTable(route,response);
        }
    }

    //the real method to get bus table
    private void getTableByRoute(final JieBusRoute route,final JieResponse response){
        //this method contains 2 progress
        //1. retrieve the goStopList
        getTableStopList(route, 0, new JieResponse() {
            @Override
            public void onSuccess(Object o, JiePassObject passObject) {
                //cast to the goStopList
                final JieBusTable table = new JieBusTable();
                table.route = route;
                table.goStopList = (ArrayList<JieBusStop>)o;

                //check if the departure name and the destination name is empty
                if(table.route.departureStopName.equals("")&&table.route.destinationStopName.equals("")){
                    // Names are filled only when both were empty, from the first and last go
                    // stops; go stops A, B, C give departure A and destination C.
                    if(table.goStopList.size()>0) {
                        table.route.departureStopName = table.goStopList.get(0).name;
                        table.route.destinationStopName = table.goStopList.get(table.goStopList.size()-1).name;
                    }
                }
                //2. retrieve the backStopList
                getTableStopList(route, 1, new JieResponse() {
                    @Override
                    public void onSuccess(Object o, JiePassObject passObject) {
                        //cast to the backStopList
                        table.backStopList = (ArrayList<JieBusStop>)o;
                        //check if the departure is empty
                        if(table.route.departureStopName.equals("")) {
                            //also set the last stop on the back stop as the departure
                            if(table.backStopList.size()>0) {
                                // Reached when the departure is still empty, either because the go
                                // list was empty or because only the destination had been set; the
                                // destination is left as it was.
                                table.route.departureStopName = table.backStopList.get(table.backStopList.size() - 1).name;
                            }
                        }
                        //save the timetable and fare urls as route info
                        table.route.info = getTableRouteInfo(table);
                        //record the update date
                        table.updateTime = JieDateTools.getTodayString();
                        //send the respond
                        response.onSuccess(table);
                    }

                    @Override
                    public void onFailure(String error, JiePassObject passObject) {
                        //send the error
                        response.onFailure(error);
                    }
                });
            }

            @Override
            public void onFailure(String error, JiePassObject passObject) {
                //send the error
                response.onFailure(error);
            }
        });
    }

    //build the route info json with the timetable and fare urls
    public static String getTableRouteInfo(JieBusTable table){
        // Drops the last character of the route id for the timetable query and appends 1 for the
        // fare query, so id 12340 gives 1234 and 123401. An empty id makes substring throw
        // StringIndexOutOfBoundsException.
        String routeId = table.route.id.substring(0,table.route.id.length()-1);
        String ticketRouteId = table.route.id + "1";
        String timeUrl = "https://web.taiwanbus.tw/eBUS/subsystem/TimeTable/TimeTableAPIByWeek.aspx?RouteId="+routeId+"&SearchDate="+JieDateTools.getTodayString("yyyy/MM/dd");
        String ticketUrl = "https://web.taiwanbus.tw/eBUS/subsystem/ticket/TMSQuery.aspx?routedata="+ticketRouteId+"&app=true";
        String timeKey = "時刻表";
        String ticketKey = "票價表";
        // The URLs are concatenated without escaping, so the string stays valid JSON only while
        // they contain no quote or backslash.
        String info = "{\""+timeKey+"\":\""+timeUrl+"\",\""+ticketKey+"\":\""+ticketUrl+"\"}";
        return info;
    }

    //to search the stops of the route
    public void getTableStopList(final JieBusRoute route,final int direction,final JieResponse response){
        //the api uses 1 for go and 2 for back
        int id = 0;
        // Any direction other than 0 or 1 leaves id at 0.
        if(direction==0){
            id = 1;
        }
        else if(direction==1){
            id = 2;
        }
        // The direction digit is appended straight to the route id, so route 1234 going back gives
        // key 12342.
        String url = "https://www."+currentDomain+".tw/eBUSPage/Query/ws/getRData.ashx?type=4&key="+route.id+id;
        JiePrint.print(url);
        //enqueue the request
        JieOKHttpClient.get(url, new JieResponse() {
            @Override
            public void onSuccess(Object o, JiePassObject passObject) {
                // Parse errors, including a NumberFormatException from a coordinate, reach the
                // caller with the same message as network errors.
                try {
                    //parse the response
                    ArrayList<JieBusStop> stopList = parseTableStopList(route,direction,o.toString());
                    //send the parsed data
                    response.onSuccess(stopList);
                } catch (Exception e) {
                    //show the error
                    JiePrint.print(e.getMessage());
                    //send the error
                    response.onFailure("無法取得公車動態");
                }
            }

            @Override
            public void onFailure(String error, JiePassObject passObject) {
                //show the error
                JiePrint.print(error);
                //send the error
                response.onFailure("無法取得公車動態");
            }
        },3);
    }

    //parse the response from internet
    private static ArrayList<JieBusStop> parseTableStopList(JieBusRoute route,int direction,String response)throws Exception{
        //get the stop array list
        ArrayList<JieBusStop> list = new ArrayList<>();
        //convert to a json object
        JieJSONObject body = new JieJSONObject(response);
        //get the array on the body
        for(JieJSONObject obj:body.getJSONArrayList("data")){
            // Each stop carries the route's city and id and the caller's direction (0 or 1), not
            // the service's digit.
            JieBusStop stop = new JieBusStop();
            stop.city = route.city;
            stop.id = obj.getString("sid");
            stop.name = obj.getString("na");
            stop.lat = checkLocationFormat( obj.getString("lat") );
            stop.lng = checkLocationFormat( obj.getString("lon") );
            stop.status = obj.getString("ptime");
            stop.plateNumber = obj.getString("car");
            stop.direction = direction;
            stop.routeId = route.id;
            //filter the same
            if(JieArrayListTools.getObjectByKey("id",stop.id,list)==null) {
                // The stop is added only when getObjectByKey returns null for its id, so the first
                // entry for an id is the one kept.
                list.add(stop);
            }
       }
        return list;
    }

    /**
     * A string with no dot gives 0, which checkTableStopLocation reads as missing. One dot parses
     * as is, so 25.04 gives 25.04. With two or more dots only the first two parts are kept, so
     * 121.5.3 gives 121.5. A non-numeric part makes Double.parseDouble throw.
     */
    private static double checkLocationFormat(String location){
        double d = 0;
        if(location.contains(".")){
            String str[] = location.split("\\.");
            if(str.length>2){
                String s = str[0]+"."+str[1];
                d = Double.parseDouble(s);
            }
            else{
                d = Double.parseDouble(location);
            }
        }
        return d;
    }

    //check whether the first stop has no latlng
    private void checkTableStopLocation(final JieBusTable table,final JieResponse response){
        // Set to false when coordinates count as missing. Only the first go stop is checked, or
        // the first back stop when the go list is empty; no other stop is looked at.
        boolean errorFlag = true;
        if(table.goStopList.size()>0){
            JieBusStop stop = table.goStopList.get(0);
            if(stop.lat==0&&stop.lng==0){
                errorFlag = false;
            }
        }
        else if(table.backStopList.size()>0){
            JieBusStop stop = table.backStopList.get(0);
            if(stop.lat==0&&stop.lng==0){
                errorFlag = false;
            }
        }
        if(!errorFlag){
            // The cache is static and nothing here clears it, so a route keeps using the first
            // backup table fetched for it.
            final JieBusTable tempTable = locationTableMap.get(table.route.id);
            if(tempTable!=null){
                getTableStopLocation(table,tempTable,response);
            }
            else{
                // The backup route lookup serves only as a coordinate source; if it fails the
                // error is just printed and response gets no second call.
                new JieBusInterCityBackupTableDAO().getTableByRoute(table.route, new JieResponse() {
                    @Override
                    public void onSuccess(Object o, JiePassObject passObject) {
                        final JieBusTable locationTable = (JieBusTable) o;
                        locationTableMap.put(table.route.id,locationTable);
                        getTableStopLocation(table,locationTable,response);
                    }

                    @Override
                    public void onFailure(String error, JiePassObject passObject) {
                        JiePrint.print(error);
                    }
                });
            }
        }
    }

    /**
     * Go stops take coordinates from the backup go list and back stops from the backup back list,
     * and then the same table object is sent to response again.
     */
    private void getTableStopLocation(final JieBusTable table,final JieBusTable locationTable,final JieResponse response){
            for(int i=0;i<table.goStopList.size();i++){
                JieBusStop stop = table.goStopList.get(i);
                stop = getStopLocation(stop,locationTable.goStopList);
                table.goStopList.set(i,stop);
            }
            for(int i=0;i<table.backStopList.size();i++){
                JieBusStop stop = table.backStopList.get(i);
                stop = getStopLocation(stop,locationTable.backStopList);
                table.backStopList.set(i,stop);
            }
            response.onSuccess(table);
    }

    //copy the latlng of the stop with the same name
    private JieBusStop getStopLocation(JieBusStop findStop,ArrayList<JieBusStop> locationList){
        // Matching is by exact name, and the first match wins. A stop with no match keeps its
        // current, possibly zero, coordinates. findStop itself is changed, so the set calls in
        // getTableStopLocation put back the same object.
        for(JieBusStop stop:locationList){
            if(findStop.name.equals(stop.name)){
                findStop.lat = stop.lat;
                findStop.lng = stop.lng;
                return findStop;
            }
        }
        return findStop;
    }
}
