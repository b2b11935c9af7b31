/*
 * Builds a city's route list from a bundled JSON asset at city/BusRoute+city+.json, parsing it on
 * a JieLoader and reporting through the response in its complete step. Each array entry becomes
 * one JieBusRoute with a name, end stops, a description and, when present, a map link in info.
 */
package com.evsafen.bus.data.PTX;

import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieIOTools;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieLoader;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;

public class JieBusPTXRouteDAO {

    public static void getRouteList(final String city, final JieResponse response) {

        // The method only constructs the loader; nothing here calls load() or complete() directly.
        new JieLoader(){

            // These fields carry the outcome of load() to complete(); a non-null failureMessage
            // means loading failed.
            private ArrayList<JieBusRoute> routeList = new ArrayList<>();
            private String failureMessage = null;

            @Override
            public void load() {
                try {
                    // Any exception, whether from reading the asset or from parsing, is held
                    // rather than thrown, so complete() can report it.
                    routeList = parseRouteList(city, JieIOTools.readAssets(city + "/BusRoute" + city + ".json"));
                } catch (Exception e) {
                    failureMessage = e.getLocalizedMessage();
                }
            }

            @Override
            public void complete() {
                // A failure message takes priority; otherwise routeList is delivered, and it is
                // empty if the asset holds an empty array.
                if (failureMessage != null) getRouteListFailure(failureMessage, response);
                else response.onSuccess(routeList);
            }
        };

    }

    private static ArrayList<JieBusRoute> parseRouteList(String city, String json) throws Exception {
        ArrayList<JieBusRoute> routeList = new ArrayList<>();
        ArrayList<JieJSONObject> jsonArrayList = new JieJSONObject(json).getJSONArrayList();
        for (JieJSONObject jsonObject : jsonArrayList) {
            routeList.add(parseRoute(city, jsonObject));
        }
        return routeList;
    }

    private static JieBusRoute parseRoute(String city, JieJSONObject jsonObject) throws Exception {
        JieBusRoute route = new JieBusRoute();
        route.city = city;
        route.id = jsonObject.getString("RouteID");
        route.name = jsonObject.getObject("RouteName").getString("Zh_tw");
        route.departureStopName = jsonObject.getString("DepartureStopNameZh");
        route.destinationStopName = jsonObject.getString("DestinationStopNameZh");
        // With end stops A and B, desc is A-B; it is just B when the departure name is empty.
        if(route.departureStopName.equals("")) route.desc = route.destinationStopName;
        else route.desc = route.departureStopName + "-" + route.destinationStopName;
        // info holds a one-key JSON object whose value is the RouteMapImageUrl; when that field is
        // absent, info is left untouched.
        if (jsonObject.contains("RouteMapImageUrl")) {
            route.info = "{" + "\"" + "路線簡圖/時刻表" + "\":" + "\"" + jsonObject.getString("RouteMapImageUrl") + "\"" + "}";
        }
        return route;
    }

    public static void getRouteListFailure(String message, JieResponse response) {
        JiePrint.print("無法載入路線資料：" + message);
        response.onFailure("無法載入路線資料");
    }

}
