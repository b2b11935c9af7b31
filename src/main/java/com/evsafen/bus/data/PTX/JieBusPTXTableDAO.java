package com.evsafen.bus.data.PTX;

import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieConnectPTXTools;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieIOTools;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieLoader;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An object to get bus routes of PTX(Public Transportation Data Exchange)
 */
public class JieBusPTXTableDAO
{
	//Static attributions.
	private static HashMap<String,String> stopSourceDataMap = new HashMap<String,String>();
	/**
	 * Keyed by city and route id, e.g. "Taichung_300". Cached tables are later updated in place by
	 * the status calls, so every holder sees the latest status.
	 */
	private static HashMap<String,JieBusTable> tablesMap = new HashMap<String,JieBusTable>();
	
	/**
	 * To get a bus route.
	 * @param city	A bus route city.
	 * @param route	A bus route.
	 * @param response	The response handler.
	 */
	public void getTable(final String city,final JieBusRoute route,final JieResponse response)
	{
		this.getTable(city,route,response,false);
	}
	
	/**
	 * To get a bus route by Heroku web. 
	 * @param city	A bus route city.
	 * @param route	A bus route.
	 * @param response	The response handler.
	 */
	public void getTable(final String city,final JieBusRoute route,final JieResponse response,final boolean byHeroku)
	{
		// On success the caller's response gets onSuccess twice: first with the stop list only,
		// then again once the live status is filled in or fails.
		getTableStop(city,route,new JieResponse()
		{
			@Override
			public void onSuccess(Object responseData, JiePassObject passObject)
			{
				JieBusTable table = (JieBusTable)responseData;
				response.onSuccess(table);

				// The stop table is delivered before the status request starts, so stops can show
				// even if the status call fails.
				getTableStatus(city,table,response,byHeroku);
			}

			@Override
			public void onFailure(String errorMessage, JiePassObject passObject)
			{
				response.onFailure(errorMessage);
			}
		},byHeroku);
	}
	
	/**
	 * To get a bus table of JSON data.
	 * @param city	A bus route city.
	 * @param route	A bus route.
	 * @param response	The response handler.
	 */
	public static void getTableStop(final String city,final JieBusRoute route,final JieResponse response)
	{
		getTableStop(city,route,response,false);
	}

	/**
	 * To get a bus table of JSON data.
	 * @param city	A bus route city.
	 * @param route	A bus route.
	 * @param response	The response handler.
	 */
	public static void getTableStop(final String city,final JieBusRoute route,final JieResponse response,boolean byHeroku)
	{
		// A cache hit answers synchronously on the calling thread; a miss answers only after the
		// asset load finishes.
		JieBusTable table = tablesMap.get(city + "_" + route.id);
		
		if(table != null)
			response.onSuccess(table);
		else
			getStopSourceData(city,new JieCallback()
			{
				@Override
				public void onComplete(Object callbackObject,JiePassObject passObject)
				{
					String json = callbackObject.toString();
					
					try
					{
						json = getRouteStopSourceData(route,json);
						
						JieBusTable table = parseTable(route,json);
						// Cached before the response is notified, so a second request for this
						// route skips both the asset read and the parse.
						tablesMap.put(city + "_" + route.id,table);
						response.onSuccess(table);
					}
					catch (Exception e)
					{
						getTableFailure(e.getLocalizedMessage(),response);
					}
				}
			});
	}

	/**
	 * To get JSON data of bus stops of a city.
	 * @param callback	A read JSON callback.
	 */
	public static void getStopSourceData(final String city,final JieCallback callback)
	{
		// Each city's stop file is read from assets once, then reused from this static map. For
		// "Taichung" the path is "Taichung/BusStopTaichung.json".
		String data = stopSourceDataMap.get(city);
		
		if(data != null)
			callback.onComplete(data);
		else
			new JieLoader()
			{
				private String stopSourceData = null;
				
				@Override
				public void load()
				{
					//Read a assets json data.
					stopSourceData = JieIOTools.readAssets(city + "/BusStop" + city + ".json");
				}

				@Override
				public void complete()
				{
					stopSourceDataMap.put(city,stopSourceData);
					callback.onComplete(stopSourceData);
				}
			};
	}

