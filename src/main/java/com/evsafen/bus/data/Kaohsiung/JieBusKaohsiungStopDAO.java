/*
 * Finds Kaohsiung bus stops near a location by passing its coordinates and a range of 800 in the
 * query, and returns them as JieBusStop objects in the service's order. Each stop's distance is
 * measured from JieLocationTools.userLocation, not from the location passed in, so the two must
 * match for distances to refer to the query point.
 */
package com.evsafen.bus.data.Kaohsiung;

import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;

public class JieBusKaohsiungStopDAO {

    public static void getNearStopList(final JieLocation location, final JieResponse response){
        // The query sends lon before lat, both taken from the given location.
        String url =  "http://ibus.tbkc.gov.tw/bus/NewAPI/NearByGroup_N.ashx?type=android&lon="+location.lng+"&lat="+location.lat+"&searchtype=bus&lang=Cht&range=800";
        JiePrint.print(url);
        JieHttpClient.get(url, new JieResponse() {
            @Override
            public void onSuccess(Object o, JiePassObject passObject) {
                try {
                    ArrayList<JieBusStop> stopList = parseNearStopList(o.toString());
                    response.onSuccess(stopList);
                } catch (Exception e) {
                    getNearStopListFailure(e.getLocalizedMessage(),response);
                }
            }

            @Override
            public void onFailure(String error, JiePassObject passObject) {
                getNearStopListFailure(error,response);
            }
        });
    }

    private static ArrayList<JieBusStop> parseNearStopList(final String json)throws Exception{
        ArrayList<JieBusStop> stopList = new ArrayList<>();
        JieJSONObject body = new JieJSONObject(json);
        for(JieJSONObject obj:body.getJSONArrayList()){
            JieBusStop stop = new JieBusStop();
            stop.city = "Kaohsiung";
            stop.id = obj.getString("Id");
            stop.name = obj.getString("Name");
            stop.lat = obj.getDouble("Lat");
            stop.lng = obj.getDouble("Lon");
            // userLocation is read while the response is parsed, so it has to be set by then.
            stop.distance = JieLocationTools.getDistanceBetween(stop.lat,stop.lng, JieLocationTools.userLocation.lat, JieLocationTools.userLocation.lng);
            stopList.add(stop);
        }
        return stopList;
    }

    /**
     * Parse and network failures both end here, and the caller sees only the fixed message.
     */
    private static void getNearStopListFailure(String msg,JieResponse response){
        JiePrint.print("無法取得站牌資料："+msg);
        response.onFailure("無法取得站牌資料");
    }
}
