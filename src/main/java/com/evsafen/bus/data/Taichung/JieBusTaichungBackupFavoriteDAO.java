/*
 * Fetches live arrival status for a list of favorite stops from the Taichung city bus service,
 * sending one request per favorite. Each reply is parsed into its favorite's slot in the same
 * list, and the whole list is then passed to the response. Status text for numeric times comes
 * from JieBusTaichungBackupTableDAO.getStatus.
 */
package com.evsafen.bus.data.Taichung;

import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;

/**
 * An object to get bus favorites of Taichung.
 */
public class JieBusTaichungBackupFavoriteDAO
{
	/**
	 * To get a bus favorites list.
	 * @param favoriteList	The bus favorites list.
	 * @param response	The response handler.
	 */
	public static void getFavoriteStatus(final ArrayList<JieBusFavorite> favoriteList,final JieResponse response)
	{
		for(int i = 0;i < favoriteList.size();i++)
		{
			final JieBusFavorite favorite = favoriteList.get(i);
			
			// The service's GoBack code: go (0) becomes 1, and any other direction becomes 2.
			int direction = (favorite.stopDirection == 0) ? 1 : 2;
			
			String url = "http://citybus.taichung.gov.tw/itravel/itravelAPI/ExpoAPI/FavoriteStop.aspx?RouteID=" + favorite.routeId + "&StopID=" + favorite.stopId + "&GoBack=" + direction + "&Type=0";
			
			// Copied to a final local so the callback writes back into this favorite's slot.
			final int index = i;
			JiePrint.print(url);
			JieHttpClient.get(url,new JieResponse()
			{
				@Override
				public void onSuccess(Object responseData, JiePassObject passObject)
				{
					try
					{
						favoriteList.set(index,updateFavoriteStatus(favorite,responseData.toString()));
						
						// Fires once per successful request, so three favorites can give up to
						// three onSuccess calls, each with a partly updated list.
						response.onSuccess(favoriteList);
					}
					catch(Exception e)
					{
						getFavoriteStatusFailure(e.getLocalizedMessage(),response);
					}
				}

				@Override
				public void onFailure(String errorMessage, JiePassObject passObject)
				{
					getFavoriteStatusFailure(errorMessage,response); 
				}
			});
		}
	}
	
	/**
	 * Update favorite status.
	 * @param favorite	Favorite.
	 * @param json JSON string.
	 * @return	Updated favorite.
	 * @throws Exception	Error message.
	 */
	private static JieBusFavorite updateFavoriteStatus(JieBusFavorite favorite,String json) throws Exception
	{
		JieJSONObject jieObject = new JieJSONObject(json);
		ArrayList<JieJSONObject> statusList = jieObject.getJSONArrayList();
		
		if(statusList.size() > 0)
		{
			JieJSONObject status = statusList.get(0);
			int goBack = status.getInt("GoBack");
			// Reverses the mapping used for the request: GoBack 2 is direction 1, and any other
			// value is 0.
			int stopDirection = (goBack == 2) ? 1 : 0;
			
			// Only the first entry is read, and it must match both direction and stop, otherwise
			// the favorite is returned unchanged.
			if(stopDirection == favorite.stopDirection && status.getString("StopID").equals(favorite.stopId))
			{
				favorite.stopStatus = status.getString("ArrivalTime");
				if(favorite.stopStatus.equals("null"))
					favorite.stopStatus = status.getString("ArrivalTime2");
				
				// A numeric time such as "5" becomes "5分". Other non-empty text is kept as it is.
				if(JieObjectTools.isNumeric(favorite.stopStatus))
					favorite.stopStatus = JieBusTaichungBackupTableDAO.getStatus(Integer.parseInt(favorite.stopStatus));
				else if(favorite.stopStatus.equals(""))
					favorite.stopStatus = "未發車";
			}
		}

		return favorite;
	}

	/**
	 * Process when get favorites fail.
	 * @param errorMessage Error message.
	 * @param response The response handler.
	 */
	private static void getFavoriteStatusFailure(String errorMessage,JieResponse response)
	{
		JiePrint.print("無法取得公車動態：" + errorMessage);
		response.onFailure("無法取得公車動態");
	}
}
