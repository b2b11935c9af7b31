/*
 * Lists the routes that pass a Tainan stop, with their direction and status, from the Tainan city
 * bus service queried by stop name. parsePassList turns each record into a pass, orders the list
 * with JieBusPassDAO.orderPassList and the result is sent to the response. A request failure or a
 * parse error switches to the PTX backup pass DAO for the same stop.
 */
package com.evsafen.bus.data.Tainan;

import com.evsafen.bus.data.JieBusPassDAO;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;
import java.util.HashMap;

public class JieBusTainanPassDAO{

    //取得經過路線
    public static void getPassList(final JieBusStop stop, final JieResponse response){
        String urlPass = "https://2384.tainan.gov.tw/NewTNBusAPI_V2/API/CrossRoutesV2.ashx?Type=1&stopnamecht=" + stop.name;
        JiePrint.print(urlPass);
        HashMap<String, String> headersMap = new HashMap<String, String>();
        headersMap.put("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/77.0.3865.90 Safari/537.36");
        JieHttpClient.get(urlPass, headersMap, new JieResponse(){
            @Override
            public void onSuccess(Object object, JiePassObject passObject){
                try{
                    //解析路線資料
                    ArrayList<JieBusPass> passList = parsePassList(object.toString());
                    response.onSuccess(passList);
                }catch(Exception e){
                    getPassListFailure(e.getLocalizedMessage(), stop, response);
                }
            }

            @Override
            public void onFailure(String message, JiePassObject passObject){
                //若取得路線資料失敗，使用PTX備用站
                getPassListFailure(message, stop, response);
            }
        }, 3000);
    }

    //解析經過路線
    private static ArrayList<JieBusPass> parsePassList(String jsonString) throws Exception{
        ArrayList<JieBusPass> passList = new ArrayList<>();
        JieJSONObject data = new JieJSONObject(jsonString);
        ArrayList<JieJSONObject> table = data.getJSONArrayList();
        // Records come in groups, each holding them under info, and every record becomes one pass.
        for(int i = 0; i < table.size(); i++){
            ArrayList<JieJSONObject> dataList = table.get(i).getJSONArrayList("info");
            for(JieJSONObject tableData : dataList){
                JieBusPass pass = new JieBusPass();
                // The route is looked up by id among known routes. When none is found, the pass is
                // still added with a null route and with no direction or status set.
                pass.route = JieBusRouteDAO.getRouteById(tableData.getString("RouteID"));
                if(pass.route != null){
                    pass.stopDirection = tableData.getInt("GoBack");
                    String timeId = tableData.getString("TimeId");
                    // A numeric TimeId becomes display text through the Tainan table DAO's
                    // getStatus; any other text is used as it is.
                    if(JieObjectTools.isNumeric(timeId)){
                        pass.stopStatus = JieBusTainanTableDAO.getStatus(Integer.parseInt(timeId));
                    }else{
                        pass.stopStatus = timeId;
                    }
                }
                passList.add(pass);
            }
        }
        // The list returned by orderPassList replaces the local one, so its order is what the
        // caller sees.
        passList = JieBusPassDAO.orderPassList(passList);
        return passList;
    }

    //取得路線資料失敗
    private static void getPassListFailure(String message, JieBusStop stop, JieResponse response){
        JiePrint.print("無法取得路線資料：" + message);
        JiePrint.print("無法取得路線資料，使用備用站。");
        // The backup gets the same response object, so the caller receives the backup's result
        // instead of an error.
        JieBusTainanBackupPassDAO.getPassList(stop, response);
    }

}
