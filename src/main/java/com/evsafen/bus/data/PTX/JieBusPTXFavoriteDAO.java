/*
 * Refreshes the live status text of a list of favorite stops from the PTX estimated-arrival feed.
 * getFavoriteStatus builds either a direct PTX query or a shorter relay query and fetches it. On
 * success, updateFavoriteStopStatus writes each favorite's new status in place, and the same list
 * is returned. Parse errors and network failures both go through getFavoriteStatusFailure, so
 * callers see one generic failure text.
 */
package com.evsafen.bus.data.PTX;

import com.evsafen.bus.data.InterCity.JieBusInterCityBackupTableDAO;
import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieConnectPTXTools;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;

public class JieBusPTXFavoriteDAO {

    /**
     * This default entry point queries PTX directly, without the relay.
     */
    public static void getFavoriteStatus(final String city, final ArrayList<JieBusFavorite> favoriteList, final JieResponse response) {
        getFavoriteStatus(city, favoriteList, response, false);
    }

    /**
     * favoriteList is both input and output: its entries are replaced in place, and that same list
     * is handed to response.onSuccess.
     */
    public static void getFavoriteStatus(final String city, final ArrayList<JieBusFavorite> favoriteList, final JieResponse response, boolean useJie) {

        String query = "";
        String filter = "";
        // Builds an OData $filter with one percent-encoded clause per favorite, joined by or. For
        // two favorites it gives
        // RouteID%20eq%20%27A%27%20and%20StopSequence%20eq%203%20and%20Direction%20eq%200%20or%20RouteID...,
        // with no trailing or after the last clause.
        for (int i = 0; i < favoriteList.size(); i++) {
            JieBusFavorite favorite = favoriteList.get(i);
            if (i == favoriteList.size() - 1) {
                filter = filter
                        + "RouteID%20eq%20%27" + favorite.routeId + "%27%20and%20StopSequence%20eq%20" + favorite.stopSequence + "%20and%20Direction%20eq%20" + favorite.stopDirection + "%20";
            } else {
                filter = filter
                        + "RouteID%20eq%20%27" + favorite.routeId + "%27%20and%20StopSequence%20eq%20" + favorite.stopSequence + "%20and%20Direction%20eq%20" + favorite.stopDirection + "%20or%20";
            }
        }
        // Asks for the arrival columns of the matching rows as JSON, sorted by EstimateTime
        // ascending.
        String url = "https://ptx.transportdata.tw/MOTC/v2/Bus/EstimatedTimeOfArrival/City/" + city + "?$select=PlateNumb,RouteName,RouteID,SubRouteID,StopID,StopName,Direction,StopSequence,StopStatus,EstimateTime,NextBusTime&$filter=" + filter + "&$orderby=EstimateTime%20asc&$top=999999&$format=JSON";
        // With the relay, the query is routeId-stopId pairs joined by commas, such as A-S1,B-S2,
        // and the PTX filter built above is discarded.
        if (useJie) {
            //自家轉址
            for (int i = 0; i < favoriteList.size(); i++) {
                JieBusFavorite favorite = favoriteList.get(i);
                if (i == favoriteList.size() - 1) {
                    query = query + favorite.routeId + "-" + favorite.stopId;
                } else {
                    query = query + favorite.routeId + "-" + favorite.stopId + ",";
                }
            }
            url = "https://transit-relay.example/PTX_BUS_v1.php?city=" + city + "&query=" + query;
        }

        JiePrint.print(url);

        JieHttpClient.get(url, JieConnectPTXTools.getHeadersMap(), new JieResponse() {
            @Override
            public void onSuccess(Object obj, JiePassObject passObject) {
                try {
                    // The reply must parse as a JSON array; every favorite is then checked against
                    // all of its rows.
                    ArrayList<JieJSONObject> jsonArrayList = new JieJSONObject(obj.toString()).getJSONArrayList();
                    for (int i = 0; i < favoriteList.size(); i++) {
                        favoriteList.set(i, updateFavoriteStopStatus(favoriteList.get(i), jsonArrayList));
                    }
                    response.onSuccess(favoriteList);
                } catch (Exception e) {
                    getFavoriteStatusFailure(e.getLocalizedMessage(), response);
                }
            }

            @Override
            public void onFailure(String message, JiePassObject passObject) {
                getFavoriteStatusFailure(message, response);
            }
        }, 5 * 1000);
    }

