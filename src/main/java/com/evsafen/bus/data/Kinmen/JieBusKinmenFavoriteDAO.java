/*
 * Fetches live arrival estimates for a list of saved favorite stops and writes a status text into
 * each favorite. getFavoriteStatus builds one request that names every favorite's route. On reply,
 * parseFavoriteStatus walks the list and lets updateFavoriteStopStatus find the first matching
 * stop entry under the favorite's route. The same list objects are updated and handed to
 * response.onSuccess. A network failure and any parse exception both reach response.onFailure
 * through one shared handler with a fixed message.
 */
package com.evsafen.bus.data.Kinmen;

import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;

/**
 * 連線查詢金門縣公車我的最愛資料來源
 */
public class JieBusKinmenFavoriteDAO {

    /**
     * 連線查詢金門縣公車我的最愛站牌即時動態資料來源
     */
    public static void getFavoriteStatus(final ArrayList<JieBusFavorite> favoriteList, final JieResponse response) {

        //1.組裝URL
        String routeIds = "";
        // Each id is followed by a comma, so favorites on routes A and B give "A,B,". A route
        // saved twice appears twice, and an empty list yields an empty routeids value.
        for (JieBusFavorite favorite : favoriteList) {
            routeIds = routeIds + favorite.routeId + ",";
        }
        // The host comes from the kinmen.host system property, with a built-in default when that
        // property is unset.
        String url = "http://" + System.getProperty("kinmen.host", "163.29.110.218") + "/xmlbus3/getestimatetime.json?routeids=" + routeIds;
        JiePrint.print(url);

        //2.連線取得資料來源
        JieHttpClient.get(url, new JieResponse() {
            @Override
            public void onSuccess(Object result, JiePassObject passObject) {
                try {
                    //解析金門公車動態資料來源
                    response.onSuccess(JieBusKinmenFavoriteDAO.parseFavoriteStatus(favoriteList, result.toString()));
                } catch (Exception e) {
                    // Parse exceptions land here, such as a reply without the favorite's route id.
                    // The caller then sees only the generic failure text, and the detail goes to
                    // the log.
                    JieBusKinmenFavoriteDAO.getFavoriteStatusFailure(e.getLocalizedMessage(), response);
                }
            }

            @Override
            public void onFailure(String failureMessage, JiePassObject passObject) {
                JieBusKinmenFavoriteDAO.getFavoriteStatusFailure(failureMessage, response);
            }
        });
    }

    /**
     * 解析金門縣公車動態資料來源
     */
    public static ArrayList<JieBusFavorite> parseFavoriteStatus(ArrayList<JieBusFavorite> favoriteList, String result) throws Exception {

        JieJSONObject routeTableJson = new JieJSONObject(result);

        //逐一更新我的最愛清單
        for (int i = 0; i < favoriteList.size(); i++) {
            JieBusFavorite favorite = favoriteList.get(i);

            //更新JSON公車動態至VO站牌物件
            favorite = JieBusKinmenFavoriteDAO.updateFavoriteStopStatus(favorite, routeTableJson);

            favoriteList.set(i, favorite);
        }

        return favoriteList;
    }

    /**
     * 更新JSON公車動態資料至VO我的最愛物件
     */
    private static JieBusFavorite updateFavoriteStopStatus(JieBusFavorite favorite, JieJSONObject routeTableJson) throws Exception {
        // The reply is keyed by route id, and each key holds an array of stop entries for both
        // directions.
        ArrayList<JieJSONObject> stopsJson = routeTableJson.getJSONArrayList(favorite.routeId);

        //尋找同站名的站牌資料
        for (JieJSONObject stopJson : stopsJson) {
            // The first entry with the stop's name in the favorite's direction (GoBack 1 is 0)
            // wins. A favorite with no matching stop keeps its earlier status.
            if (!favorite.stopName.equals(stopJson.getString("StopName")) || favorite.stopDirection != (stopJson.getInt("GoBack") == 1 ? 0 : 1)) {
                continue;
            }

            //設定站牌狀態(數字轉換成狀態文字，否則使用到站時間)
            if (JieObjectTools.isNumeric(stopJson.getString("Value"))) {
                // A numeric Value is turned into text by JieBusKinmenTableDAO.getStatus, so 5
                // gives "5分" and -3 gives "末班駛離". Otherwise comeTime is shown, or 未發車 when
                // comeTime is empty.
                favorite.stopStatus = JieBusKinmenTableDAO.getStatus(stopJson.getInt("Value"));
            } else {
                favorite.stopStatus = stopJson.getString("comeTime");
                if (favorite.stopStatus.equals("")) {
                    favorite.stopStatus = "未發車";
                }
            }

            break;
        }

        return favorite;
    }

    /**
     * 處理連線失敗事件
     */
    private static void getFavoriteStatusFailure(String failureMessage, JieResponse response) {
        JiePrint.print("無法取得公車動態：" + failureMessage);
        response.onFailure("無法取得公車動態");
    }
}
