/*
 * Looks up Taoyuan bus data. Route lists, timetables and nearby stops go straight to JieBusPTXDAO,
 * while live arrival status for a timetable, for favorites and for the routes passing a stop is
 * first requested from the city's ebus endpoints. Each live reply is parsed into status strings
 * through getStatus and handed to the caller's JieResponse. A parse exception or HTTP failure
 * calls checkBackupErrorCount and then repeats the same request through JieBusPTXDAO. The static
 * backupMode flag is shared by all callers, and while it is true every live request skips the city
 * endpoint and uses JieBusPTXDAO directly.
 */
package com.evsafen.bus.data.city;

import com.evsafen.bus.data.JieBusPassDAO;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;

public class JieBusTaoyuanDAO {

    /**
     * Starts at 0 and counts failed city requests until backup mode is switched on; it is never
     * decremented here.
     */
    private static int backupErrorCount;
    public static boolean backupMode;
    /**
     * Shared timeout passed to every JieHttpClient.get call in this class.
     */
    private static int timeOut = 3000;

    /**
     * Each failure has already been routed to the PTX fallback by the caller; this only decides
     * whether later requests should skip the city endpoint. Trace: the first failure moves the
     * count from 0 to 1, and the second sees 1 and sets backupMode, so two failures switch modes.
     */
    private static void checkBackupErrorCount() {

        JiePrint.print("取得官網資料失敗，切換PTX備用站。");

        if (backupErrorCount == 1) {
            backupMode = true;
            JiePrint.print("backupMode = " + backupMode);
        } else {
            backupErrorCount++;
            JiePrint.print("backupErrorCount = " + backupErrorCount);
        }

    }

    /**
     * Turns a numeric minute count into display text: 2 or 3 become the arriving label, and any
     * other value, for example 7, becomes "7分".
     */
    private static String getStatus(int time) {

        if (time == 2 || time == 3) {
            return "將進站";
        } else {
            return time + "分";
        }

    }

    public static void getRouteList(String city, JieCallback callback) {
        JieBusPTXDAO.getRouteList(city, callback);
    }

    public void getTable(String city, JieBusRoute route, JieResponse response) {
        new JieBusPTXDAO().getTable(city, route, response);
    }

    /**
     * Fills in live status for every stop of the given table in place, then passes that same table
     * object to response.
     */
    public void getTableStatus(final JieBusTable table,
            final JieResponse response) {

        if (!backupMode) {

            // The reply is a JSON array with one element per direction of the route identified by
            // table.route.id.
            String url = "http://ebus.tycg.gov.tw/Taoyuan/NewAPI/API/CrossRouteByPathId.ashx?id=" + table.route.id;
            JiePrint.print(url);

            JieHttpClient.get(url, new JieResponse() {

                @Override
                public void onSuccess(Object result, JiePassObject passObject) {
                    try {

                        String jsonStr = result.toString();
                        JieJSONObject jsonObject = new JieJSONObject(jsonStr);
                        ArrayList<JieJSONObject> routeJSONList = jsonObject.getJSONArrayList();
                        for (JieJSONObject routeJSON : routeJSONList) {

                            // GoBack 1 updates the outbound list and 2 the return list; elements
                            // with any other value are ignored.
                            int goBack = routeJSON.getInt("GoBack");
                            if (goBack == 1) {
                                ArrayList<JieJSONObject> stopJSONList = routeJSON.getJSONArrayList("Stop");
                                for (int i = 0; i < table.goStopList.size(); i++) {
                                    JieBusStop stop = table.goStopList.get(i);
                                    stop = updateTableStopStatus(stop, stopJSONList);
                                    table.goStopList.set(i, stop);
                                }
                            } else if (goBack == 2) {
                                ArrayList<JieJSONObject> stopJSONList = routeJSON.getJSONArrayList("Stop");
                                for (int i = 0; i < table.backStopList.size(); i++) {
                                    JieBusStop stop = table.backStopList.get(i);
                                    stop = updateTableStopStatus(stop, stopJSONList);
                                    table.backStopList.set(i, stop);
                                }
                            }

                        }

                        // Stops that no reply element matched keep the not-departed default set by
                        // updateTableStopStatus.
                        response.onSuccess(table);

                    } catch (Exception e) {
                        // Stops updated before the exception keep their new values when the table
                        // is passed to the PTX fallback.
                        JiePrint.print(e);
                        checkBackupErrorCount();
                        new JieBusPTXDAO().getTableStatus(table, response);
                    }
                }

                @Override
                public void onFailure(String errorMsg,
                        JiePassObject passObject) {
                    JiePrint.print(errorMsg);
                    checkBackupErrorCount();
                    new JieBusPTXDAO().getTableStatus(table, response);
                }
            }, timeOut);

        } else {

            JiePrint.print("使用PTX備用站。");
            new JieBusPTXDAO().getTableStatus(table, response);

        }

    }

