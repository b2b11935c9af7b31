/*
 * Delegates Lienchiang favorite status lookups to the shared PTX favorite code, with the city
 * fixed to LienchiangCounty and the relay flag set to true.
 */
package com.evsafen.bus.data.Lienchiang;

import com.evsafen.bus.data.PTX.JieBusPTXFavoriteDAO;
import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.ui.handler.JieResponse;

import java.util.ArrayList;

public class JieBusLienchiangFavoriteDAO {

    public static void getFavoriteStatus(final ArrayList<JieBusFavorite> favoriteList, final JieResponse response) {
        JieBusPTXFavoriteDAO.getFavoriteStatus("LienchiangCounty", favoriteList, response, true);
    }

}
