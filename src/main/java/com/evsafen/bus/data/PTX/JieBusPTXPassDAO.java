/*
 * Lists the routes passing a named stop, with each one's live status there, from the PTX
 * estimated-arrival feed. getPassList fetches rows for the stop's Chinese name, either directly or
 * through the relay. parsePassList turns each row whose route JieBusRouteDAO knows into a
 * JieBusPass, and JieBusPassDAO.orderPassList reorders the result. Parse and network errors end in
 * the same generic failure text.
 */
package com.evsafen.bus.data.PTX;

import com.evsafen.bus.data.InterCity.JieBusInterCityBackupTableDAO;
import com.evsafen.bus.data.JieBusPassDAO;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieConnectPTXTools;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.net.URLEncoder;
import java.util.ArrayList;

public class JieBusPTXPassDAO {

    public static void getPassList(final String city, final JieBusStop stop, final JieResponse response) {
        getPassList(city, stop, response, false);
    }

    /**
     * Only stop.name is read from the stop, in both the direct and the relay form.
     */
    public static void getPassList(final String city, final JieBusStop stop, final JieResponse response, boolean useJie) {

        // Rows are matched by Chinese stop name, not stop ID, so every stop sharing that name
        // contributes rows. The name is URL-encoded and wrapped in encoded quotes.
        String url = "https://ptx.transportdata.tw/MOTC/v2/Bus/EstimatedTimeOfArrival/City/" + city + "?$select=PlateNumb,RouteName,RouteID,SubRouteID,StopID,StopName,Direction,StopSequence,StopStatus,EstimateTime,NextBusTime&$filter=StopName%2FZh_tw%20eq%20%27" + URLEncoder.encode(stop.name) + "%27&$orderby=EstimateTime%20asc&$top=999999&$format=JSON";
        // The relay query is *@ followed by the stop name as given.
        if (useJie) {
            //自家轉址
            url = "https://transit-relay.example/PTX_BUS_v1.php?city=" + city + "&query=*@" + stop.name;
        }

        JiePrint.print(url);

        JieHttpClient.get(url, JieConnectPTXTools.getHeadersMap(), new JieResponse() {
            @Override
            public void onSuccess(Object obj, JiePassObject passObject) {
                try {
                    // Parsing runs inside the try, so a malformed reply turns into a failure call
                    // instead of an exception escaping the callback.
                    ArrayList<JieBusPass> passList = parsePassList(obj.toString());
                    response.onSuccess(passList);
                } catch (Exception e) {
                    getPassListFailure(e.getLocalizedMessage(), response);
                }
            }

            @Override
            public void onFailure(String message, JiePassObject passObject) {
                getPassListFailure(message, response);
            }
        }, 5 * 1000);
    }

    private static ArrayList<JieBusPass> parsePassList(String json) throws Exception {
        ArrayList<JieBusPass> passList = new ArrayList<>();
        ArrayList<JieJSONObject> jsonArrayList = new JieJSONObject(json).getJSONArrayList();
        for (JieJSONObject jsonObject : jsonArrayList) {
            JieBusPass pass = new JieBusPass();
            // A row whose RouteID lookup returns null is dropped without error.
            pass.route = JieBusRouteDAO.getRouteById(jsonObject.getString("RouteID"));
            if (pass.route != null) {
                pass.stopDirection = jsonObject.getInt("Direction");
                pass.stopSequence = jsonObject.getInt("StopSequence");
                // Status follows the same precedence as the favorite lookup: EstimateTime first;
                // otherwise a StopStatus label, then NextBusTime as HH:mm, then IsLastBus forcing
                // 末班已過.
                if (jsonObject.contains("EstimateTime")) {
                    pass.stopStatus = JieBusInterCityBackupTableDAO.getStatus(jsonObject.getInt("EstimateTime"));
                } else {
                    pass.stopStatus = "未發車";
                    if (jsonObject.contains("StopStatus")) {
                        int stopStatus = jsonObject.getInt("StopStatus");
                        if (stopStatus == 1) {
                            pass.stopStatus = "未發車";
                        } else if (stopStatus == 2) {
                            pass.stopStatus = "交管不停";
                        } else if (stopStatus == 3) {
                            pass.stopStatus = "末班已過";
                        } else if (stopStatus == 4) {
                            pass.stopStatus = "未營運";
                        }
                    }
                    if (jsonObject.contains("NextBusTime")) {
                        String nextBusTime = jsonObject.getString("NextBusTime");
                        nextBusTime = JieDateTools.getStringFromDate(JieDateTools.getDateFromString(nextBusTime, "yyyy-MM-dd'T'HH:mm:ss"), "HH:mm");
                        pass.stopStatus = nextBusTime;
                    }
                    if (jsonObject.contains("IsLastBus") && jsonObject.getBoolean("IsLastBus")) {
                        pass.stopStatus = "末班已過";
                    }
                }
                passList.add(pass);
            }
        }
        // Callers receive the list in the order JieBusPassDAO.orderPassList returns.
        return JieBusPassDAO.orderPassList(passList);
    }

    /**
     * Callers see only 無法取得路線資料; the detailed cause goes to JiePrint.
     */
    private static void getPassListFailure(String message, JieResponse response) {
        JiePrint.print("無法取得路線資料：" + message);
        response.onFailure("無法取得路線資料");
    }

}