    /**
     * Mutates and returns the same stop. The status is reset first so that a stop missing from the
     * reply shows as not departed rather than keeping an old value.
     */
    private JieBusStop updateTableStopStatus(JieBusStop stop,
            ArrayList<JieJSONObject> stopJSONList) throws Exception {

        stop.status = "未發車";

        for (JieJSONObject stopJSON : stopJSONList) {

            String stopName = stopJSON.getString("StopName");
            // Matching is by stop name, and the first element with an equal name wins because of
            // the break.
            if (stop.name.equals(stopName)) {

                stop.id = stopJSON.getString("StopId");
                String time = stopJSON.getString("Time");
                // Numeric times go through getStatus; any other text from the reply is shown as it
                // is.
                if (JieObjectTools.isNumeric(time)) {
                    stop.status = getStatus(Integer.parseInt(time));
                } else {
                    stop.status = time;
                }

                stop.plateNumber = stopJSON.getString("Car");
                break;

            }

        }

        return stop;

    }

    /**
     * Sends one request per favorite, and each successful reply calls response.onSuccess with the
     * whole list. An empty list sends nothing and never calls response.
     */
    public static void getFavoriteStatus(final ArrayList<JieBusFavorite> favoriteList, final JieResponse response) {

        if (!backupMode) {
            for (final JieBusFavorite favorite : favoriteList) {

                int goBack;
                // Direction 0 maps to the API's goback 1; any other stopDirection maps to 2.
                if (favorite.stopDirection == 0) {
                    goBack = 1;
                } else {
                    goBack = 2;
                }

                String url = "http://ebus.tycg.gov.tw/Taoyuan/NewAPI/API/GetArrivaltime.ashx"
                        + "?pathid=" + favorite.routeId
                        + "&stopid=" + favorite.stopId
                        + "&goback=" + goBack;

                JieHttpClient.get(url, new JieResponse() {
                    @Override
                    public void onSuccess(Object result, JiePassObject passObject) {
                        try {

                            String jsonStr = result.toString();
                            JieJSONObject jsonObject = new JieJSONObject(jsonStr);

                            for (int i = 0; i < favoriteList.size(); i++) {

                                // Maps the reply's GoBack back to the favorite's direction
                                // convention. Any value other than 1 or 2 leaves it at 0.
                                int tmpGoBack = jsonObject.getInt("GoBack");
                                int tmpStopDirection = 0;
                                if (tmpGoBack == 1) {
                                    tmpStopDirection = 0;
                                } else if (tmpGoBack == 2) {
                                    tmpStopDirection = 1;
                                }

                                // The status is written only when both the direction and the
                                // StopId match the favorite that this request was sent for.
                                if (tmpStopDirection == favorite.stopDirection) {

                                    if (jsonObject.getString("StopId").equals(favorite.stopId)) {

                                        String time = jsonObject.getString("Time");
                                        if (JieObjectTools.isNumeric(time)) {
                                            favorite.stopStatus = getStatus(Integer.parseInt(time));
                                        } else {
                                            favorite.stopStatus = time;
                                        }

                                        break;
                                    }

                                }

                            }

                            response.onSuccess(favoriteList);

                        } catch (Exception e) {
                            JiePrint.print(e);
                            checkBackupErrorCount();
                            // The fallback reloads the entire favorites list through PTX, not just
                            // this one favorite.
                            JieBusPTXDAO.getFavoriteStatus("Taoyuan", favoriteList, response);
                        }

                    }

                    @Override
                    public void onFailure(String errorMsg,
                            JiePassObject passObject) {
                        checkBackupErrorCount();
                        JieBusPTXDAO.getFavoriteStatus("Taoyuan", favoriteList, response);
                    }
                }, timeOut);

            }
        } else {
            JiePrint.print("使用PTX備用站。");
            JieBusPTXDAO.getFavoriteStatus("Taoyuan", favoriteList, response);
        }

    }