	/**
	 * To get JSON data of bus stops of a route.
	 * @param route	A bus route.
	 * @param json	JSON data of stop list.
	 * @return JSON data of bus stops of a route.
	 * @throws Exception	Error message.
	 */
	public static String getRouteStopSourceData(JieBusRoute route,String json) throws Exception
	{
		// Cuts the city-wide array into text pieces instead of parsing it all; only pieces holding
		// this route's "RouteID" are kept. This relies on each record's "VersionID" key coming
		// after its "RouteID" and being preceded by a comma.
		String[] jsonStrings = json.split("\"VersionID\"");
		String newJSON = "[";
		
		for(int i = 0;i < jsonStrings.length;i++)
		{
			String string = jsonStrings[i];
			
			if(string.contains("\"RouteID\":\"" + route.id  + "\""))
			{
				// Drops the comma before "VersionID" and closes the record, so the rebuilt records
				// have no "VersionID" field.
				string = string.substring(0,string.lastIndexOf(","));
				string = string + "},";
				
				// Later pieces begin with the tail of the previous record, which is cut away
				// through its "},".
				if(i == 0)
					string = JieStringTools.substringAfterFrom(string,"[");
				else
					string = JieStringTools.substringAfterFrom(string,"},");
				
				newJSON += string;
			}
		}
		
		// Removes the last trailing comma and closes the array. With no matching record newJSON is
		// just "[", which becomes "]", and parsing then fails.
		newJSON = newJSON.substring(0,newJSON.length() - 1) + "]";
		
		return newJSON;
	}
	
	/**
	 * To parse JSON string.
	 * @param json JSON string.
	 * @return JieBusTable object.
	 * @throws Exception Error message.
	 */
	public static JieBusTable parseTable(JieBusRoute route,String json) throws Exception
	{
		JieBusTable table = new JieBusTable();
		table.route = route;

		//Stops.
		JieJSONObject jieJSONObject = new JieJSONObject(json);
		ArrayList<JieJSONObject> stopList = jieJSONObject.getJSONArrayList();
		
		for(JieJSONObject stops : stopList)
		{
			int direction = stops.getInt("Direction");
			ArrayList<JieJSONObject> stopArrayList = stops.getJSONArrayList("Stops");
			
			for(JieJSONObject stopObject:stopArrayList)
			{
				JieBusStop stop = new JieBusStop();
				stop.city = route.city;
				stop.id = stopObject.getString("StopID");
				stop.name = stopObject.getObject("StopName").getString("Zh_tw");
				stop.lat = stopObject.getObject("StopPosition").getDouble("PositionLat");
				stop.lng = stopObject.getObject("StopPosition").getDouble("PositionLon");
				stop.direction = direction;
				stop.sequence = stopObject.getInt("StopSequence");
				stop.routeId = route.id;
				
				// Direction 0 fills the go list and any other value fills the back list.
				if(direction == 0)
					table.goStopList.add(stop);
				else
					table.backStopList.add(stop);
			}
		}
		
		// Fills the end names only when both are empty and the go list has stops. This changes the
		// passed route object itself.
		if(table.route.departureStopName.equals("") && table.route.destinationStopName.equals("") && table.goStopList.size() > 0)
		{
			table.route.departureStopName = table.goStopList.get(0).name;
			table.route.destinationStopName = table.goStopList.get(table.goStopList.size() - 1).name;	
		}
		
		return table;
	}
	
	/**
	 * To process when get bus table fail.
	 * @param errorMessage Error message.
	 * @param response	The response handler.
	 */
	public static void getTableFailure(String errorMessage,JieResponse response)
	{
		JiePrint.print("載入公車路線失敗：" + errorMessage);
		response.onFailure("載入公車路線失敗");
	}
	
	/**
	 * To get a JieBusTable status of PTX(Public Transportation Data Exchange).
	 * @param city	A bus route city.
	 * @param table	A bus table.
	 * @param response	The response handler.
	 */
	public void getTableStatus(String city,JieBusTable table,JieResponse response)
	{
		this.getTableStatus(city,table,response,false);
	}

