/*
 * Finds named stops within distance 1 of a location by scanning a city's raw stop JSON as text
 * rather than parsing it. getNearStopList asks JieBusPTXTableDAO for the stop source data on the
 * UI thread. parseNearStopList then filters, deduplicates by name and sorts by distance before the
 * response is called.
 */
package com.evsafen.bus.data.PTX;

import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.activity.JieUIActivity;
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

public class JieBusPTXStopDAO {

    //緯度每0.01約等於1公里

    public static void getNearStopList(final String city, final JieLocation location, final JieResponse response) {
        // The request starts on the current activity's UI thread, so JieUIActivity.currentActivity
        // must be set when this is called.
        JieUIActivity.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new JieBusPTXTableDAO().getStopSourceData(city, new JieCallback() {
                    @Override
                    public void onComplete(Object obj, JiePassObject passObject) {
                        String json = obj.toString();
                        try {
                            ArrayList<JieBusStop> stopList = parseNearStopList(city, location, json);
                            response.onSuccess(stopList);
                        } catch (Exception e) {
                            getNearStopListFailure(e.getLocalizedMessage(), response);
                        }
                    }
                });
            }
        });
    }

    private static ArrayList<JieBusStop> parseNearStopList(String city, JieLocation location, String json) throws Exception {

        ArrayList<JieBusStop> stopList = new ArrayList<>();

        // Coordinates are rounded to two decimals and widened by one step each way. Latitude
        // 25.153 gives 25.15, 25.16 and 25.14, the three strings looked for in each chunk.
        String lat = String.format(Locale.US, "%.2f", location.lat);
        String lat0 = String.format(Locale.US, "%.2f", Double.parseDouble(lat) + 0.01);
        String lat1 = String.format(Locale.US, "%.2f", Double.parseDouble(lat) - 0.01);

        String lng = String.format(Locale.US, "%.2f", location.lng);
        String lng0 = String.format(Locale.US, "%.2f", Double.parseDouble(lng) + 0.01);
        String lng1 = String.format(Locale.US, "%.2f", Double.parseDouble(lng) - 0.01);

        // Splitting on the StopID key cuts the text into chunks that each run from one StopID to
        // the next; the first chunk holds whatever precedes the first StopID.
        String[] jsonArray = json.split("\"StopID\":");
        for (String item : jsonArray) {
            // This plain substring test is only a prefilter; the distance check below makes the
            // decision.
            if(item.contains(lat) || item.contains(lat0) || item.contains(lat1)) {
                if(item.contains(lng) || item.contains(lng0) || item.contains(lng1)) {
                    // Each value is the text between its key and the next comma; line breaks are
                    // also stripped from the longitude before parsing.
                    double stopLat = Double.parseDouble(JieStringTools.substringAfterFromTo(item, "\"PositionLat\":", ","));
                    double stopLng = Double.parseDouble(JieStringTools.removeAllNextLine(JieStringTools.substringAfterFromTo(item, "\"PositionLon\":", ",")));
                    double distance = JieLocationTools.getDistanceBetween(location.lat, location.lng, stopLat, stopLng);
                    // Keeps stops whose JieLocationTools.getDistanceBetween result is at most 1.
                    if(distance <= 1) {
                        String stopName = JieStringTools.substringAfterFromTo(item, "\"Zh_tw\":\"", "\"");
                        if (!JieStringTools.isEmpty(stopName)) {
                            // Only the first chunk seen for a stop name is kept, so same-named
                            // stops appear once, with that chunk's position and distance.
                            if (JieArrayListTools.getObjectByKey("name", stopName, stopList) == null) {
                                JieBusStop stop = new JieBusStop();
                                stop.city = city;
                                stop.name = stopName;
                                stop.lat = stopLat;
                                stop.lng = stopLng;
                                stop.distance = distance;
                                stopList.add(stop);
                            }
                        }
                    }
                }
            }
        }

        // The result is ordered on the distance field through JieArrayListTools.orderByKeyList.
        return JieArrayListTools.orderByKeyList("distance", stopList, true);
    }

    private static void getNearStopListFailure(String message, JieResponse response) {
        JiePrint.print("無法載入站牌資料：" + message);
        response.onFailure("無法載入站牌資料");
    }

}
