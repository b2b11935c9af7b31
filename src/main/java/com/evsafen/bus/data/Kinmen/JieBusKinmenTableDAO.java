/*
 * Builds the stop table of one Kinmen route, with its outbound and return stop lists, and adds
 * live status and plate numbers to each stop. getTable first looks in tablesMap; on a miss it
 * parses the bundled route text from JieBusKinmenRouteDAO.getSourceData and caches the table.
 * Either way, the bare table goes to response.onSuccess. getTableStatus then requests estimates
 * for that route, updates the stops in place and calls onSuccess again, or onFailure. getStatus
 * turns a numeric estimate into display text and is shared with the favorite and pass lookups.
 */
package com.evsafen.bus.data.Kinmen;

import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 查詢金門縣公車路線站牌表(去程、回程站牌清單)與即時動態
 */
public class JieBusKinmenTableDAO {

    /**
     * 已解析的路線站牌表暫存(以路線代號為鍵)
     */
    private static HashMap<String,JieBusTable> tablesMap = new HashMap<>();

    /**
     * 查詢指定路線
     */
    public void getTable(final JieBusRoute route, final JieResponse response) {
        //先從暫存取得
        JieBusTable table = JieBusKinmenTableDAO.tablesMap.get(route.id);
        // A cached table is the same object that earlier status calls updated. Its stops keep
        // their older status until the new reply arrives, and tables stay in the map as long as
        // the class is loaded.
        if (table != null) {
            response.onSuccess(table);
            this.getTableStatus(table, response);
            return;
        }

        JieBusKinmenRouteDAO.getSourceData(new JieCallback() {
            @Override
            public void onComplete(Object result, JiePassObject passObject) {
                try {
                    //解析金門公車路線資料來源
                    JieBusTable table = JieBusKinmenTableDAO.parseTable(route, result.toString());
                    // Only parsed tables are cached. A missing route throws before this line, is
                    // not stored, and is parsed again on the next call.
                    JieBusKinmenTableDAO.tablesMap.put(route.id, table);
                    response.onSuccess(table);
                    JieBusKinmenTableDAO.this.getTableStatus(table, response);
                } catch (Exception e) {
                    JieBusKinmenTableDAO.getTableFailure(e.getLocalizedMessage(), response);
                }
            }
        });
    }

    /**
     * 解析路線資料
     */
    private static JieBusTable parseTable (final JieBusRoute route, String whole) throws Exception {
        JieBusTable table = new JieBusTable();

        //1.將路線來源組合成物件與JSON清單
        JieJSONObject allJson = new JieJSONObject(whole);
        ArrayList<JieJSONObject> listJson = allJson.getJSONArrayList("new");

        //2.開始進行找出指定路線的JSON
        for (JieJSONObject json : listJson){
            String routeId = json.getString("routeId");
            // Only the first entry with this route id is used.
            if (!route.id.equals(routeId)){
                continue;
            }

            // Setting route marks the route as found. The check after the loop relies on
            // table.route being null when no entry matched.
            table.route = route;

            //去程
            table.goStopList = parseStopList(route, 0, json.getJSONArrayList("goStops"));

            //回程
            table.backStopList = parseStopList(route, 1, json.getJSONArrayList("backStop"));
            break;
        }
        //來源無此路線
        if (table.route == null) {
            throw new Exception("找不到路線：" + route.id);
        }
        return table;
    }

    /**
     * 解析去回程站牌清單
     */
    private static ArrayList<JieBusStop> parseStopList (final JieBusRoute route, final int direction, ArrayList<JieJSONObject> json) throws Exception {
        ArrayList<JieBusStop> list = new ArrayList<>();
        for (JieJSONObject object : json){
            JieBusStop stop = new JieBusStop();
            stop.city = route.city;
            stop.id = object.getString("stopId");
            stop.name = object.getString("name");
            // The source stores latitude as y and longitude as x.
            stop.lat = object.getDouble("y");
            stop.lng = object.getDouble("x");
            stop.direction = direction;
            stop.routeId = route.id;//必須指定路線代號
            list.add(stop);
        }
        return list;
    }

    /**
     * 查詢路線資訊失敗
     */
    public static void getTableFailure(String failureMessage, JieResponse response) {
        JiePrint.print("載入公車路線失敗：" + failureMessage);
        response.onFailure("載入公車路線失敗");
    }

