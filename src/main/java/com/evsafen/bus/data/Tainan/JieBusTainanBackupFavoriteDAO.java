/*
 * Refreshes the status of saved favorite stops in Tainan from the PTX arrival-estimate service in
 * a single request. getFavoriteStatus builds one filter covering every favorite's route and stop
 * and fetches the records sorted by ascending estimate. updateFavoriteStopStatus then rewrites
 * each favorite's status text in place, and the whole list is returned. Parse errors and request
 * failures both end in getFavoriteStatusFailure, which reports a fixed failure message.
 */
package com.evsafen.bus.data.Tainan;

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

public class JieBusTainanBackupFavoriteDAO{

    //取得我的最愛站牌狀態（備用站）
    public static void getFavoriteStatus(final ArrayList<JieBusFavorite> favoriteList, final JieResponse response){
        String condition = "";
        // Joins one route-and-stop clause per favorite with an encoded or. For example, favorites
        // (R1,S1) and (R2,S2) give RouteID eq 'R1' and StopID eq 'S1' or RouteID eq 'R2' and
        // StopID eq 'S2' once decoded. An empty list leaves the filter value empty.
        for(int i = 0; i < favoriteList.size(); i++){
            JieBusFavorite favorite = favoriteList.get(i);
            if(i == favoriteList.size() - 1){
                condition += "RouteID%20eq%20%27" + favorite.routeId + "%27%20and%20StopID%20eq%20%27" + favorite.stopId + "%27%20";
            }else{
                condition += "RouteID%20eq%20%27" + favorite.routeId + "%27%20and%20StopID%20eq%20%27" + favorite.stopId + "%27%20or%20";
            }
        }
        // Sorting by EstimateTime ascending means the first matching record found for a favorite
        // is the soonest arrival.
        String urlStatus = "https://ptx.transportdata.tw/MOTC/v2/Bus/EstimatedTimeOfArrival/City/Tainan?$select=PlateNumb,RouteName,RouteID,SubRouteID,StopID,StopName,Direction,StopSequence,StopStatus,EstimateTime,NextBusTime&$filter=" + condition + "&$orderby=EstimateTime%20asc&$top=999999&$format=JSON";
        JiePrint.print(urlStatus);
        JieHttpClient.get(urlStatus, JieConnectPTXTools.getHeadersMap(), new JieResponse(){
            @Override
            public void onSuccess(Object object, JiePassObject passObject){
                try{
                    //更新最愛站狀態
                    for(int i = 0; i < favoriteList.size(); i++){
                        // The response string is parsed again inside each call, and an exception
                        // for any one favorite stops the loop and reports failure for the whole
                        // list.
                        favoriteList.set(i, updateFavoriteStopStatus(favoriteList.get(i), object.toString()));
                    }
                    response.onSuccess(favoriteList);
                }catch(Exception e){
                    getFavoriteStatusFailure(e.getLocalizedMessage(), response);
                }
            }

            @Override
            public void onFailure(String message, JiePassObject passObject){
                getFavoriteStatusFailure(message, response);
            }
        });
    }

    //更新最愛站牌狀態
    private static JieBusFavorite updateFavoriteStopStatus(JieBusFavorite favorite, String jsonString) throws Exception{
        JieJSONObject data = new JieJSONObject(jsonString);
        ArrayList<JieJSONObject> dataList = data.getJSONArrayList();
        // A record matches when the route id and direction agree, the Zh_tw stop name is equal,
        // and either the stop id or the stop sequence agrees. Only the first match is used because
        // of the break.
        for(JieJSONObject tableData : dataList){
            //判斷是否為同車站
            if(!favorite.routeId.equals(tableData.getString("RouteID")) ||
                    !JieBusTainanBackupTableDAO.checkDirection(favorite.routeId, favorite.stopSequence, tableData, favorite.stopDirection) ||
                    !favorite.stopName.equals(tableData.getObject("StopName").getString("Zh_tw")) || (!favorite.stopId.equals(tableData.getString("StopID")) && favorite.stopSequence != tableData.getInt("StopSequence")))
                continue;
            //判斷車站狀態
            if(tableData.contains("EstimateTime")){
                // When an estimate is present it decides the text, which comes from the intercity
                // backup DAO's getStatus.
                favorite.stopStatus = JieBusInterCityBackupTableDAO.getStatus(tableData.getInt("EstimateTime"));
            }else{
                // Without an estimate, the default text is refined by StopStatus codes 1 to 4. It
                // is then overridden by NextBusTime, formatted as HH:mm, and finally by IsLastBus
                // true, so later checks take priority.
                favorite.stopStatus = "未發車";
                if(tableData.contains("StopStatus")){
                    int status = tableData.getInt("StopStatus");
                    if(status == 1) favorite.stopStatus = "未發車";
                    else if(status == 2) favorite.stopStatus = "交管不停";
                    else if(status == 3) favorite.stopStatus = "末班已過";
                    else if(status == 4) favorite.stopStatus = "未營運";
                }
                if(tableData.contains("NextBusTime"))
                    favorite.stopStatus = JieDateTools.getStringFromDate(JieDateTools.getDateFromString(tableData.getString("NextBusTime"), "yyyy-MM-dd'T'HH:mm:ss"), "HH:mm");
                if(tableData.contains("IsLastBus"))
                    if(tableData.getBoolean("IsLastBus"))
                        favorite.stopStatus = "末班已過";
            }
            break;
        }
        // A favorite that still shows the loading text had no matching record, so it is given the
        // text saying the route changed and should be re-added.
        if(favorite.stopStatus.equals("載入中")) favorite.stopStatus = "路線已更新\n請移除重加";
        return favorite;
    }

    //取得我的最愛站牌狀態失敗
    private static void getFavoriteStatusFailure(String message, JieResponse response){
        JiePrint.print("無法取得公車動態：" + message);
        // Callers receive only this fixed text, while the detailed cause goes to the log.
        response.onFailure("無法取得公車動態");
    }

}
