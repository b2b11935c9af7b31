/*
 * Builds a Tainan route table from PTX data and fills each stop with live arrival status. getTable
 * gets the stop lists from the shared PTX table DAO, cleans them, reports the bare table at once
 * and then calls getTableStatus. getTableStatus fetches every arrival estimate for the route.
 * Through parseTableStatus and updateTableStopStatus it rewrites each stop's plate and status in
 * the same table object before reporting it again, so the response receives two successes for one
 * call. checkDirection is also used by the backup favorites DAO to match records whose direction
 * is undefined.
 */
package com.evsafen.bus.data.Tainan;

import com.evsafen.bus.data.PTX.JieBusPTXTableDAO;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieConnectPTXTools;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;

public class JieBusTainanBackupTableDAO{

    //取得公車清單
    public void getTable(final JieBusRoute route, final JieResponse response){
        JieBusPTXTableDAO.getTableStop("Tainan", route, new JieResponse(){
            @Override
            public void onSuccess(Object object, JiePassObject passObject){
                JieBusTable table = (JieBusTable) object;
                //整理去返程資料
                //過濾去程重複站及虛擬站
                ArrayList<JieBusStop> goStopList = new ArrayList<>();
                // Keeps a stop only when no kept stop has the same id and its name lacks the
                // virtual-stop marker, so the first occurrence of a repeated id wins.
                for(JieBusStop stop : table.goStopList){
                    if(JieArrayListTools.getObjectByKey("id", stop.id, goStopList) != null) continue;
                    if(stop.name.contains("虛擬站")) continue;
                    goStopList.add(stop);
                }
                table.goStopList = goStopList;
                //過濾返程重複站及虛擬站
                ArrayList<JieBusStop> backStopList = new ArrayList<>();
                for(JieBusStop stop : table.backStopList){
                    if(JieArrayListTools.getObjectByKey("id", stop.id, backStopList) != null) continue;
                    if(stop.name.contains("虛擬站")) continue;
                    backStopList.add(stop);
                }
                table.backStopList = backStopList;
                //若去程無資料、返程有資料
                if(table.goStopList.size() == 0 && table.backStopList.size() > 0){
                    table.goStopList.addAll(table.backStopList);
                    table.backStopList = new ArrayList<>();
                }
                // The table is sent before status arrives so the stops can show at once; the
                // status request then changes this same object and sends it again.
                response.onSuccess(table);
                JieBusTainanBackupTableDAO.this.getTableStatus("Tainan", table, response);
            }

            @Override
            public void onFailure(String message, JiePassObject passObject){
                getTableFailure(message, response);
            }
        });
    }

    //取得公車清單失敗
    private static void getTableFailure(String message, JieResponse response){
        JiePrint.print("載入公車路線失敗：" + message);
        response.onFailure("載入公車路線失敗");
    }

    //取得公車動態
    public void getTableStatus(final String city, final JieBusTable table, final JieResponse response){
        // Filters by route id only and sorts by ascending estimate, so for each stop the first
        // matching record is the soonest bus.
        String urlStatus = "https://ptx.transportdata.tw/MOTC/v2/Bus/EstimatedTimeOfArrival/City/" + city + "?$select=PlateNumb,RouteName,RouteID,SubRouteID,StopID,StopName,Direction,StopSequence,StopStatus,EstimateTime,NextBusTime&$filter=RouteID%20eq%20%27" + table.route.id + "%27&$orderby=EstimateTime%20asc&$top=999999&$format=JSON";
        JiePrint.print(urlStatus);
        JieHttpClient.get(urlStatus, JieConnectPTXTools.getHeadersMap(), new JieResponse(){
            @Override
            public void onSuccess(Object object, JiePassObject passObject){
                try{
                    // A parse exception is reported with the same failure text as a network error.
                    JieBusTable tempTable = parseTableStatus(table, object.toString());
                    response.onSuccess(tempTable);
                }catch(Exception e){
                    getTableStatusFailure(e.getLocalizedMessage(), response);
                }
            }

            @Override
            public void onFailure(String message, JiePassObject passObject){
                getTableStatusFailure(message, response);
            }
        });
    }

    //解析公車動態
    private JieBusTable parseTableStatus(JieBusTable table, String jsonString) throws Exception{
        JieJSONObject data = new JieJSONObject(jsonString);
        ArrayList<JieJSONObject> dataList = data.getJSONArrayList();
        //更新去程車站
        for(int i = 0; i < table.goStopList.size(); i++){
            JieBusStop stop = table.goStopList.get(i);
            JieBusStop stopTemp = updateTableStopStatus(table.route.id, stop, 0, dataList);
            table.goStopList.set(i, stopTemp);
        }
        //更新返程車站
        for(int i = 0; i < table.backStopList.size(); i++){
            JieBusStop stop = table.backStopList.get(i);
            JieBusStop stopTemp = updateTableStopStatus(table.route.id, stop, 1, dataList);
            table.backStopList.set(i, stopTemp);
        }
        table.updateTime = JieDateTools.getTodayString();
        return table;
    }

