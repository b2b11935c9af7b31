/*
 * Fetches live arrival estimates for a list of favorite stops and writes a status text into each
 * favorite. The public getFavoriteStatus builds one OData filter for all favorites. It queries the
 * InterCity feed, then the current city's feed, then that city's County feed when the city is in
 * JieBusCityDAO.cityWithCountyArray. Each pass rewrites the same favorite objects in place, so a
 * later match overwrites an earlier one. When the queries finish, favorites at their first stop
 * that still read "未發車" take a timetable time from JieBusInterCityBackupScheduleDAO, and only then
 * is the caller's onSuccess called. If the first favorite's routeCity no longer equals
 * JieBusCityDAO.currentCity when a reply arrives, the caller hears nothing.
 */
package com.evsafen.bus.data.InterCity;

import com.evsafen.bus.data.JieBusCityDAO;
import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieConnectPTXTools;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;
import java.util.Date;

public class JieBusInterCityBackupFavoriteDAO {

    /**
     * Each favorite must have a non-empty routeId, because its last character is cut off. With an
     * empty list the filter stays empty and the InterCity query still runs.
     */
    public static void getFavoriteStatus(ArrayList<JieBusFavorite> favoriteList, JieResponse response) {
        String filter = "";
        for (int i=0; i<favoriteList.size(); i++) {
            JieBusFavorite favorite = favoriteList.get(i);
            // The filter matches the route ID without its final character, so routeId "R12"
            // becomes "R1". updateFavoriteStopStatus later matches the full routeId plus a
            // direction digit against SubRouteID.
            String routeId = favorite.routeId.substring(0, favorite.routeId.length()-1);
            // Clauses are URL-encoded and joined with "or", and the last one gets no trailing
            // "or". Decoded, two favorites give RouteID eq 'A' and StopID eq 'S1' or RouteID eq
            // 'B' and StopID eq 'S2'. OData binds "and" tighter than "or", so each pair stays
            // together.
            if (i == favoriteList.size()-1) {
                filter += "RouteID%20eq%20%27" + routeId + "%27%20and%20StopID%20eq%20%27" + favorite.stopId + "%27%20";
            } else {
                filter += "RouteID%20eq%20%27" + routeId + "%27%20and%20StopID%20eq%20%27" + favorite.stopId + "%27%20or%20";
            }
        }
        // filter is reassigned in the loop, so it is not effectively final and cannot be captured
        // by the anonymous callbacks; this copy can.
        String finalFilter = filter;
        getFavoriteStatus("InterCity", filter, favoriteList, new JieResponse() {
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                ArrayList<JieBusFavorite> favoriteList = (ArrayList<JieBusFavorite>) object;
                // currentCity is read when each reply arrives, not when the call started, so a
                // city switch mid-flight changes which feeds are queried next.
                if (JieBusCityDAO.currentCity.equals("InterCity")) {
                    getFavoriteStatusResult(favoriteList, response);
                } else {
                    getFavoriteStatus(JieBusCityDAO.currentCity, finalFilter, favoriteList, new JieResponse() {

                        @Override
                        public void onSuccess(Object object, JiePassObject passObject) {
                            ArrayList<JieBusFavorite> favoriteList = (ArrayList<JieBusFavorite>) object;
                            // Only cities listed in cityWithCountyArray have a third, County feed
                            // to query.
                            if (!JieArrayListTools.arrayToList(JieBusCityDAO.cityWithCountyArray).contains(JieBusCityDAO.currentCity)) {
                                getFavoriteStatusResult(favoriteList, response);
                            } else {
                                getFavoriteStatus(JieBusCityDAO.currentCity + "County", finalFilter, favoriteList, new JieResponse() {
                                    @Override
                                    public void onSuccess(Object object, JiePassObject passObject) {
                                        ArrayList<JieBusFavorite> favoriteList = (ArrayList<JieBusFavorite>) object;
                                        getFavoriteStatusResult(favoriteList, response);
                                    }

                                    @Override
                                    public void onFailure(String errorText, JiePassObject passObject) {
                                        // A failure at any stage goes straight to the caller, and
                                        // favorites updated by earlier stages are not delivered.
                                        response.onFailure(errorText);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(String errorText, JiePassObject passObject) {
                            response.onFailure(errorText);
                        }
                    });
                }
            }

            @Override
            public void onFailure(String errorText, JiePassObject passObject) {
                response.onFailure(errorText);
            }
        });
    }

    /**
     * Fills in timetable times before handing the list on, so the caller gets live and scheduled
     * statuses together.
     */
    private static void getFavoriteStatusResult(ArrayList<JieBusFavorite> favoriteList, JieResponse response) {
        getFavoriteListSchedule(favoriteList, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                ArrayList<JieBusFavorite> favoriteList = (ArrayList<JieBusFavorite>) object;
                response.onSuccess(favoriteList);
            }
        });
    }

    /**
     * Runs one arrival query for routeCity, updates each favorite from the returned rows, then
     * answers through response. If checkChangeCity reports a switch, neither onSuccess nor
     * onFailure is called.
     */
    private static void getFavoriteStatus(String routeCity, String filter, ArrayList<JieBusFavorite> favoriteList, JieResponse response) {
        // City feeds sit under City/<name>, for example .../EstimatedTimeOfArrival/City/Taipei.
        // InterCity has its own path with no City/ prefix.
        String apiUrl = String.format("https://ptx.transportdata.tw/MOTC/v2/Bus/EstimatedTimeOfArrival/%s", "City/" + routeCity);
        if (routeCity.equals("InterCity")) {
            apiUrl = String.format("https://ptx.transportdata.tw/MOTC/v2/Bus/EstimatedTimeOfArrival/%s", routeCity);
        }
        // The doubled %% gives a literal %, so the text reads EstimateTime%20asc. Sorting by
        // EstimateTime ascending makes the first matching row in updateFavoriteStopStatus the
        // soonest estimate.
        String apiUrlQuery = String.format("?$select=PlateNumb,RouteName,RouteID,SubRouteID,StopID,StopName,Direction,StopSequence,StopStatus,EstimateTime,NextBusTime&$filter=%s&$orderby=EstimateTime%%20asc&$top=999999&$format=JSON", filter);
        apiUrl = apiUrl + apiUrlQuery;
        JiePrint.print(apiUrl);
        JieHttpClient.get(apiUrl, JieConnectPTXTools.getHeadersMap(), new JieResponse() {

            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                String apiResult = object.toString();
                JieJSONObject apiResultObject = new JieJSONObject(apiResult);
                ArrayList<JieJSONObject> apiResultArrayList = apiResultObject.getJSONArrayList();
                for (int i=0; i<favoriteList.size(); i++) {
                    // updateFavoriteStopStatus changes and returns the same favorite object, so
                    // the list keeps its order and size.
                    favoriteList.set(i, updateFavoriteStopStatus(favoriteList.get(i), apiResultArrayList));
                }
                if (!checkChangeCity(favoriteList)) {
                    response.onSuccess(favoriteList);
                }
            }

            @Override
            public void onFailure(String errorText, JiePassObject passObject) {
                JiePrint.print(errorText);
                // On failure the favorites keep whatever an earlier pass wrote, but the caller
                // gets only the error text.
                if (!checkChangeCity(favoriteList)) {
                    response.onFailure("無法取得路線資料");
                }
            }
        });
    }

    /**
     * Compares only the first favorite's routeCity with currentCity. An empty list counts as
     * unchanged.
     */
    private static boolean checkChangeCity(ArrayList<JieBusFavorite> favoriteList) {
        boolean isChangedCity = false;
        if (favoriteList.size() > 0) {
            JieBusFavorite favorite = favoriteList.get(0);
            if (!JieBusCityDAO.currentCity.equals(favorite.routeCity)) {
                isChangedCity = true;
                JiePrint.print("已切換不同城市最愛站牌");
            }
        }
        return isChangedCity;
    }

    /**
     * Returns the favorite unchanged when no row matches its SubRouteID, Direction and StopID.
     */
    private static JieBusFavorite updateFavoriteStopStatus(JieBusFavorite favorite, ArrayList<JieJSONObject> apiResultArrayList) {
        for (JieJSONObject apiResultObject : apiResultArrayList) {
            int routeDirectionInt = 0;
            // Direction 0 maps to suffix 1 and direction 1 to suffix 2; any other direction gives
            // 0. For example, routeId "R1" with stopDirection 1 looks for SubRouteID "R12".
            if (favorite.stopDirection == 0) {
                routeDirectionInt = 1;
            } else if (favorite.stopDirection == 1) {
                routeDirectionInt = 2;
            }
            String subRouteId = favorite.routeId + routeDirectionInt;

            if (subRouteId.equals(apiResultObject.getString("SubRouteID")) &&
                    favorite.stopDirection == apiResultObject.getInt("Direction")
            ) {
                if (favorite.stopId.equals(apiResultObject.getString("StopID"))) {
                    // 站序
                    favorite.stopSequence = apiResultObject.getInt("StopSequence");
                    // A present EstimateTime decides the status outright; the text for those
                    // seconds comes from JieBusInterCityBackupTableDAO.getStatus.
                    if (apiResultObject.contains("EstimateTime")) {
                        int sec = apiResultObject.getInt("EstimateTime");
                        favorite.stopStatus = JieBusInterCityBackupTableDAO.getStatus(sec);
                    } else {
                        // Without an estimate the status starts as "未發車". Later checks may
                        // overwrite it in this order: StopStatus, then NextBusTime, then
                        // IsLastBus. So a true IsLastBus beats a next bus time.
                        favorite.stopStatus = "未發車";
                        // 站況
                        if (apiResultObject.contains("StopStatus")) {
                            int stopStatusInt = apiResultObject.getInt("StopStatus");
                            // StopStatus values other than 1 to 4 leave "未發車" in place.
                            switch (stopStatusInt) {
                                case 1:
                                    favorite.stopStatus = "未發車";
                                    break;

                                case 2:
                                    favorite.stopStatus = "交管不停";
                                    break;

                                case 3:
                                    favorite.stopStatus = "末班已過";
                                    break;

                                case 4:
                                    favorite.stopStatus = "未營運";
                                    break;
                            }
                        }
                        if (apiResultObject.contains("NextBusTime")) {
                            // The time is read with the pattern yyyy-MM-dd'T'HH:mm:ss and shown as
                            // HH:mm, so a value ending in T14:05:00 becomes 14:05.
                            Date nextBusDate = JieDateTools.getDateFromString(apiResultObject.getString("NextBusTime"), "yyyy-MM-dd'T'HH:mm:ss");
                            favorite.stopStatus = JieDateTools.getStringFromDate(nextBusDate, "HH:mm");
                        }

                        if (apiResultObject.contains("IsLastBus")) {
                            if (apiResultObject.getBoolean("IsLastBus")) {
                                favorite.stopStatus = "末班已過";
                            }
                        }
                    }
                    // Stops at the first matching row; with rows sorted by EstimateTime, that is
                    // the earliest estimate.
                    return favorite;
                }
            }
        }
        return favorite;
    }

    /**
     * getSchedule reads only cached data, so the preload must finish before any favorite is looked
     * up.
     */
    private static void getFavoriteListSchedule(ArrayList<JieBusFavorite> favoriteList, JieCallback callback) {
        JieBusInterCityBackupScheduleDAO.preloadScheduleSourceData(new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                for (int i=0; i<favoriteList.size(); i++) {
                    JieBusFavorite favorite = favoriteList.get(i);
                    // Only favorites at stop sequence 1 whose status is still "未發車" get a
                    // timetable time, such as "08:30發車". stopSequence keeps its earlier value when
                    // no live row matched.
                    if (favorite.stopSequence == 1) {
                        if (favorite.stopStatus.equals("未發車")) {
                            String scheduleString = JieBusInterCityBackupScheduleDAO.getSchedule(favorite.stopName, favorite.routeId, favorite.stopDirection);
                            if (scheduleString != null) {
                                favorite.stopStatus = scheduleString;
                                favoriteList.set(i, favorite);
                            }
                        }
                    }
                }
                callback.onComplete(favoriteList);
            }
        });
    }

}
