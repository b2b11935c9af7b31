/*
 * Fetches the Tainan route list from the city's bus web API and turns each JSON entry into a
 * JieBusRoute. getRouteList sends the GET request and parseRouteList builds the routes. A network
 * failure or a parse exception goes to getRouteListFailure, which logs it and hands the same
 * response to JieBusTainanBackupRouteDAO. The caller's result therefore comes from either the
 * primary service or the backup source.
 */
package com.evsafen.bus.data.Tainan;

import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;
import java.util.HashMap;

public class JieBusTainanRouteDAO {
    
    public static void getRouteList(final JieResponse response) {
        String query = "https://2384.tainan.gov.tw/NewTNBusAPI_V2/API/PathListV2.ashx";
        JiePrint.print(query);
        
        HashMap<String, String> header = new HashMap<>();
        // A browser-style User-Agent header is sent with the request.
        header.put("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/77.0.3865.90 Safari/537.36");
        JieHttpClient.get(query, header, new JieResponse() {
            @Override
            public void onSuccess(Object tag, JiePassObject po) {
                try {
                    ArrayList<JieBusRoute> routeList = parseRouteList(tag.toString());
                    response.onSuccess(routeList);
                } catch (Exception e) {
                    // This class never calls response.onFailure itself; both the parse path and
                    // the network path end in the backup lookup.
                    getRouteListFailure(e.getLocalizedMessage(), response);
                }
            }

            @Override
            public void onFailure(String errorMsg, JiePassObject po) {
                getRouteListFailure(errorMsg, response);
            }
        }, 3000);
    }
    
    private static ArrayList<JieBusRoute> parseRouteList(String routeListData) throws Exception {
        ArrayList<JieBusRoute> routeList = new ArrayList<>();
        
        JieJSONObject routeJSON = new JieJSONObject(routeListData);
        // The response body is read as a top-level JSON array, with one object per route.
        ArrayList<JieJSONObject> jsonList = routeJSON.getJSONArrayList();
        for(JieJSONObject json : jsonList) {
            JieBusRoute route = new JieBusRoute();
            route.city = "Tainan";
            route.id = json.getString("id");
            route.name = json.getString("name");
            route.departureStopName = json.getString("Dept");
            route.destinationStopName = json.getString("Dest");
            // desc joins the two terminal names with a bare hyphen, e.g. Dept "X" and Dest "Y"
            // give "X-Y".
            route.desc = route.departureStopName + "-" + route.destinationStopName;
            
            String routeInfoURL = "http://www.2384.com.tw/ebus/pathInfo.jsp?pathId=" + route.id;
            // info is the text of a one-entry JSON object: a fixed label key mapped to the
            // route-info page URL for this route id.
            route.info = "{\"路線簡圖/時刻表/票價表\":\"" + routeInfoURL + "\"}";
            
            routeList.add(route);
        }
        
        return routeList;
    }
    
    /**
     * Logs the error text and then delegates to the backup DAO.
     */
    private static void getRouteListFailure(String errorMsg, JieResponse response) {
        JiePrint.print("無法取得路線資料：" + errorMsg);
        JiePrint.print("無法取得路線資料，使用備用站。");
        JieBusTainanBackupRouteDAO.getRouteList(response);
    }
    
}
