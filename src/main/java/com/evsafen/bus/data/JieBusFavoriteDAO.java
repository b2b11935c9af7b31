/*
 * Stores favorite stops separately for each city and sends favorite status requests to the
 * matching city data source. Each call works on the JieLocalData for JieBusCityDAO.currentCity,
 * created on first use and cached in a map, so changing currentCity changes which list is read and
 * written. Insert and remove also update a Kaohsiung-specific store when that city is current.
 * Matching in contains and remove needs the same route id and direction, then the same stop id or
 * the same stop name. Polling intervals and status sources are chosen by the same city key.
 */
package com.evsafen.bus.data;

import com.evsafen.bus.data.InterCity.JieBusInterCityFavoriteDAO;
import com.evsafen.bus.data.Kaohsiung.JieBusKaohsiungFavoriteDAO;
import com.evsafen.bus.data.Keelung.JieBusKeelungFavoriteDAO;
import com.evsafen.bus.data.Kinmen.JieBusKinmenFavoriteDAO;
import com.evsafen.bus.data.Lienchiang.JieBusLienchiangFavoriteDAO;
import com.evsafen.bus.data.Taichung.JieBusTaichungFavoriteDAO;
import com.evsafen.bus.data.Tainan.JieBusTainanFavoriteDAO;
import com.evsafen.bus.data.Taipei.JieBusTaipeiFavoriteDAO;
import com.evsafen.bus.data.Taoyuan.JieBusTaoyuanFavoriteDAO;
import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieLocalData;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;
import java.util.HashMap;

public class JieBusFavoriteDAO {
    // 依城市分別儲存收藏資料
    private static HashMap<String, JieLocalData> favoriteDataMap = new HashMap<>();

    private static JieLocalData getFavoriteData() {
        // Creates the store the first time a city is used in this process; later calls reuse the
        // cached one.
        if (!favoriteDataMap.containsKey(JieBusCityDAO.currentCity)) {
            favoriteDataMap.put(JieBusCityDAO.currentCity, new JieLocalData(JieBusCityDAO.currentCity + "Favorite.data"));
        }
        return favoriteDataMap.get(JieBusCityDAO.currentCity);
    }

    public static ArrayList<JieBusFavorite> getList() {
        return getFavoriteData().getDataList(JieBusFavorite.class);
    }

    // 是否包含站牌資訊
    public static boolean contains(JieBusFavorite favorite) {
        // && binds tighter than ||, so the inner test is id equal OR (name equal AND direction
        // equal); direction was already checked, so id or name alone decides once route and
        // direction match.
        for (JieBusFavorite item : getList()) {
            if (item.routeId.equals(favorite.routeId) &&
                    item.stopDirection == favorite.stopDirection) {
                if (item.stopId.equals(favorite.stopId) || item.stopName.equals(favorite.stopName)
                        && item.stopDirection == favorite.stopDirection) {
                    return true;
                }
            }
        }
        return false;
    }

    // 插入站牌資訊
    public static void insert(JieBusFavorite favorite) {
        // No duplicate check here; clickFavorite calls insert only after contains returned false.
        getFavoriteData().insert(favorite);
        // Only Kaohsiung is mirrored to a second store; every other city keeps just the local
        // list.
        switch (JieBusCityDAO.currentCity) {
            case JieBusCityDAO.KAOHSIUNG:
                JieBusKaohsiungFavoriteDAO.addFavorite(favorite.routeId, favorite.stopId, favorite.stopDirection);
                break;
        }
    }

    // 移除站牌資訊
    public static void remove(JieBusFavorite favorite) {
        // Set before the exact match below, so that comparison sees this status value.
        favorite.stopStatus = "載入中";
        // 若無完全相同的資料，改以部份條件比對
        if(!getFavoriteData().contains(favorite)) {
            // 取得收藏站牌清單
            ArrayList<JieBusFavorite> busFavoriteList = getList();
            // 確認收藏站牌是否相同
            int removeIndex = -1;
            // Scans in list order and removes at most one entry, the first with the same route and
            // direction plus the same id or name.
            for (int i = 0; i < busFavoriteList.size(); i++) {
                JieBusFavorite item = busFavoriteList.get(i);
                if (item.routeId.equals(favorite.routeId) &&
                        item.stopDirection == favorite.stopDirection) {
                    // 比對站牌編號，或比對站牌名稱，方向必須相同
                    if (item.stopId.equals(favorite.stopId)) {
                        removeIndex = i;
                        JiePrint.print("符合部份條件A刪除");
                        break;
                    } else if (item.stopName.equals(favorite.stopName) &&
                            item.stopDirection == favorite.stopDirection) {
                        removeIndex = i;
                        JiePrint.print("符合部份條件B刪除");
                        break;
                    }
                }
            }
            // 刪除收藏清單項目
            if (removeIndex != -1) {
                // If nothing matched, no local entry is removed, yet the Kaohsiung call below
                // still runs when that city is current.
                getFavoriteData().remove(removeIndex);
            }
        } else {
            JiePrint.print("符合全部條件直接刪除");
            getFavoriteData().remove(favorite);
        }
        // Mirrors the removal for Kaohsiung with the same route id, stop id and direction used
        // when adding.
        switch (JieBusCityDAO.currentCity) {
            case JieBusCityDAO.KAOHSIUNG:
                JieBusKaohsiungFavoriteDAO.removeFavorite(favorite.routeId, favorite.stopId, favorite.stopDirection);
                break;
        }
    }