    /**
     * Sets stopStatus from the first row matching this favorite; when no row matches, the status
     * keeps its incoming value.
     */
    private static JieBusFavorite updateFavoriteStopStatus(JieBusFavorite favorite, ArrayList<JieJSONObject> jsonArrayList) throws Exception {
        for (JieJSONObject jsonObject : jsonArrayList) {
            // A row matches on route ID, direction and Chinese stop name, plus either the stop ID
            // or the stop sequence. A favorite whose stop ID differs can therefore still match by
            // sequence.
            if (
                    favorite.routeId.equals(jsonObject.getString("RouteID"))
                            && favorite.stopDirection == jsonObject.getInt("Direction")
                            && favorite.stopName.equals(jsonObject.getObject("StopName").getString("Zh_tw"))
                            && (favorite.stopId.equals(jsonObject.getString("StopID")) || favorite.stopSequence == jsonObject.getInt("StopSequence"))
                    ) {
                // When EstimateTime is present, it alone decides the text, through
                // JieBusInterCityBackupTableDAO.getStatus, and the other fields are ignored.
                if (jsonObject.contains("EstimateTime")) {
                    favorite.stopStatus = JieBusInterCityBackupTableDAO.getStatus(jsonObject.getInt("EstimateTime"));
                } else {
                    // Without an estimate, later checks override earlier ones. StopStatus 1 to 4
                    // picks a label, and any other value keeps 未發車. NextBusTime then replaces that
                    // with its HH:mm, and IsLastBus true overrides everything with 末班已過.
                    favorite.stopStatus = "未發車";
                    if (jsonObject.contains("StopStatus")) {
                        int stopStatus = jsonObject.getInt("StopStatus");
                        if (stopStatus == 1) {
                            favorite.stopStatus = "未發車";
                        } else if (stopStatus == 2) {
                            favorite.stopStatus = "交管不停";
                        } else if (stopStatus == 3) {
                            favorite.stopStatus = "末班已過";
                        } else if (stopStatus == 4) {
                            favorite.stopStatus = "未營運";
                        }
                    }
                    if (jsonObject.contains("NextBusTime")) {
                        String nextBusTime = jsonObject.getString("NextBusTime");
                        // Only the hour and minute survive; a time part of 08:30:00 shows as
                        // 08:30.
                        nextBusTime = JieDateTools.getStringFromDate(JieDateTools.getDateFromString(nextBusTime, "yyyy-MM-dd'T'HH:mm:ss"), "HH:mm");
                        favorite.stopStatus = nextBusTime;
                    }
                    if (jsonObject.contains("IsLastBus") && jsonObject.getBoolean("IsLastBus")) {
                        favorite.stopStatus = "末班已過";
                    }
                }
                // Only the first matching row counts; with the direct query, rows arrive sorted by
                // EstimateTime ascending.
                break;
            }
        }
        // A status still reading 載入中 after the scan becomes a prompt saying the route was updated
        // and the favorite should be removed and re-added.
        if (favorite.stopStatus.equals("載入中")) {
            favorite.stopStatus = "路線已更新\n請移除重加";
        }
        return favorite;
    }

    /**
     * Logs the detailed message but gives the caller only the fixed 無法取得公車動態 text.
     */
    private static void getFavoriteStatusFailure(String message, JieResponse response) {
        JiePrint.print("無法取得公車動態：" + message);
        response.onFailure("無法取得公車動態");
    }

}
