/*
 * Refreshes favorite stops' status from the Tainan city bus service, sending one request per
 * favorite keyed by its stop name. Each reply is searched for the favorite's route, direction and
 * stop name, and the favorite is updated in place. The whole list is then sent to the response, so
 * the caller can receive one success per favorite. If the request for the first favorite fails or
 * its reply cannot be parsed, the whole list is refreshed from the PTX backup instead.
 */
package com.evsafen.bus.data.Tainan;

import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;
import java.util.HashMap;

public class JieBusTainanFavoriteDAO{

    //取得我的最愛站牌狀態
    public static void getFavoriteStatus(final ArrayList<JieBusFavorite> favoriteList, final JieResponse response){
        //最愛每個站逐步更新
        for(int i = 0; i < favoriteList.size(); i++){
            // The index is captured so the callback knows whether this is the first favorite; only
            // index 0 switches to the backup, and other indexes ignore their failures.
            final int index = i;
            final JieBusFavorite favorite = favoriteList.get(index);
            String urlStatus = "https://2384.tainan.gov.tw/NewTNBusAPI_V2/API/CrossRoutesV2.ashx?Type=1&stopnamecht=" + favorite.stopName;
            JiePrint.print(urlStatus);
            HashMap<String, String> headersMap = new HashMap<String, String>();
            headersMap.put("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/77.0.3865.90 Safari/537.36");
            JieHttpClient.get(urlStatus, headersMap, new JieResponse(){
                @Override
                public void onSuccess(Object object, JiePassObject passObject){
                    try{
                        //更新最愛站狀態
                        updateFavoriteStatus(favorite, object.toString());
                        // Sends the whole list, in which only the favorites updated so far hold
                        // fresh status.
                        response.onSuccess(favoriteList);
                    }catch(Exception e){
                        if(index == 0) getFavoriteStatusFailure(e.getLocalizedMessage(), favoriteList, response);
                    }
                }

                @Override
                public void onFailure(String message, JiePassObject passObject){
                    //若取得動態失敗，使用PTX備用站
                    if(index == 0) getFavoriteStatusFailure(message, favoriteList, response);
                }
            }, 3000);
        }
    }

    //更新最愛站牌狀態
    private static JieBusFavorite updateFavoriteStatus(JieBusFavorite favorite, String jsonString) throws Exception{
        JieJSONObject data = new JieJSONObject(jsonString);
        ArrayList<JieJSONObject> table = data.getJSONArrayList();
        //更新去、返程車站狀態
        for(int i = 0; i < table.size(); i++){
            // Each top-level group holds its records under info. The inner break stops at the
            // first match in a group, but later groups are still searched and can overwrite the
            // status.
            ArrayList<JieJSONObject> dataList = table.get(i).getJSONArrayList("info");
            for(JieJSONObject tableData : dataList){
                //方向、路線、車站名
                if(favorite.stopDirection != tableData.getInt("GoBack")) continue;
                if(!favorite.routeId.equals(tableData.getString("RouteID"))) continue;
                if(!favorite.stopName.equals(tableData.getString("StopName"))) continue;
                //車站狀態
                String timeId = tableData.getString("TimeId");
                // A numeric TimeId is turned into display text by the Tainan table DAO's
                // getStatus, and any other TimeId text is shown as it is.
                if(JieObjectTools.isNumeric(timeId)){
                    favorite.stopStatus = JieBusTainanTableDAO.getStatus(Integer.parseInt(timeId));
                }else{
                    favorite.stopStatus = timeId;
                }
                break;
            }
        }
        return favorite;
    }

    //取得我的最愛站牌狀態失敗
    private static void getFavoriteStatusFailure(String message, ArrayList<JieBusFavorite> favoriteList, JieResponse response){
        JiePrint.print("無法取得公車動態：" + message);
        JiePrint.print("無法取得公車路線，使用備用站。");
        JieBusTainanBackupFavoriteDAO.getFavoriteStatus(favoriteList, response);
    }

}
