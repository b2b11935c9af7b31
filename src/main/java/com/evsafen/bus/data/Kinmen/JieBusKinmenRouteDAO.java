/*
 * Loads the bundled Kinmen route file and turns it into route objects. getSourceData is the shared
 * entry point: the pass, stop and table lookups also use it to get the raw JSON text, which it
 * hands to a JieCallback. getRouteList runs that text through parseRouteList and reports either
 * the list or a fixed failure message to a JieResponse.
 */
package com.evsafen.bus.data.Kinmen;

import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieIOTools;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieLoader;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;

/**
 * 查詢金門縣公車路線來源
 */
public class JieBusKinmenRouteDAO {

    /**
     * 路線資料來源
     */
    private static String sourceData;

    /**
     * 查詢金門縣公車路線清單
     */
    public static void getRouteList(final JieResponse response) {

        JieBusKinmenRouteDAO.getSourceData(new JieCallback() {
            @Override
            public void onComplete(Object result, JiePassObject passObject) {
                try {
                    //解析金門公車路線來源
                    ArrayList<JieBusRoute> list = JieBusKinmenRouteDAO.parseRouteList(result.toString());
                    response.onSuccess(list);
                } catch (Exception e) {
                    JieBusKinmenRouteDAO.getRouteListFailure(e.getLocalizedMessage(), response);
                }
            }
        });
    }

    /**
     * 讀取金門縣公車路線來源資料
     */
    public static void getSourceData(final JieCallback callback) {

        //目前無路線資料
        if (JieBusKinmenRouteDAO.sourceData == null) {

            //從assets讀取公車路線資料
            new JieLoader() {

                private String sourceData = null;

                @Override
                public void load() {
                    this.sourceData = JieIOTools.readAssets("KinmenCounty/BusRouteKinmenCounty.json");
                }

                @Override
                public void complete() {
                    callback.onComplete(sourceData);
                }
            };
        } else {
            callback.onComplete(JieBusKinmenRouteDAO.sourceData);
        }
    }

    /**
     * 解析金門縣公車路線來源
     */
    private static ArrayList<JieBusRoute> parseRouteList(String result) throws Exception {
        ArrayList<JieBusRoute> list = new ArrayList<>();

        //1.將路線來源組合成物件與JSON清單
        JieJSONObject allJson = new JieJSONObject(result);
        // Each element of the top-level "new" array is one route, carrying both its directions.
        ArrayList<JieJSONObject> listJson = allJson.getJSONArrayList("new");

        //2.轉換JSON資料來源成物件清單
        for (JieJSONObject json : listJson) {
            JieBusRoute route = new JieBusRoute();
            route.city = "KinmenCounty";
            // Every route is tagged KinmenCounty; stop objects built later copy this city from the
            // route.
            route.id = json.getString("routeId");
            route.name = json.getString("name");
            route.departureStopName = json.getString("departure");
            route.destinationStopName = json.getString("destination");
            route.desc = json.getString("ddes");
            // info holds JSON text with two entries, 時刻表 and 票價表, each a web page address. Every
            // route gets the same pair.
            route.info = "{\"時刻表\":\"" + "https://bus.kinmen.gov.tw/?p=242" + "\",\"票價表\":\"" + "https://bus.kinmen.gov.tw/?p=250" + "\"}";
            list.add(route);
        }

        return list;
    }

    /**
     * 處理載入失敗事件
     */
    public static void getRouteListFailure(String failureMessage, JieResponse response) {
        // The detailed message goes only to the log; the response always receives the same fixed
        // text.
        JiePrint.print("無法載入路線資料：" + failureMessage);
        response.onFailure("無法載入路線資料");
    }
}
