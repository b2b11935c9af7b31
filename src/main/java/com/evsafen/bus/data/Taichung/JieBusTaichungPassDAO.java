package com.evsafen.bus.data.Taichung;

import com.evsafen.bus.data.PTX.JieBusPTXPassDAO;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

/**
 * An object to get trips of Taichung city bus.
 */
public class JieBusTaichungPassDAO
{
	/**
	 * To get a bus passing list of a stop.
	 * @param stop	The stop.
	 * @param response	The response handler.
	 */
	public static void getPassList(final JieBusStop stop,final JieResponse response)
	{
		//Read a bus passing list.
		JieBusPTXPassDAO.getPassList("Taichung",stop,new JieResponse()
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
				// Any PTX failure retries the same stop through the Taichung city API. Only the
				// backup's success or failure reaches the caller.
				getPassListFailure(stop,response);
			}
		},true);
	}
	
	/**
	 * Process when get passing list fail.
	 * @param stop The stop.
	 * @param response The response handler.
	 */
	private static void getPassListFailure(JieBusStop stop,JieResponse response)
	{
		JiePrint.print("無法取得路線資料，使用備用站。");
		
		JieBusTaichungBackupPassDAO.getPassList(stop,response);
	}
}
