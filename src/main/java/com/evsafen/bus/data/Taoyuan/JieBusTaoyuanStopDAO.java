/*
 * Asks the Taoyuan ebus GraphQL endpoint for stations within 1000 m of a location and turns each
 * returned node into a JieBusStop tagged with the city and its distance. The list goes to the
 * caller's response. A transport failure or a parse exception both go to getNearStopListFailure.
 * That method logs the error and hands the same location and response to
 * JieBusTaoyuanBackupStopDAO, so the caller sees the primary or the backup result through one
 * callback object.
 */
package com.evsafen.bus.data.Taoyuan;

import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieHttpClientPayload;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;
import java.util.HashMap;

public class JieBusTaoyuanStopDAO {

    /**
     * Latitude and longitude are concatenated into the JSON body as bare number literals. The
     * search radius is fixed at 1000.
     */
    public static void getNearStopList(JieLocation location, JieResponse response) {
        String url = "http://ebus.tycg.gov.tw/ebus/graphql";
        JiePrint.print(url + " loaction = " + location.lat + "," + location.lng);

        HashMap<String, String> header = new HashMap<>();
        header.put("content-type", "application/json");

        String json = "{\"operationName\":\"QUERY_NEAR_STATIONS\",\"variables\":{\"lang\":\"zh\",\"location\":{\"lat\":"+ location.lat + ",\"lon\":"+ location.lng + ",\"radius\":1000}},\"query\":\"query QUERY_NEAR_STATIONS($location: NearStationInput!, $lang: String!) {\\n  nearStations(location: $location, lang: $lang) {\\n    ...nearStationsFragment\\n    __typename\\n  }\\n}\\n\\nfragment nearStationsFragment on NearStationConnection {\\n  edges {\\n    node {\\n      id\\n      name\\n      lat\\n      lon\\n      __typename\\n    }\\n    __typename\\n  }\\n  __typename\\n}\\n\"}";

        JieHttpClientPayload.renewClient();

        JieHttpClientPayload.post(url, header, json, new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject passObject) {
                try {
                    String json = data.toString();
                    ArrayList<JieBusStop> mStops = parseNearStopList(json);
                    response.onSuccess(mStops);
                } catch (Exception e) {
                    // Parse errors such as a missing key or malformed JSON take the same fallback
                    // as a failed request. Because the list is only delivered after parsing
                    // finishes, the caller never gets a partial list.
                    getNearStopListFailure(e.getLocalizedMessage(), location, response);
                }
            }
            @Override
            public void onFailure(String message, JiePassObject passObject) {
                getNearStopListFailure(message, location, response);
            }
        }, 3000);

    }

    /**
     * Reads data.nearStations.edges[].node and maps the "lon" field to lng. Distance comes from
     * JieLocationTools.getDistanceFromUser with the stop's own coordinates, not from the queried
     * location. An empty edges array yields an empty list, which is still delivered as success.
     */
    private static ArrayList<JieBusStop> parseNearStopList(String json) throws Exception {
        ArrayList<JieBusStop> mStops = new ArrayList<>();

        JieJSONObject data = new JieJSONObject(json);

        ArrayList<JieJSONObject> stopRemotes = data.getObject("data").getObject("nearStations").getJSONArrayList("edges");
        for (JieJSONObject remote: stopRemotes) {
            JieJSONObject node = remote.getObject("node");

            JieBusStop stop = new JieBusStop();
            stop.city = "Taoyuan";
            stop.id = node.getString("id");
            stop.name = node.getString("name");
            stop.lat = node.getDouble("lat");
            stop.lng = node.getDouble("lon");
            stop.distance = JieLocationTools.getDistanceFromUser(stop.lat, stop.lng);

            mStops.add(stop);
        }


        return mStops;
    }

    /**
     * Logs the message, then delegates the whole request to the backup DAO with the caller's
     * original response.
     */
    private static void getNearStopListFailure(String message, JieLocation location, JieResponse response) {
        JiePrint.print("無法取得站牌資料：" + message);
        JiePrint.print("無法查詢附近站牌，使用備用站。");
        JieBusTaoyuanBackupStopDAO.getNearStopList(location, response);
    }

}
