/*
 * Finds which Kinmen bus routes pass a given stop, then adds live status for that stop on each
 * route. getPassList reads the bundled route text through JieBusKinmenRouteDAO.getSourceData.
 * parsePassList turns every route direction whose stop list names the stop into a JieBusPass, and
 * that list goes to response.onSuccess at once. getPassListStatus then requests estimates for all
 * those routes, and updatePassStopStatus fills in sequence and status for each pass.
 * JieBusPassDAO.orderPassList reorders the result before a second onSuccess, so one response can
 * receive two successes, or a success followed by a failure.
 */
package com.evsafen.bus.data.Kinmen;

import com.evsafen.bus.data.JieBusPassDAO;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;

/**
 * 查詢金門縣公車經過站牌資料來源
 */
public class JieBusKinmenPassDAO {

    /**
     * 查詢經過指定站牌的金門縣公車路線
     */
    public static void getPassList(final JieBusStop stop, final JieResponse response) {

        JieBusKinmenRouteDAO.getSourceData(new JieCallback() {
            @Override
            public void onComplete(Object result, JiePassObject passObject) {
                try {
                    //解析金門公車路線來源
                    ArrayList<JieBusPass> passList = JieBusKinmenPassDAO.parsePassList(stop, result.toString());
                    // The bare pass list is delivered before any live data, so routes can be shown
                    // while the status request runs.
                    response.onSuccess(passList);

                    //連線查詢金門縣公車路線經過站牌即時動態資料來源
                    JieBusKinmenPassDAO.getPassListStatus(stop, passList, response);
                } catch (Exception e) {
                    // An exception here, from parsing or from building the status request, ends
                    // the flow with the route-data failure message.
                    JieBusKinmenPassDAO.getPassListFailure(e.getLocalizedMessage(), response);
                }
            }
        });
    }

    /**
     * 解析金門公車路線來源
     */
    private static ArrayList<JieBusPass> parsePassList(JieBusStop stop, String result) throws Exception {
        ArrayList<JieBusPass> list = new ArrayList<>();

        //1.將路線來源組合成物件與JSON清單
        JieJSONObject allJson = new JieJSONObject(result);
        ArrayList<JieJSONObject> listJson = allJson.getJSONArrayList("new");

        //2.轉換JSON資料來源成物件清單
        for (JieJSONObject json : listJson) {

            //去程含有站牌
            if (json.getString("goStops").contains("\"name\":\"" + stop.name + "\"")) {
                // Routes that JieBusRouteDAO does not know are dropped without any message.
                JieBusRoute route = JieBusRouteDAO.getRouteById(json.getString("routeId"));
                if (route != null) {
                    JieBusPass pass = JieBusKinmenPassDAO.parsePass(0, route);
                    list.add(pass);
                }
            }

            //回程含有站牌
            if (json.getString("backStop").contains("\"name\":\"" + stop.name + "\"")) {
                JieBusRoute route = JieBusRouteDAO.getRouteById(json.getString("routeId"));
                if (route != null) {
                    JieBusPass pass = JieBusKinmenPassDAO.parsePass(1, route);
                    list.add(pass);
                }
            }
        }

        return list;
    }

    /**
     * 建立經過站牌物件
     */
    private static JieBusPass parsePass(int direction, JieBusRoute route) {
        JieBusPass pass = new JieBusPass();
        pass.route = route;
        pass.stopDirection = direction;
        return pass;
    }

    /**
     * 處理連線失敗事件
     */
    private static void getPassListFailure(String failureMessage, JieResponse response) {
        JiePrint.print("無法取得路線資料：" + failureMessage);
        response.onFailure("無法取得路線資料");
    }

    /**
     * 連線查詢金門縣公車路線經過站牌即時動態資料來源
     */
    private static void getPassListStatus(final JieBusStop stop, final ArrayList<JieBusPass> passList, final JieResponse response) {

        //1.組裝URL
        String routeIds = "";
        for (JieBusPass pass : passList) {
            // Ids are joined as "A,B,". A route that passes the stop in both directions is listed
            // twice.
            routeIds = routeIds + pass.route.id + ",";
        }
        String url = "http://" + System.getProperty("kinmen.host", "163.29.110.218") + "/xmlbus3/getestimatetime.json?routeids=" + routeIds;
        JiePrint.print(url);

        //2.連線取得資料來源
        JieHttpClient.get(url, new JieResponse() {
            @Override
            public void onSuccess(Object result, JiePassObject passObject) {
                try {
                    //解析金門公車動態資料來源
                    response.onSuccess(JieBusKinmenPassDAO.parsePassListStatus(stop, passList, result.toString()));
                } catch (Exception e) {
                    JieBusKinmenPassDAO.getPassListStatusFailure(e.getLocalizedMessage(), response);
                }
            }

            @Override
            public void onFailure(String failureMessage, JiePassObject passObject) {
                JieBusKinmenPassDAO.getPassListStatusFailure(failureMessage, response);
            }
        });
    }

    /**
     * 解析金門縣公車動態資料來源
     */
    private static ArrayList<JieBusPass> parsePassListStatus(JieBusStop stop, ArrayList<JieBusPass> passList, String result) throws Exception {

        //1.將動態來源組合成物件
        JieJSONObject routeTableJson = new JieJSONObject(result);

        //2.逐一更新經過站牌清單
        for (int i = 0; i < passList.size(); i++) {
            JieBusPass pass = passList.get(i);

            //更新JSON公車動態至VO站牌物件
            pass = JieBusKinmenPassDAO.updatePassStopStatus(stop, pass, routeTableJson);

            passList.set(i, pass);
        }

        //重新執行排序
        passList = JieBusPassDAO.orderPassList(passList);

        return passList;
    }

    /**
     * 更新JSON公車動態資料至VO經過站牌物件
     */
    private static JieBusPass updatePassStopStatus(JieBusStop stop, JieBusPass pass, JieJSONObject routeTableJson) throws Exception{

        //1.取得路線動態資料
        ArrayList<JieJSONObject> stopsJson = routeTableJson.getJSONArrayList(pass.route.id);

        //2.尋找同站名的站牌資料
        for (JieJSONObject stopJson : stopsJson) {
            // The first entry with the stop's name in the pass's direction (GoBack 1 is 0) wins.
            if (!stop.name.equals(stopJson.getString("StopName")) || pass.stopDirection != (stopJson.getInt("GoBack") == 1 ? 0 : 1)) {
                continue;
            }

            //更新物件資料
            pass.stopSequence = stopJson.getInt("seqNo");

            //更新站牌狀態(數字轉換成狀態文字，否則使用到站時間)
            if (JieObjectTools.isNumeric(stopJson.getString("Value"))) {
                // Numeric values map through getStatus, so 1 gives 進站中. A non-numeric Value falls
                // back to comeTime, or to 未發車 when comeTime is empty.
                pass.stopStatus = JieBusKinmenTableDAO.getStatus(stopJson.getInt("Value"));
            } else {
                pass.stopStatus = stopJson.getString("comeTime");
                if (pass.stopStatus.equals("")) {
                    pass.stopStatus = "未發車";
                }
            }

            break;
        }

        return pass;
    }

    /**
     * 處理連線失敗事件
     */
    private static void getPassListStatusFailure(String failureMessage, JieResponse response) {
        // This uses the same fixed message as getPassListFailure, so the caller cannot tell which
        // stage failed. Only the log carries the detail.
        JiePrint.print("無法取得路線資料：" + failureMessage);
        response.onFailure("無法取得路線資料");
    }
}
