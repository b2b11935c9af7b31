/*
 * Manages this device's favorite Kaohsiung stops on the bus service, keyed by the Android id from
 * EvsaFenTools. Adding and removing share one request builder and only print the outcome, so
 * callers learn nothing about success. getFavoriteStatus fetches every favorite the service holds
 * for the device and writes each matching status into the caller's favorite objects.
 */
package com.evsafen.bus.data.Kaohsiung;

import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;

public class JieBusKaohsiungFavoriteDAO {

    public static void addFavorite(final String routeId,final String stopId,final int direction){
        editFavorite(0,routeId,stopId,direction);
    }

    public static void removeFavorite(final String routeId,final String stopId,final int direction){
        editFavorite(1,routeId,stopId,direction);
    }

    /**
     * type is 0 to add and 1 to remove. Direction 0 becomes GoBack 1, and every other value
     * becomes 2.
     */
    private static void editFavorite(final int type,final String routeId,final String stopId,final int direction){
        int upDown = 2;
        if(direction==0){
            upDown = 1;
        }
        else if(direction==1){
            upDown = 2;
        }
        String url = "http://ibus.tbkc.gov.tw/bus/newAPI/UpdateMyFavoritesInfo.ashx?Type="+type+"&DeviceID="+ EvsaFenTools.getAndroidId()+"&RouteID="+routeId+"&StopID="+stopId+"&GoBack="+upDown;
        JiePrint.print(url);
        JieHttpClient.get(url, new JieResponse() {
            @Override
            public void onSuccess(Object o, JiePassObject passObject) {
                JiePrint.print("已更新最愛站牌 = "+o.toString());
            }

            @Override
            public void onFailure(String error, JiePassObject passObject) {
                JiePrint.print("無法更新最愛站牌："+error);
            }
        });
    }

    public static void getFavoriteStatus(final ArrayList<JieBusFavorite> favoriteList, final JieResponse response){
        String url = "http://ibus.tbkc.gov.tw/bus/newAPI/GetMyFavoritesInfo.ashx?DeviceID="+EvsaFenTools.getAndroidId()+"&Lang=Cht";
        JiePrint.print(url);
        JieHttpClient.get(url, new JieResponse() {
            @Override
            public void onSuccess(Object o, JiePassObject passObject) {
                try {
                    ArrayList<JieBusFavorite> tableList = parseFavoriteStatus(favoriteList,o.toString());
                    response.onSuccess(tableList);
                } catch (Exception e) {
                    getFavoriteStatusFailure(e.getLocalizedMessage(),response);
                }
            }

            @Override
            public void onFailure(String error, JiePassObject passObject) {
                getFavoriteStatusFailure(error,response);
            }
        });
    }

    private static ArrayList<JieBusFavorite> parseFavoriteStatus(ArrayList<JieBusFavorite> favoriteList ,String json) throws Exception{
        JieJSONObject body = new JieJSONObject(json);
        ArrayList<JieJSONObject> stopList = body.getJSONArrayList();
        // The caller's list is updated in place, and the same list object is returned.
        for(int i=0;i<favoriteList.size();i++){
            JieBusFavorite tempFavorite = favoriteList.get(i);
            tempFavorite = updateFavoriteStopStatus(tempFavorite,stopList);
            favoriteList.set(i,tempFavorite);
        }
        return favoriteList;
    }

    /**
     * A GoBack of 1 or 2 becomes direction 0 or 1, and any other value gives 0. The first entry
     * with an equal direction and StopID sets the status and ends the search. A numeric time goes
     * through JieBusKaohsiungTableDAO.getStatus, and other text is kept as sent.
     */
    private static JieBusFavorite updateFavoriteStopStatus(JieBusFavorite favorite,ArrayList<JieJSONObject> stopList) throws Exception{
        for(JieJSONObject obj:stopList){
            int type = obj.getInt("GoBack");
            int direction = 0;
            if(type==1){
                direction = 0;
            }
            else if(type==2){
                direction = 1;
            }

            if(favorite.stopDirection==direction&&favorite.stopId.equals(obj.getString("StopID"))){
                String status = obj.getString("time");
                if(JieObjectTools.isNumeric(status)){
                    int intStatus = Integer.parseInt(status);
                    status = JieBusKaohsiungTableDAO.getStatus(intStatus);
                }
                favorite.stopStatus = status;
                return favorite;
            }
            else{
                // A favorite still showing the loading text when it meets a non-matching entry
                // gets the route-updated text asking the user to remove and re-add it. A later
                // match in the same loop still overwrites it, and when the service returns no
                // entries the status is left unchanged.
                if(favorite.stopStatus.equals("載入中")){
                    favorite.stopStatus = "路線已更新\n請移除重加";
                }
            }
        }
        return favorite;
    }

    private static void getFavoriteStatusFailure(String msg,JieResponse response){
        JiePrint.print("無法取得公車動態："+msg);
        response.onFailure("無法取得公車動態");
    }
}
