package com.evsafen.bus.data.Taichung;

import com.evsafen.bus.data.PTX.JieBusPTXFavoriteDAO;
import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;

/**
 * An object to get bus favorites of Taichung.
 */
public class JieBusTaichungFavoriteDAO
{
	/**
	 * To get a bus favorites list.
	 * @param favoriteList	The bus favorites list.
	 * @param response	The response handler.
	 */
	public static void getFavoriteStatus(final ArrayList<JieBusFavorite> favoriteList,final JieResponse response)
	{
		//Read a bus favorite list.
		JieBusPTXFavoriteDAO.getFavoriteStatus("Taichung",favoriteList,new JieResponse()
		{
			@Override
			public void onSuccess(Object responseData, JiePassObject passObject)
			{
				// PTX results are forwarded unchanged.
				response.onSuccess(responseData);
			}

			@Override
			public void onFailure(String errorMessage, JiePassObject passObject)
			{
				// Any PTX failure falls back to the Taichung city API. The PTX error message is
				// dropped, and only the backup's outcome reaches the caller.
				getFavoriteStatusFailure(favoriteList,response);
			}
		},true);
	}
	
	/**
	 * Process when get favorites fail.
	 * @param favoriteList The favorites ArrayList.
	 * @param response The response handler.
	 */
	private static void getFavoriteStatusFailure(ArrayList<JieBusFavorite> favoriteList,JieResponse response)
	{
		JiePrint.print("無法取得公車動態，使用備用站。");

		JieBusTaichungBackupFavoriteDAO.getFavoriteStatus(favoriteList,response);
	}
}