    //更新車站動態
    private JieBusStop updateTableStopStatus(String routeId, JieBusStop stop, int direction, ArrayList<JieJSONObject> dataList) throws Exception{
        // Uses the first record that passes checkDirection and has the same stop id. If no record
        // does, the stop is returned unchanged and keeps its earlier plate and status.
        for(JieJSONObject tableData : dataList){
            //判斷是否為同車站
            if(!JieBusTainanBackupTableDAO.checkDirection(routeId, stop.sequence, tableData, direction)) continue;
            if(!stop.id.equals(tableData.getString("StopID"))) continue;
            //判斷車牌
            if(tableData.contains("PlateNumb")){
                stop.plateNumber = tableData.getString("PlateNumb");
                // PTX sends "-1" for an unknown plate, which is shown as blank.
                if(stop.plateNumber.equals("-1")) stop.plateNumber = "";
            }
            //判斷車站狀態
            if(tableData.contains("EstimateTime")){
                stop.status = JieBusPTXTableDAO.getStatus(tableData.getInt("EstimateTime"));
            }else{
                // Priority runs from the default, through StopStatus codes 1 to 4 and NextBusTime
                // formatted as HH:mm, to IsLastBus true. For example, StopStatus 1 together with a
                // NextBusTime at 06:30 shows 06:30.
                stop.status = "未發車";
                if(tableData.contains("StopStatus")){
                    int status = tableData.getInt("StopStatus");
                    if(status == 1) stop.status = "未發車";
                    else if(status == 2) stop.status = "交管不停";
                    else if(status == 3) stop.status = "末班已過";
                    else if(status == 4) stop.status = "未營運";
                }
                if(tableData.contains("NextBusTime"))
                    stop.status = JieDateTools.getStringFromDate(JieDateTools.getDateFromString(tableData.getString("NextBusTime"), "yyyy-MM-dd'T'HH:mm:ss"), "HH:mm");
                if(tableData.contains("IsLastBus"))
                    if(tableData.getBoolean("IsLastBus"))
                        stop.status = "末班已過";
            }
            break;
        }
        return stop;
    }

    //判斷方向
    public static boolean checkDirection(String routeId, int sequence, JieJSONObject tableData, int direction){
        // Direction 255 is resolved from the sub-route id's last digit; when there is no sub-route
        // id, a matching stop sequence accepts the record outright.
        int routeDirection = tableData.getInt("Direction");
        if(routeDirection == 255){
            //方向未定義時，由子路線代碼末碼判斷
            if(tableData.contains("SubRouteID")){
                String matchDirectionID = tableData.getString("SubRouteID");
                // Throws NumberFormatException if the sub-route id ends in a non-digit, and the
                // status callers catch that as a failure.
                int matchDirection = Integer.parseInt(matchDirectionID.substring(matchDirectionID.length() - 1));
                // For 4-character route ids, a final digit of 1 means go, 2 means back, and any
                // other digit leaves 255. For 5-character ids, even digits mean go and odd digits
                // mean back, so a sub-route ending in 3 gives 1. Other lengths keep 255.
                switch(routeId.length()){
                    //4位數字
                    case 4:
                        //去程
                        if(matchDirection == 1){
                            routeDirection = 0;
                        }
                        //返程
                        else if(matchDirection == 2){
                            routeDirection = 1;
                        }
                        break;
                    //5位數字
                    case 5:
                        //去程
                        if(matchDirection % 2 == 0){
                            routeDirection = 0;
                        }
                        //返程
                        else{
                            routeDirection = 1;
                        }
                        break;
                    default:
                        break;
                }
            }
            //無子路線代碼時，使用站序比對
            else{
                //站序正確就放行
                if(sequence == tableData.getInt("StopSequence"))
                    return true;
            }
        }
        // A direction still at 255 never equals the 0 or 1 passed by the table code, so unresolved
        // records are rejected here.
        if(direction != routeDirection){
            return false;
        }
        return true;
    }

    //取得公車動態失敗
    private static void getTableStatusFailure(String message, JieResponse response){
        JiePrint.print("無法取得公車動態：" + message);
        response.onFailure("無法取得公車動態");
    }

}
