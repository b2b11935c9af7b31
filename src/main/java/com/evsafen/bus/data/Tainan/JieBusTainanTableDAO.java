/*
 * Fetches the stops and live arrival status of one Tainan route and builds a JieBusTable from
 * them. getTable sends the request and parseTable sorts the stops into go and back lists.
 * getStatus maps the numeric time code to display text. A network failure or a parse exception
 * falls back to JieBusTainanBackupTableDAO, which receives the same route and response.
 */
package com.evsafen.bus.data.Tainan;

import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;
import java.util.HashMap;

public class JieBusTainanTableDAO {

    /**
     * Unlike the other methods, this is an instance method, while its failure path creates a new
     * backup DAO instance.
     */
    public void getTable(final JieBusRoute route, final JieResponse response) {
        String query = "https://2384.tainan.gov.tw/NewTNBusAPI_V2/API/GoAndBackWithTimeV2.ashx?id=" + route.id + "&Lang=cht";
        JiePrint.print(query);
        
        HashMap<String, String> header = new HashMap<>();
        header.put("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/77.0.3865.90 Safari/537.36");
        JieHttpClient.get(query, header, new JieResponse() {
            @Override
            public void onSuccess(Object tag, JiePassObject po) {
                try {
                    JieBusTable table = parseTable(route, tag.toString());
                    response.onSuccess(table);
                } catch (Exception e) {
                    getTableFailure(e.getLocalizedMessage(), route, response);
                }
            }

            @Override
            public void onFailure(String errorMsg, JiePassObject po) {
                getTableFailure(errorMsg, route, response);
            }
        }, 3000);
    }
    
    /**
     * Each array entry becomes one JieBusStop that carries the route's city and id; the stops keep
     * the order in which the server lists them.
     */
    private JieBusTable parseTable(JieBusRoute route, String timeTableData) throws Exception {
        JieBusTable table = new JieBusTable();
        table.route = route;
        
        JieJSONObject timeTableJSON = new JieJSONObject(timeTableData);
        ArrayList<JieJSONObject> jsonList = timeTableJSON.getJSONArrayList();
        for(JieJSONObject json : jsonList) {
            int direction = json.getInt("GoBack");
            
            JieBusStop stop = new JieBusStop();
            stop.city = route.city;
            stop.id = json.getString("LocationId");
            stop.name = json.getString("StopName");
            stop.lat = json.getDouble("Lat");
            stop.lng = json.getDouble("Lon");
            stop.direction = direction;
            stop.routeId = route.id;
            
            // GoBack 0 puts the stop in goStopList; any other value, not just 1, puts it in
            // backStopList.
            if(direction == 0) {
                table.goStopList.add(stop);
            } else {
                table.backStopList.add(stop);
            }
            
            String timeID = json.getString("TimeId");
            // A numeric TimeId is mapped through getStatus. Any other TimeId text is shown as-is.
            // The stop has already been added to its list, and it is the same object, so setting
            // its status and plate number afterwards still shows in the table.
            if(JieObjectTools.isNumeric(timeID)) {
                stop.status = getStatus(Integer.parseInt(timeID));
            } else {
                stop.status = timeID;
            }
            
            stop.plateNumber = json.getString("CarId");
        }
        
        // updateTime is set to today's date string when parsing finishes, not to a time sent by
        // the server.
        table.updateTime = JieDateTools.getTodayString();
        
        return table;
    }
    
    /**
     * Public and static, so other classes can map a Tainan time code without an instance.
     */
    public static String getStatus(int time) {
        // 0:進站中 1:將到站 2:將到站 3:將到站 (else:X 分)
        // -1:未發車 -2:交管不停 -3:末班駛離 -4:未營運 -6:請查看時刻表
        switch(time) {
            case 0:
                return "進站中";
            case 1:
            case 2:
            case 3:
                return "將到站";
            case -1:
                return "未發車";
            case -2:
                return "交管不停";
            case -3:
                return "末班駛離";
            case -6:
                return "請查看\n時刻表";
            case -4:
                return "未營運";
            default:
                // Any code without a case becomes the number followed by the unit suffix, e.g. 12
                // gives "12分". Unlisted negatives such as -5 also take this path and give "-5分".
                return time + "分";
        }
    }
    
    /**
     * Logs the error and then hands the route and response to a fresh backup DAO instance.
     */
    private static void getTableFailure(String errorMsg, JieBusRoute route, final JieResponse response) {
        JiePrint.print("無法取得公車動態：" + errorMsg);
        JiePrint.print("無法取得公車動態，使用備用站。");
        new JieBusTainanBackupTableDAO().getTable(route, response);
    }
    
}