	/**
	 * To get a JieBusTable status of PTX(Public Transportation Data Exchange).
	 * @param city	A bus route city.
	 * @param table	A bus table.
	 * @param response	The response handler.
	 * @param byHeroku	byPass PTX api.
	 */
	public void getTableStatus(final String city,final JieBusTable table,final JieResponse response,boolean byHeroku)
	{
		// The results are filtered to this route and sorted by EstimateTime ascending, and $top is
		// set high so no rows are cut.
		String url = "https://ptx.transportdata.tw/MOTC/v2/Bus/EstimatedTimeOfArrival/City/" + city + "?$select=PlateNumb,RouteName,RouteID,SubRouteID,StopID,StopName,Direction,StopSequence,StopStatus,EstimateTime,NextBusTime&$filter=RouteID%20eq%20%27" + table.route.id + "%27&$orderby=EstimateTime%20asc&$top=999999&$format=JSON";

		if(byHeroku)
			url = "https://bus-relay.example/PTX_BUS_v1.php?city=" + city + "&query=" + table.route.id;
		
		JiePrint.print(url);
		JieHttpClient.get(url, JieConnectPTXTools.getHeadersMap(), new JieResponse()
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
		},5 * 1000);
	}
	
	/**
	 * To parse JSON status string.
	 * @param table A bus table.
	 * @param json JSON status string.
	 * @return JieBusTable object of trip status.
	 * @throws Exception Error message.
	 */
	private JieBusTable parseTableStatus(JieBusTable table,String json) throws Exception
	{
		//To store status.
		JieJSONObject jieObject = new JieJSONObject(json);
		ArrayList<JieJSONObject> statusList = jieObject.getJSONArrayList();
		
		// PTX directions are 0 for go and 1 for back. A stop with no matching entry shows 未發車
		// and no plate.
		for(int i = 0;i < table.goStopList.size();i++)
		{
			JieBusStop stop = table.goStopList.get(i);
			stop = updateTableStopStatus(stop,0,statusList);
			table.goStopList.set(i,stop);
		}
		
		for(int i = 0;i < table.backStopList.size();i++)
		{
			JieBusStop stop = table.backStopList.get(i);
			stop = updateTableStopStatus(stop,1,statusList);
			table.backStopList.set(i,stop);
		}

		// Stamped even when no entry matched any stop.
		table.updateTime = JieDateTools.getTodayString();

		return table;
	}

	/**
	 * To update status of a stop.
	 * @param stop A bus stop.
	 * @param direction A route direction.
	 * @param statusList A status list.
	 * @return The updated stop.
	 * @throws Exception Error message.
	 */
	private JieBusStop updateTableStopStatus(JieBusStop stop,int direction,ArrayList<JieJSONObject> statusList) throws Exception
	{
		stop.status = "未發車";
		stop.plateNumber = "";
		for(JieJSONObject status : statusList)
		{
			if(direction != status.getInt("Direction"))
				continue;
			
			// Only the first matching entry in response order is used.
			if(stop.id.equals(status.getString("StopID")))
			{
				if(status.contains("PlateNumb"))
					stop.plateNumber = status.getString("PlateNumb");
				
				if(status.contains("EstimateTime"))
				{
					int estimateTime = status.getInt("EstimateTime");
					stop.status = getStatus(estimateTime);
				}
				else
				{
					// The later checks override each other in turn: StopStatus, then NextBusTime,
					// then IsLastBus. A StopStatus outside 1 to 4 keeps "未發車".
					stop.status = "未發車";
					if(status.contains("StopStatus"))
					{
						int stopStatus = status.getInt("StopStatus");
						if(stopStatus == 1)
							stop.status = "未發車";
						else if(stopStatus == 2)
							stop.status = "交管不停";
						else if(stopStatus == 3)
							stop.status = "末班已過";
						else if(stopStatus == 4)
							stop.status = "未營運";
					}

					if(status.contains("NextBusTime"))
						stop.status = JieDateTools.getStringFromDate(JieDateTools.getDateFromString(status.getString("NextBusTime"),"yyyy-MM-dd'T'HH:mm:ss"),"HH:mm");
					
					if(status.contains("IsLastBus") && status.getBoolean("IsLastBus"))
						stop.status = "末班已過";
				}
				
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
			// Integer division on seconds. Examples: 250 gives 4 and "4分", 180 gives 3 and "將進站",
			// 120 gives 2 and "將進站", 119 gives 1 and "進站中". Any negative value gives "末班已過".
			double minutes = estimateTime / 60;
			minutes = Math.round(minutes);
			
			if(minutes > 3)
				status = (int)minutes + "分";
			else if(minutes > 2)
				status = "將進站";
			else if(minutes > 1)
				status = "將進站";
			else
				status = "進站中";
		}
		else
			status = "末班已過";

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