    /**
     * 附加站牌的即時資訊
     */
    public void getTableStatus(final JieBusTable table, final JieResponse response) {
        // Only this route's id is requested, with no trailing comma.
        String url = "http://" + System.getProperty("kinmen.host", "163.29.110.218") + "/xmlbus3/getestimatetime.json?routeids="+table.route.id;
        JiePrint.print(url);
        JieHttpClient.get(url, new JieResponse() {
            @Override
            public void onSuccess(Object result, JiePassObject passObject) {
                try {
                    //解析金門即時路線來源
                    response.onSuccess(parseTableStatus(table, result.toString()));
                } catch (Exception e) {
                    JieBusKinmenTableDAO.getTableStatusFailure(e.getLocalizedMessage(), response);
                }
            }

            @Override
            public void onFailure(String failureMessage, JiePassObject passObject) {
                JieBusKinmenTableDAO.getTableStatusFailure(failureMessage, response);
            }
        });
    }

    /**
     * 將即時資料解析至指定路線中
     */
    private JieBusTable parseTableStatus(JieBusTable table, String result) throws Exception{

        //將JSON資料組成物件
        JieJSONObject allJson = new JieJSONObject(result);
        //根據指定的路線ID，取得相對應的資料
        ArrayList<JieJSONObject> listJson = allJson.getJSONArrayList(table.route.id);
        //開始比對去回程站牌
        for (int i = 0; i < table.goStopList.size(); i++){
            JieBusStop stop = table.goStopList.get(i);
            // Outbound stops are matched as direction 0 and return stops as direction 1, the same
            // values that parseStopList assigned.
            stop = updateTableStopStatus(stop, 0, listJson);
            table.goStopList.set(i, stop);
        }
        for (int i = 0; i < table.backStopList.size(); i++){
            JieBusStop stop = table.backStopList.get(i);
            stop = updateTableStopStatus(stop, 1, listJson);
            table.backStopList.set(i, stop);
        }

        // updateTime is stamped only after both lists are updated. An exception partway leaves
        // some stops changed but keeps the earlier time.
        table.updateTime = JieDateTools.getTodayString();

        return table;
    }

    /**
     * 更新即時站牌狀態
     */
    private JieBusStop updateTableStopStatus(JieBusStop stop, int direction, ArrayList<JieJSONObject> listJson) throws Exception {
        // The reset comes before the search, so values from an earlier refresh of a cached table
        // never linger.
        stop.status = "未發車";
        stop.plateNumber = "";
        for (JieJSONObject json : listJson){
            //GoBack為1表示去程(0)，其餘表示回程(1)
            int goBack = json.getInt("GoBack");
            if (goBack == 1) {
                goBack = 0;
            } else {
                goBack = 1;
            }

            if (direction != goBack) {
                continue;
            }
            // A stop matches only when both direction and stop id agree. Unmatched stops show
            // 未發車 and no plate number.
            if (!stop.id.equals(json.getString("SID"))) {
                continue;
            }

            //更新站牌狀態(數字轉換成狀態文字，否則使用到站時間)
            if (JieObjectTools.isNumeric(json.getString("Value"))) {
                stop.status = JieBusKinmenTableDAO.getStatus(json.getInt("Value"));
            } else {
                stop.status = json.getString("comeTime");
                if (stop.status.equals("")) {
                    stop.status = "未發車";
                }
            }
            //更新車牌號碼
            stop.plateNumber = json.getString("comeCarid");
            break;
        }
        return stop;
    }

    /**
     * 解析目前站牌的即時狀態
     */
    public static String getStatus(int value){
        // Worked values: -3 gives 末班駛離 and any other negative gives 未發車. 0 or 1 give 進站中, 2 and 3
        // keep 將進站, and 4 or more show minutes, so 7 gives "7分".
        String status = "將進站";

        if (value < 0) {
            status = "未發車";
            //-3：末班車駛離
            if (value == -3){
                status = "末班駛離";
            }
        } else if (value <= 1){
            status = "進站中";
        } else if (value > 2){
            // The inner test keeps 將進站 for exactly 3; only values above 3 show minutes.
            status = (value > 3)?(value+"分"):status;
        }

        return status;
    }

    /**
     * 更新即時路線資訊失敗
     */
    private static void getTableStatusFailure(String failureMessage, JieResponse response) {
        // Live-request failures arrive after the bare table was already delivered, so the caller
        // sees a success followed by this failure.
        JiePrint.print("無法取得公車動態：" + failureMessage);
        response.onFailure("無法取得公車動態");
    }
}
