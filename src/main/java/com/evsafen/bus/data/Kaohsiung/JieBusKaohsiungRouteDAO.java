/*
 * Downloads the full Kaohsiung route list in one request and turns each entry into a JieBusRoute
 * with the city fixed to Kaohsiung. Parse exceptions and network failures both go to
 * getRouteListFailure, which prints the detail and gives the caller a fixed message.
 */
package com.evsafen.bus.data.Kaohsiung;

import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;

public class JieBusKaohsiungRouteDAO {

    public static void getRouteList(final JieResponse response){
        String url =  "https://ibus.tbkc.gov.tw/bus/NewAPI/RealRoute.ashx?type=GetRoute&Lang=Cht";
        JiePrint.print(url);
        JieHttpClient.get(url, new JieResponse() {
            @Override
            public void onSuccess(Object o, JiePassObject passObject) {
                try {
                    ArrayList<JieBusRoute> routeList = parseRouteList(o.toString());
                    response.onSuccess(routeList);
                } catch (Exception e) {
                    getRouteListFailure(e.getLocalizedMessage(),response);
                }
            }

            @Override
            public void onFailure(String error, JiePassObject passObject) {
                getRouteListFailure(error,response);
            }
        });
    }

    private static ArrayList<JieBusRoute> parseRouteList(final String json) throws Exception{
        ArrayList<JieBusRoute> routeList = new ArrayList<>();
        JieJSONObject body = new JieJSONObject(json);
        for(JieJSONObject obj:body.getJSONArrayList()){
            JieBusRoute route = new JieBusRoute();
            route.city = "Kaohsiung";
            route.id = obj.getString("ID");
            route.name = obj.getString("nameZh");
            route.departureStopName = obj.getString("departureZh");
            route.destinationStopName = obj.getString("destinationZh");
            route.desc = obj.getString("ddesc");
            String timeKey = "時刻表";
            String timeValue = obj.getString("TimeTableUrl");
            // info is a one-key JSON object whose key is the timetable label and whose value is
            // the TimeTableUrl field. The value is inserted without escaping, so a quote in it
            // would break the JSON.
            route.info = "{\""+timeKey+"\":\""+timeValue+"\"}";
            routeList.add(route);
        }
        return routeList;
    }

    /**
     * Only the fixed text reaches response; the detail goes only to the print log.
     */
    public static void getRouteListFailure(String msg,JieResponse response){
        JiePrint.print("無法取得路線資料："+msg);
        response.onFailure("無法取得路線資料");
    }
}
