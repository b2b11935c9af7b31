/*
 * Searches Taipei bus routes by query text. queryRouteList obtains a token and posts the query,
 * then parseRouteList scrapes the routes from the returned HTML list items. The last successful
 * result and its query are kept in static fields. A later longer query with a numeric tail is
 * answered from this cache without a request. getRouteList only fires a token request and answers
 * with an empty list. A server error containing "500" is retried once after a delay, through the
 * shared retryCount.
 */
package com.evsafen.bus.data.Taipei;

import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieDelayCall;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;

import java.util.ArrayList;
import java.util.HashMap;

public class JieBusTaipeiRouteDAO {
    
    /*
     Only requests a token; the route list itself is returned empty.
     */
    public static void getRouteList(final JieCallback callback) {
        JieBusTaipeiTokenDAO.getToken(new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject po) {
                
            }

            @Override
            public void onFailure(String errorMsg, JiePassObject po) {
                
            }
        });

        // The callback runs right away with an empty list, without waiting for the token request
        // started above.
        callback.onComplete(new ArrayList<JieBusRoute>());
    }
    
    /**
     * Holds the routes from the last successful server query and is replaced as a whole on each
     * one; it starts empty, so the cache path is off until a query succeeds.
     */
    private static ArrayList<JieBusRoute> tmpQueryRouteList = new ArrayList<>();
    /**
     * The query whose server result tmpQueryRouteList holds.
     */
    private static String tmpQueryRouteString = "";
    /**
     * A "500" failure is retried once; a second one, or any other failure, reaches the caller.
     */
    private static int retryCount = 0;
    /*
     https://ebus.gov.taipei/Query/QBusRoute
     */
    public static void queryRouteList(final String queryRouteString, final JieResponse response) {
        // An empty query answers with an empty list and sends no request.
        if(!JieStringTools.isEmpty(queryRouteString)) {
            // A query of two or more characters whose part after the first character is numeric,
            // such as "A12", is searched by name in the cached list instead of on the server, but
            // only once the cache is non-empty and holds the result of a query it starts with,
            // such as "A1".
            if(queryRouteString.length() > 1 && JieObjectTools.isNumeric(queryRouteString.substring(1)) && tmpQueryRouteList.size() > 0 && queryRouteString.startsWith(tmpQueryRouteString)) {
                JiePrint.print("使用tmpQueryRouteList查詢");
                // The cached routes are searched on their "name" field with the full query, e.g.
                // "A12" against the routes cached for "A1". A single-character query, or one with
                // a non-numeric tail such as "AB", always goes to the server.
                ArrayList<JieBusRoute> searchRoutes = JieArrayListTools.searchObjectArrayListByKey("name", queryRouteString, tmpQueryRouteList);
                response.onSuccess(searchRoutes);
            } else {
                JieBusTaipeiTokenDAO.getToken(new JieResponse() {
                    @Override
                    public void onSuccess(Object data, JiePassObject po) {
                        String token = data.toString();

                        HashMap<String, String> header = new HashMap<>();
                        header.put("__RequestVerificationToken", token);
                        // The query text goes out as a header named like a form field, beside the
                        // token.
                        header.put("QueryModel.QueryString", queryRouteString);
                        header.put("X-Requested-With", "XMLHttpRequest");
                        JieHttpClient.post("https://ebus.gov.taipei/Query/QBusRoute", header, new JieResponse() {
                            @Override
                            public void onSuccess(Object data, JiePassObject po) {
                                retryCount = 0;
                                try {
                                    ArrayList<JieBusRoute> routeList = parseRouteList(data.toString());
                                    // The cache is replaced only after parsing succeeds, and
                                    // before the caller is answered, so a failed query keeps the
                                    // previous cache.
                                    tmpQueryRouteList = routeList;
                                    tmpQueryRouteString = queryRouteString;
                                    response.onSuccess(routeList);
                                } catch (Exception e) {
                                    queryRouteListFailure(e.getLocalizedMessage(), response);
                                }
                            }

                            @Override
                            public void onFailure(String errorMsg, JiePassObject po) {
                                // Error text containing "500" retries the same query once after one
                                // second, with a new token.
                                if(errorMsg.contains("500") && retryCount < 1) {
                                    retryCount = retryCount + 1;
                                    JiePrint.print("錯誤500，嘗試重新連線...");
                                    JieDelayCall.delay(1.0, new JieCallback() {
                                        @Override
                                        public void onComplete(Object tag, JiePassObject po) {
                                            queryRouteList(queryRouteString, response);
                                        }
                                    });
                                } else {
                                    retryCount = 0;
                                    queryRouteListFailure(errorMsg, response);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(String errorMsg, JiePassObject po) {
                        // A token failure passes the raw error text through with no retry.
                        response.onFailure(errorMsg);
                    }
                });
            }
        } else {
            response.onSuccess(new ArrayList<JieBusRoute>());
        }
    }
    
    /**
     * Splits the HTML on "</li>" and turns each piece containing "routeid=" into a route. The id
     * is the text between "routeid=" and the next "class". id, name and desc have every space
     * removed. departureStopName and destinationStopName are not set here. A response without
     * "</li>" gives an empty list, not an exception.
     */
    private static ArrayList<JieBusRoute> parseRouteList(String routeListData) throws Exception {
        ArrayList<JieBusRoute> routeList = new ArrayList<>();
        
        if(routeListData.contains("</li>")) {
            String[] routeDataList = routeListData.split("</li>");
            for(String routeData : routeDataList) {
                if(routeData.contains("routeid=")) {
                    JieBusRoute route = new JieBusRoute();
                    route.city = "Taipei";
                    route.id = JieStringTools.substringAfterFromTo(routeData, "routeid=", "class");
                    route.id = route.id.replace(" ", "");
                    route.name = JieStringTools.substringAfterFromTo(routeData, "<p class=\"auto-list-findroute-bus\">", "</p>");
                    route.name = route.name.replace(" ", "");
                    route.desc = JieStringTools.substringAfterFromTo(routeData, "<p class=\"auto-list-findroute-place\">", "</p>");
                    route.desc = route.desc.replace(" ", "");
                    routeList.add(route);
                }
            }
        
        }
        
        return routeList;
    }
    
    /**
     * The caller gets fixed text and the detail goes to the log; the retry path and the parse path
     * both end here.
     */
    private static void queryRouteListFailure(String errorMsg, JieResponse response) {
        JiePrint.print("無法取得路線資料：" + errorMsg);
        response.onFailure("無法取得路線資料");
    }
    
}
