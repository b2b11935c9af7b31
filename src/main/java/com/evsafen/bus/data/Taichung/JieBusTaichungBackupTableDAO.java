package com.evsafen.bus.data.Taichung;

import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;

/**
 * An object to get bus routes of Taichung City.
 */
public class JieBusTaichungBackupTableDAO
{
	/**
	 * To get a bus route status.
	 * @param table	An bus table.
	 * @param response	The response handler.
	 */
	public void getTableStatus(final JieBusTable table,final JieResponse response)
	{
		String url = "http://citybus.taichung.gov.tw/itravel/iTravelAPI/ExpoAPI/EstimateTime.aspx?RouteID=" + table.route.id + "&Type=0&Lang=Cht";

		JiePrint.print(url);
		JieHttpClient.get(url,new JieResponse()
		{
			@Override
			public void onSuccess(Object responseData, JiePassObject passObject)
			{
				try
				{
					response.onSuccess(parseTableStatus(table,responseData.toString()));
				}
				catch(Exception e)
				{
					getTableStatusFailure(e.getLocalizedMessage(),response);
				}
			}

			@Override
			public void onFailure(String errorMessage, JiePassObject passObject)
			{
				getTableStatusFailure(errorMessage,response);
			}
		});
	}
	
	/**
	 * To parse JSON status string.
	 * @param json JSON status string.
	 * @return JieBusTable object of trip status.
	 * @throws Exception Error message.
	 */
	private JieBusTable parseTableStatus(JieBusTable table,String json) throws Exception
	{
		JieJSONObject jieObject = new JieJSONObject(json);
		ArrayList<JieJSONObject> statusList = jieObject.getJSONArrayList();
		
		for(int i = 0;i < table.goStopList.size();i++)
		{
			JieBusStop stop = table.goStopList.get(i);
			// This API numbers directions 1 for go and 2 for back, unlike PTX's 0 and 1.
			stop = updateTableStopStatus(stop,1,statusList);
			table.goStopList.set(i,stop);
		}

		for(int i = 0;i < table.backStopList.size();i++)
		{
			JieBusStop stop = table.backStopList.get(i);
			stop = updateTableStopStatus(stop,2,statusList);
			table.backStopList.set(i,stop);
		}
		
		table.updateTime = JieDateTools.getTodayString();

		return table;
	}

	/**
	 * To update status of a stop.
	 * @param stop A bus stop.
	 * @param direction A route direction.
	 * @param statusList A status list.
	 * @return The updated stop.
	 */
	private JieBusStop updateTableStopStatus(JieBusStop stop,int direction,ArrayList<JieJSONObject> statusList)
	{
		for(JieJSONObject status : statusList)
		{
			if(direction != status.getInt("GoBack"))
				continue;
			
			if(stop.id.equals(status.getString("StopID")))
			{
				// The text "null" in ComeTime falls back to ComeTime2. Numeric values are minutes,
				// empty text becomes "未發車", and other text is kept.
				stop.status = status.getString("ComeTime");
				if(stop.status.equals("null"))
					stop.status = status.getString("ComeTime2");
				
				if(JieObjectTools.isNumeric(stop.status))
					stop.status = getStatus(Integer.parseInt(stop.status));
				else if(stop.status.equals(""))
					stop.status = "未發車";
				
				// Set on every matched stop, even when the status text is not numeric.
				stop.plateNumber = status.getString("CarID");
				
				break;
			}
		}
		
		return stop;
	}

	/**
	 * To get estimate status.
	 * @param estimateTime Estimate time.
	 * @return Estimate status.
	 */
	public static String getStatus(int estimateTime)
	{
		String status;
		
		if(estimateTime >= 0)
		{
			// The value is already in minutes: 0 to 1 gives "進站中", 2 to 3 gives "將進站", and 4 or
			// more gives for example "4分".
			if(estimateTime == 0 || estimateTime == 1)
				status = "進站中";
			else if(estimateTime == 2 || estimateTime == 3)
				status = "將進站";
			else
				status = estimateTime + "分";
		}
		else
		{
			// Only -3 means the last bus has gone. Any other negative value is logged and shown as
			// "未發車".
			if(estimateTime == -3)
				status = "末班已過";
			else
			{
				JiePrint.print("estimateTime = " + estimateTime);
				status = "未發車";
			}
		}
		
		return status;
	}
	
	/**
	 * Process when get status fail.
	 * @param errorMessage Error message.
	 * @param response The response handler.
	 */
	private static void getTableStatusFailure(String errorMessage,JieResponse response)
	{
		JiePrint.print("無法取得公車動態：" + errorMessage);
		response.onFailure("無法取得公車動態");
	}
}
