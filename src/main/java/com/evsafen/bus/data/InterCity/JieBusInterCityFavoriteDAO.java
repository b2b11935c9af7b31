package com.evsafen.bus.data.InterCity;

import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieDelayCall;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;

/**
 * Status lookups for saved favorites, read from the inter-city timetable, or from the backup DAO
 * in backup mode or after a failed request.
 */
public class JieBusInterCityFavoriteDAO {
    /**
     * Shared end of the latest batch. Callbacks use their own batch's end, since another status
     * load started meanwhile moves this one.
     */
    private static int toIndex;

    public static void getFavoriteStatus(final ArrayList<JieBusFavorite> favoriteList, final JieResponse response) {
        if(!JieBusInterCityTableDAO.isBackupMode) {
            toIndex = 0;
            getFavoriteStatus(0, favoriteList, response);
        } else
            JieBusInterCityBackupFavoriteDAO.getFavoriteStatus(favoriteList, response);
    }

    // Loads favorites two at a time; the next batch is scheduled after a short delay.
    public static void getFavoriteStatus(int index, final ArrayList<JieBusFavorite> favoriteList, final JieResponse response) {
        if(index < favoriteList.size()) {
            // The batch end is clamped to the list size. With 5 favorites the batches are 0~2, 2~4
            // and 4~5.
            toIndex = index + 2;
            if(toIndex > favoriteList.size())
                toIndex = favoriteList.size();
            JiePrint.print(index + "~" + toIndex + "/" + favoriteList.size());
            final int finalToIndex = toIndex;
            for(int i = index; i < toIndex; i++) {
                final JieBusFavorite favorite = favoriteList.get(i);
                final int finalI = i;
                new JieBusInterCityTableDAO().getTableStopList(JieBusRouteDAO.getRouteByFavorite(favorite), favorite.stopDirection, new JieResponse() {
                    @Override
                    public void onSuccess(final Object object, JiePassObject obj) {
                        try {
                            favoriteList.set(finalI, updateFavoriteStopStatus(favorite, (ArrayList<JieBusStop>) object));
                            // The whole list is delivered after each single update, so the
                            // listener sees partial results. The batch's last item starts the
                            // next batch.
                            response.onSuccess(favoriteList);
                            if (finalI == finalToIndex - 1 && finalToIndex < favoriteList.size())
                                JieDelayCall.delay(0.25, new JieCallback() {
                                    @Override
                                    public void onComplete(Object object, JiePassObject obj) {
                                        getFavoriteStatus(finalToIndex, favoriteList, response);
                                    }
                                });
                        } catch (Exception e){
                            JiePrint.print(e);
                            // A failed item switches to the backup source.
                            JieBusInterCityBackupFavoriteDAO.getFavoriteStatus(favoriteList, response);
                        }
                    }

                    @Override
                    public void onFailure(String error, JiePassObject obj) {
                        JiePrint.print(error);
                        JieBusInterCityBackupFavoriteDAO.getFavoriteStatus(favoriteList, response);
                    }
                });
            }
        }
    }

    private static JieBusFavorite updateFavoriteStopStatus(JieBusFavorite favorite, ArrayList<JieBusStop> stopList) {
        for(JieBusStop stop : stopList)
            if(favorite.stopId.equals(stop.id)) {
                favorite.stopStatus = stop.status;
                break;
            }

        // If no stop matched, the loading placeholder is still there and is replaced by the
        // expired-data message.
        if(favorite.stopStatus.equals("載入中")) {
            favorite.stopStatus = "資料已過期\n請刪除重加";
        }
        return favorite;
    }
}
