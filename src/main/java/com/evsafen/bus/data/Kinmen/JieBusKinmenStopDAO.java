/*
 * Finds stops near a location by scanning the raw Kinmen route text as plain strings rather than
 * as JSON. getNearStopList gets the text through JieBusKinmenRouteDAO.getSourceData and passes it
 * to parseNearStopList. That method cuts the text at every stopId key, pre-filters each piece by
 * its coordinate text and checks the exact distance against a limit of 1.0. It keeps one stop per
 * name and sorts the result by distance before it goes to response.onSuccess.
 */
package com.evsafen.bus.data.Kinmen;

import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 查詢金門縣公車站牌資料來源
 */
public class JieBusKinmenStopDAO {

    /**
     * 查詢附近的金門公車站牌
     */
    public static void getNearStopList(final JieLocation location, final JieResponse response) {

        JieBusKinmenRouteDAO.getSourceData(new JieCallback() {
            @Override
            public void onComplete(Object result, JiePassObject passObject) {
                try {
                    //解析附近站牌
                    ArrayList<JieBusStop> list = JieBusKinmenStopDAO.parseNearStopList(location, result.toString());
                    response.onSuccess(list);
                } catch (Exception e) {
                    JieBusKinmenStopDAO.getNearStopListFailure(e.getLocalizedMessage(), response);
                }
            }
        });
    }

    /**
     * 從路線來源解析附近站牌
     */
    private static ArrayList<JieBusStop> parseNearStopList(JieLocation location, String result) throws Exception {
        ArrayList<JieBusStop> list = new ArrayList<>();

        //1.設定搜尋範圍
        double searchRange = 1.0;//搜尋範圍(KM)

        //2.用經緯度縮小範圍
        String lat1 = String.format(Locale.US, "%.2f", location.lat);//緯度(取小數點後兩位，相當於1公里)
        // Three strings per axis form a coarse window: a latitude of 24.4321 gives "24.44",
        // "24.42" and "24.43". Formatting again with %.2f also absorbs float error from adding or
        // subtracting 0.01.
        lat1 = String.format(Locale.US, "%.2f", Double.parseDouble(lat1) + 0.01);//緯度+0.01
        String lat2 = String.format(Locale.US, "%.2f", location.lat);//緯度(取小數點後兩位，相當於1公里)
        lat2 = String.format(Locale.US, "%.2f", Double.parseDouble(lat2) - 0.01);//緯度-0.01
        String lat3 = String.format(Locale.US, "%.2f", location.lat);//緯度(取小數點後兩位，相當於1公里)
        String lng1 = String.format(Locale.US, "%.2f", location.lng);//經度(取小數點後兩位，相當於1公里)
        lng1 = String.format(Locale.US, "%.2f", Double.parseDouble(lng1) + 0.01);//經度+0.01
        String lng2 = String.format(Locale.US, "%.2f", location.lng);//經度(取小數點後兩位，相當於1公里)
        lng2 = String.format(Locale.US, "%.2f", Double.parseDouble(lng2) - 0.01);//經度-0.01
        String lng3 = String.format(Locale.US, "%.2f", location.lng);//經度(取小數點後兩位，相當於1公里)

        //3.取得路線來源資料
        String[] rows = result.split("\"stopId\":");
        // Each piece after the split starts with one stop's id and fields; the first piece holds
        // the text before any stop.
        for (String row : rows) {

            //初步以經緯度過濾
            if (!(row.contains(lat3) || row.contains(lat1) || row.contains(lat2)) || !(row.contains(lng3) || row.contains(lng1) || row.contains(lng2))) {
                // A piece passes only if its text contains one of the three latitude strings and
                // one of the three longitude strings. This cheap check avoids parsing numbers for
                // most stops.
                continue;
            }

            //取得詳細經緯度資料
            double lat = Double.parseDouble(JieStringTools.removeAllNextLine(JieStringTools.substringAfterFromTo(row, "\"y\":", "}")));
            // Latitude is the text after "y": up to the next }, with line breaks removed.
            // Longitude is the text after "x": up to the next comma. A piece shaped otherwise
            // throws, and the whole search then fails.
            double lng = Double.parseDouble(JieStringTools.substringAfterFromTo(row, "\"x\":", ","));

            //比較站名經緯度與目前位置經緯度，判定是否在搜尋範圍內
            double distance = JieLocationTools.getDistanceBetween(location.lat, location.lng, lat, lng);
            // A stop farther than 1.0 by getDistanceBetween is dropped, even when it lies inside
            // the coarse window.
            if (distance > searchRange) {
                continue;
            }

            //取得站名並解碼
            String stopName = JieStringTools.substringAfterFromTo(row, "\"name\":\"", "\"");
            // The raw text is not JSON-parsed, so the name is decoded before it is compared or
            // shown. An empty result is skipped.
            stopName = JieStringTools.decodeUnicode(stopName);

            if (JieStringTools.isEmpty(stopName)) {
                continue;
            }

            //只新增去除重複站名
            if (JieArrayListTools.getObjectByKey("name", stopName, list) == null) {
                // A name seen on many routes or directions is kept once. It keeps the coordinates
                // and distance of its first in-range occurrence in text order, which need not be
                // the nearest one.
                JieBusStop stop = new JieBusStop();
                stop.city = "KinmenCounty";
                stop.name = stopName;
                stop.lat = lat;
                stop.lng = lng;
                stop.distance = distance;
                list.add(stop);
            }
        }

        //依站牌距離排序清單
        list = JieArrayListTools.orderByKeyList("distance", list);

        // When no stop lies in range, an empty list is still reported as a success.
        return list;
    }

    /**
     * 處理查詢失敗事件
     */
    private static void getNearStopListFailure(String failureMessage, JieResponse response) {
        JiePrint.print("無法取得站牌資料：" + failureMessage);
        response.onFailure("無法取得站牌資料");
    }
}
