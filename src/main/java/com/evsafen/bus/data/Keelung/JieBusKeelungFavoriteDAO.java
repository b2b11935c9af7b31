/*
 * Fills in live status for each saved Keelung favorite by sending one request per favorite to the
 * Keelung bus service. The requests run independently with no shared completion. Each successful
 * reply updates its own slot in the caller's list and passes the whole list to response, so the
 * caller can receive the list several times with only some entries refreshed. An empty list sends
 * no request and never calls response.
 */
package com.evsafen.bus.data.Keelung;

import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;

public class JieBusKeelungFavoriteDAO {

	public static void getFavoriteStatus(
			final ArrayList<JieBusFavorite> favoriteList,
			final JieResponse response) {

		for (int i = 0; i < favoriteList.size(); i++) {
			final JieBusFavorite favorite = favoriteList.get(i);

			String url = "http://ebus.klcba.gov.tw/Gio.ebus.web/App/GetStopsByName?stopId="
					+ favorite.stopId
					+ "&stopName="
					+ favorite.stopName;
			JiePrint.print(url);

			final int index = i;
			JieHttpClient.renewClient();
			JieHttpClient.get(url, new JieResponse() {

				@Override
				public void onSuccess(Object object, JiePassObject passObject) {
					try {
						JieBusFavorite _favorite = updateFavoriteStatus(favorite, object.toString());
						// updateFavoriteStatus changes the favorite in place, so this stores the
						// same object back at its index.
						favoriteList.set(index, _favorite);
						response.onSuccess(favoriteList);
					} catch (Exception e) {
						// Only a failure for the first favorite hands the whole list to the PTX
						// backup. A failure at any other index produces no callback.
						if (index == 0) {
							getFavoriteStatusFailure(e.getLocalizedMessage(), favoriteList, response);
						}
					}
				}

				@Override
				public void onFailure(String message, JiePassObject passObject) {
					if (index == 0) {
						getFavoriteStatusFailure(message, favoriteList, response);
					}
				}
			}, 3000);

		}

	}

	/**
	 * The first estimate whose direction, route id and stop id all match sets the status. With no
	 * match, the favorite keeps its previous status.
	 */
	private static JieBusFavorite updateFavoriteStatus(JieBusFavorite favorite,
			String source) throws Exception {

		JieJSONObject data = new JieJSONObject(source);
		ArrayList<JieJSONObject> estimations = data
				.getJSONArrayList("Data");

		for (JieJSONObject estimation : estimations) {
			if (favorite.stopDirection == estimation.getInt("dir")
					&& favorite.routeId.equals(estimation.getString("rid"))
					&& favorite.stopId.equals(estimation.getString("sid"))) {
				favorite.stopStatus = JieBusKeelungTableDAO
						.getStatus(estimation.getInt("eta"));
				break;
			}
		}

		return favorite;
	}

	private static void getFavoriteStatusFailure(String message,
			ArrayList<JieBusFavorite> favoriteList, JieResponse response) {
		JiePrint.print("無法取得公車動態：" + message);
		JiePrint.print("無法取得公車動態，使用備用站。");
		JieBusKeelungBackupFavoriteDAO.getFavoriteStatus(favoriteList, response);
	}

}