    // 位置交換
    public static void swap(int startPos, int endPos) {
        // Moves entries only within the current city's list.
        getFavoriteData().swap(startPos, endPos);
    }

    // 清除收藏站牌
    public static void clear() {
        // Clears only the current city's favorites; other cities' files are left as they are.
        getFavoriteData().clear();
    }

    public static void getFavoriteStatus(ArrayList<JieBusFavorite> favoriteList, JieResponse response) {
        // Taipei, Taoyuan, Taichung, Tainan, Kaohsiung, Keelung, Kinmen and Lienchiang have their
        // own sources; the 12 keys grouped below share the intercity source, and any other key,
        // such as NEW_TAIPEI or TAIWAN, does nothing here and never calls response.
        switch (JieBusCityDAO.currentCity) {
            case JieBusCityDAO.TAIPEI:
                JieBusTaipeiFavoriteDAO.getFavoriteStatus(favoriteList, response);
                break;
            case JieBusCityDAO.TAOYUAN:
                JieBusTaoyuanFavoriteDAO.getFavoriteStatus(favoriteList, response);
                break;
            case JieBusCityDAO.TAICHUNG:
                JieBusTaichungFavoriteDAO.getFavoriteStatus(favoriteList, response);
                break;
            case JieBusCityDAO.TAINAN:
                JieBusTainanFavoriteDAO.getFavoriteStatus(favoriteList, response);
                break;
            case JieBusCityDAO.KAOHSIUNG:
                JieBusKaohsiungFavoriteDAO.getFavoriteStatus(favoriteList, response);
                break;
            case JieBusCityDAO.KEELUNG:
                JieBusKeelungFavoriteDAO.getFavoriteStatus(favoriteList, response);
                break;
            case JieBusCityDAO.KINMEN_COUNTY:
                JieBusKinmenFavoriteDAO.getFavoriteStatus(favoriteList, response);
                break;
            case JieBusCityDAO.LIENCHIANG_COUNTY:
                JieBusLienchiangFavoriteDAO.getFavoriteStatus(favoriteList, response);
                break;
            case JieBusCityDAO.INTER_CITY:
            case JieBusCityDAO.NANTOU_COUNTY:
            case JieBusCityDAO.PENGHU_COUNTY:
            case JieBusCityDAO.HSINCHU:
            case JieBusCityDAO.YUNLIN_COUNTY:
            case JieBusCityDAO.HUALIEN_COUNTY:
            case JieBusCityDAO.YILAN_COUNTY:
            case JieBusCityDAO.TAITUNG_COUNTY:
            case JieBusCityDAO.MIAOLI_COUNTY:
            case JieBusCityDAO.CHANGHUA_COUNTY:
            case JieBusCityDAO.PINGTUNG_COUNTY:
            case JieBusCityDAO.CHIAYI:
                JieBusInterCityFavoriteDAO.getFavoriteStatus(favoriteList, response);
                break;
            default:
                break;
        }
    }


    public static int getFavoriteUpdateTime() {
        // 15 seconds by default; the same 12 keys that use the intercity status source get 20
        // seconds.
        int updateSecond = 15;
        switch (JieBusCityDAO.currentCity) {
            case JieBusCityDAO.INTER_CITY:
            case JieBusCityDAO.NANTOU_COUNTY:
            case JieBusCityDAO.PENGHU_COUNTY:
            case JieBusCityDAO.HSINCHU:
            case JieBusCityDAO.YUNLIN_COUNTY:
            case JieBusCityDAO.HUALIEN_COUNTY:
            case JieBusCityDAO.YILAN_COUNTY:
            case JieBusCityDAO.TAITUNG_COUNTY:
            case JieBusCityDAO.MIAOLI_COUNTY:
            case JieBusCityDAO.CHANGHUA_COUNTY:
            case JieBusCityDAO.PINGTUNG_COUNTY:
            case JieBusCityDAO.CHIAYI:
                updateSecond = 20;
                break;
        }
        return updateSecond;
    }
}
