package com.evsafen.bus.data.Taichung;

import com.evsafen.bus.data.JieBusPassDAO;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

/**
 * An object to get trips of Taichung city bus.
 */
public class JieBusTaichungBackupPassDAO
{
	/**
	 * To get a bus passing list of a stop.
	 * @param stop	The stop.
	 * @param response	The response handler.
	 */
	public static void getPassList(JieBusStop stop,final JieResponse response)
	{
		String url = "http://citybus.taichung.gov.tw/iTravel/ItravelAPI/ExpoAPI/CrossRoutes.ashx?StopName=" + stop.name
				+ "&routeID=" + stop.routeId + "&Type=0&Lang=Cht";

		try
		{
			// Percent-encodes the non-ASCII characters of the stop name, and the ASCII characters
			// not allowed in a URI, such as a space. Characters such as "(", ")" and "/" are left
			// as they are.
			url = new URI(null,url,null).toASCIIString();
			String needEncodedString = JieStringTools.substringAfterFromTo(url,"StopName=","&");
			// Each "%XX" byte is rewritten as its decimal value followed by a comma. For example
			// "%E4%B8%AD" becomes "228,184,173,". Every literal character, before the first "%" or
			// after a byte, is added as its ASCII code, e.g. "A%E4%B8%AD(1" becomes
			// "65,228,184,173,40,49,".
			String[] needEncoded = needEncodedString.split("%");
			//The stop name's bytes as comma-separated decimal values.
			String encodedString = "";
			for(int i = 0 ; i < needEncoded.length;i++)
			{
				// Index 0 holds no byte, only the text before the first "%".
				if(i > 0)
					encodedString += Integer.parseInt(needEncoded[i].substring(0,2),16) + ",";
				
				for(char literal : needEncoded[i].substring(i > 0 ? 2 : 0).toCharArray())
					encodedString += (int)literal + ",";
			}
			
			url = url.replace(needEncodedString,encodedString);
		}
		catch (URISyntaxException e)
		{
			// If the URI cannot be built, the request is still sent with the unencoded URL.
			JiePrint.print(e.getMessage());
		}
		
		JiePrint.print(url);
		JieHttpClient.get(url,new JieResponse()
		{
			@Override
			public void onSuccess(Object responseData, JiePassObject passObject)
			{
				try
				{
					ArrayList<JieBusPass> passList = parsePassList(responseData.toString());

					response.onSuccess(passList);
				}
				catch(Exception e)
				{
					getPassListFailure(e.getLocalizedMessage(),response);
				}
			}
			
			@Override
			public void onFailure(String errorMessage, JiePassObject passObject)
			{
				getPassListFailure(errorMessage,response);
			}
		});
	}
	
	/**
	 * To parse JSON string.
	 * @param json JSON string.
	 * @return JieBusPass list.
	 * @throws Exception Error message.
	 */
	private static ArrayList<JieBusPass> parsePassList(String json) throws Exception
	{
		ArrayList<JieBusPass> passList = new ArrayList<JieBusPass>();
		
		JieJSONObject jieJSONObject = new JieJSONObject(json);
		ArrayList<JieJSONObject> stopList = jieJSONObject.getJSONArrayList();
		
		for(int i = 0;i < stopList.size();i++)
		{
			JieJSONObject stops = stopList.get(i);
			JieBusPass pass = new JieBusPass();
			// Routes that JieBusRouteDAO does not know are skipped.
			pass.route = JieBusRouteDAO.getRouteById(stops.getString("RouteID"));

			if(pass.route != null)
			{
				// GoBack 1 maps to direction 0; every other value maps to 1.
				if(stops.getInt("GoBack") == 1)
					pass.stopDirection = 0;
				else
					pass.stopDirection = 1;

				// The text "null" in Time1 falls back to Time2. Numeric values are minutes, empty
				// text becomes "未發車", and other text is kept.
				pass.stopStatus = stops.getString("Time1");
				if(pass.stopStatus.equals("null"))
					pass.stopStatus = stops.getString("Time2");
				
				if(JieObjectTools.isNumeric(pass.stopStatus))
					pass.stopStatus = JieBusTaichungBackupTableDAO.getStatus(Integer.parseInt(pass.stopStatus));
				else if(pass.stopStatus.equals(""))
					pass.stopStatus = "未發車";
				
				passList.add(pass);
			}

			passList = JieBusPassDAO.orderPassList(passList);
		}

		return passList;
	}
	
	/**
	 * Process when get passing list fail.
	 * @param errorMessage Error message.
	 * @param response The response handler.
	 */
	private static void getPassListFailure(String errorMessage,JieResponse response)
	{
		JiePrint.print("無法取得路線資料：" + errorMessage);
		response.onFailure("無法取得路線資料");
	}
}
