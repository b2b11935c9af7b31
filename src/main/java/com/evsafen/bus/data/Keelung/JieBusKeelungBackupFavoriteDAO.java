/*
 * Delegates Keelung favorite-status lookups to the shared PTX favorite DAO with the city fixed to
 * "Keelung". JieBusKeelungFavoriteDAO uses it as a fallback.
 */
package com.evsafen.bus.data.Keelung;

import com.evsafen.bus.data.PTX.JieBusPTXFavoriteDAO;
import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.ui.handler.JieResponse;

import java.util.ArrayList;

public class JieBusKeelungBackupFavoriteDAO {

	public static void getFavoriteStatus(
			final ArrayList<JieBusFavorite> favoriteList,
			final JieResponse response) {

		JieBusPTXFavoriteDAO.getFavoriteStatus("Keelung", favoriteList,
				response);
	}
}