    /**
     * Lists the routes that pass a stop, looked up by the stop's name on the city endpoint, with
     * PTX as the fallback.
     */
    public static void getPassList(final JieBusStop stop,
            final JieResponse response) {

        if (!backupMode) {

            String url = "http://ebus.tycg.gov.tw/Taoyuan/NewAPI/API/CrossRoute.ashx?stopname=" + stop.name;

            JieHttpClient.get(url, new JieResponse() {

                @Override
                public void onSuccess(Object result, JiePassObject passObject) {
                    try {
                        // Parse exceptions fall into the catch below, so malformed JSON triggers
                        // the PTX fallback just as a network failure does.
                        ArrayList<JieBusPass> passList = parsePassList(result.toString());
                        response.onSuccess(passList);

                    } catch (Exception e) {
                        JiePrint.print(e);
                        checkBackupErrorCount();
                        JieBusPTXDAO.getPassList(stop, response);
                    }

                }

                @Override
                public void onFailure(String errorMsg,
                        JiePassObject passObject) {
                    JiePrint.print(errorMsg);
                    checkBackupErrorCount();
                    JieBusPTXDAO.getPassList(stop, response);
                }
            }, timeOut);

        } else {
            JiePrint.print("使用PTX備用站。");
            JieBusPTXDAO.getPassList(stop, response);
        }

    }

    /**
     * Builds one JieBusPass per reply element whose PathId resolves to a known route. An empty
     * array gives an empty list.
     */
    private static ArrayList<JieBusPass> parsePassList(String jsonStr) throws Exception {

        ArrayList<JieBusPass> passList = new ArrayList<JieBusPass>();

        JieJSONObject jsonObject = new JieJSONObject(jsonStr);
        ArrayList<JieJSONObject> routeJSONList = jsonObject.getJSONArrayList();
        for (JieJSONObject routeJSON : routeJSONList) {
            JieBusPass pass = new JieBusPass();
            // Elements whose PathId is unknown to JieBusRouteDAO return null and are skipped
            // entirely.
            pass.route = JieBusRouteDAO.getRouteById(routeJSON.getString("PathId"), "");
            if (pass.route != null) {
                // Here Goback 1 means outbound (0), and every other value, not only 2, is treated
                // as return (1).
                if (routeJSON.getInt("Goback") == 1) {
                    pass.stopDirection = 0; // 去程
                } else {
                    pass.stopDirection = 1; // 返程
                }

                String time = routeJSON.getString("Time");
                if (JieObjectTools.isNumeric(time)) {
                    pass.stopStatus = getStatus(Integer.parseInt(time));
                } else {
                    pass.stopStatus = time;
                }

                passList.add(pass);
            }
            // Runs after every element, so the returned list carries the order from the last call
            // to JieBusPassDAO.orderPassList.
            passList = JieBusPassDAO.orderPassList(passList);
        }

        return passList;
    }

    /**
     * Nearby-stop lookup has no city endpoint here and always uses PTX with the given city.
     */
    public static void getNearStopList(String city, JieLocation location, JieResponse response) {
        JieBusPTXDAO.getNearStopList(city, location, response);
    }

}
