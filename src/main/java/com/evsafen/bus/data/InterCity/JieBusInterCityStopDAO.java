/*
 * Finds bus stops near a location by scanning bundled stop JSON assets as raw text. The asset text
 * is cached per city in stopSourceDataMap. getNearStopList always scans the "InterCity" asset
 * first; when currentCity is something else, it then adds the given city's stops and, for cities
 * in cityWithCountyArray, the "County" asset's stops. Each later stage skips stop names already in
 * the list and re-sorts the combined list by distance, and only the final stage calls response.
 */
package com.evsafen.bus.data.InterCity;

import com.evsafen.bus.data.JieBusCityDAO;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieIOTools;
import com.evsafen.ui.util.JieLoader;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class JieBusInterCityStopDAO {
    /**
     * Maps a city folder name to that city's raw asset text. It is filled on first load and is not
     * cleared in the shown code.
     */
    public static HashMap<String,String> stopSourceDataMap = new HashMap<>();
    public static void getStopSourceData(final String city,final JieCallback callback){
        String stopSourceData = stopSourceDataMap.get(city);
        // On a miss the loader reads the asset in load, stores it in the map, and passes its own
        // field to callback in complete. Calls for the same city made before load finishes each
        // read the asset separately.
        if(stopSourceData==null){
            new JieLoader(){
                private String stopSourceData = null;
                @Override
                public void load(){
                    stopSourceData = JieIOTools.readAssets(city+"/BusStop"+city+".json");
                    stopSourceDataMap.put(city,stopSourceData);
                }
                @Override
                public void complete(){
                    callback.onComplete(stopSourceData);
                }
            };
        }else{
            callback.onComplete(stopSourceData);
        }
    }

    /**
     * The switch depends on currentCity, not on the city parameter. When currentCity is
     * "InterCity", city is ignored and only inter-city stops are returned.
     */
    public static void getNearStopList(final String city,final JieLocation location,final JieResponse response){
        getStopSourceData("InterCity",new JieCallback(){
            @Override
            public void onComplete(Object object,JiePassObject passObject){
                //解析
                ArrayList<JieBusStop> nearStopList = parseNearStopList("InterCity",object.toString(),location);
                JiePrint.print("InterCity找到" + nearStopList.size() + "個站點");
                if(JieBusCityDAO.currentCity.equals("InterCity")){
                    response.onSuccess(nearStopList);
                }else{
                    getCityNearStopList(city,location,nearStopList,response);
                }
            }
        });
    }
    private static void getCityNearStopList(final String city,final JieLocation location,final ArrayList<JieBusStop> otherCityList,final JieResponse response){
        getStopSourceData(city,new JieCallback(){
            @Override
            public void onComplete(Object object,JiePassObject passObject){
                //解析
                ArrayList<JieBusStop> cityList = parseNearStopList(city,object.toString(),location);
                JiePrint.print(city + "找到" + cityList.size() + "個站點");
                for(JieBusStop cityStop:cityList){
                    // Stops are matched by name only, so a city stop with the same name as an
                    // inter-city stop already in the list is dropped. The caller's list is
                    // extended in place.
                    if(JieArrayListTools.getObjectByKey("name",cityStop.name,otherCityList)==null){
                        otherCityList.add(cityStop);
                    }
                }
                if(JieArrayListTools.arrayToList(JieBusCityDAO.cityWithCountyArray).contains(city)){
                    getCountyCityNearStopList(city,location,otherCityList,response);
                }else{
                    // The combined list is sorted again, because appending city stops breaks the
                    // distance order that each parsed list had.
                    response.onSuccess(JieArrayListTools.orderByKeyList("distance",otherCityList,true));
                }
            }
        });
    }
    private static void getCountyCityNearStopList(String city,final JieLocation location,final ArrayList<JieBusStop> cityList,final JieResponse response){
        final String countyCity = city + "County";
        getStopSourceData(countyCity,new JieCallback(){
            @Override
            public void onComplete(Object object,JiePassObject passObject){
                //解析
                ArrayList<JieBusStop> countyCityList = parseNearStopList(countyCity,object.toString(),location);
                JiePrint.print(countyCity + "找到" + countyCityList.size() + "個站點");
                for(JieBusStop countyCityStop:countyCityList){
                    if(JieArrayListTools.getObjectByKey("name",countyCityStop.name,cityList)==null){
                        cityList.add(countyCityStop);
                    }
                }
                response.onSuccess(JieArrayListTools.orderByKeyList("distance",cityList,true));
            }
        });
    }

    private static ArrayList<JieBusStop> parseNearStopList(String city,String data,JieLocation location){
        ArrayList<JieBusStop> nearStopList = new ArrayList<>();
        // Locale.US keeps the decimal point as "." whatever the device locale, so these strings
        // can match the asset text. For lat 25.034, the strings are "25.03", "25.04" and "25.02";
        // the same is done for longitude.
        String fLatString = String.format(Locale.US, "%.2f",location.lat);//緯度：把幾個經緯度字串化
        String pLatString = String.format(Locale.US, "%.2f",Double.parseDouble(fLatString)+0.01);
        String mLatString = String.format(Locale.US, "%.2f",Double.parseDouble(fLatString)-0.01);
        String fLngString = String.format(Locale.US, "%.2f",location.lng);//經度
        String pLngString = String.format(Locale.US, "%.2f",Double.parseDouble(fLngString)+0.01);
        String mLngString = String.format(Locale.US, "%.2f",Double.parseDouble(fLngString)-0.01);
        // Splitting on the "StopID" key leaves one stop's fields in each chunk after the first.
        // The cheap text check skips most chunks before any number is parsed, and the exact
        // distance then decides.
        for(String stopData:data.split("\"StopID\":")){
            //先檢查是否包含(字串化)指定經緯度，提高解析速度
            if((stopData.contains(fLatString) || stopData.contains(pLatString) || stopData.contains(mLatString))
                    && (stopData.contains(fLngString) || stopData.contains(pLngString) || stopData.contains(mLngString))){
                double stopLat = Double.parseDouble(JieStringTools.substringAfterFromTo(stopData, "\"PositionLat\":", ","));
                // Unlike latitude, the longitude text is passed through
                // JieStringTools.removeAllNextLine before it is parsed.
                double stopLng = Double.parseDouble(JieStringTools.removeAllNextLine(JieStringTools.substringAfterFromTo(stopData, "\"PositionLon\":", ",")));
                double stopDistance = JieLocationTools.getDistanceBetween(location.lat, location.lng, stopLat, stopLng);
                // Only stops whose getDistanceBetween result is at most 1 are kept; the name and
                // sequence are read only for these.
                if(stopDistance<=1){
                    String stopName = JieStringTools.substringAfterFromTo(stopData, "\"Zh_tw\":\"", "\"");//站名
                    int stopSequence = Integer.parseInt(JieStringTools.substringAfterFromTo(stopData, "StopSequence\":", ","));
                    if(!JieStringTools.isEmpty(stopName)){
                        //用站名比對是否已經添加，周邊站點應該只是要方便使用者觀看，因此不應看方向(檢查名字即可)
                        if(JieArrayListTools.getObjectByKey("name",stopName,nearStopList)==null){
                            //防止重複站點
                            JieBusStop stop = new JieBusStop();
                            stop.name = stopName;
                            stop.sequence = stopSequence;
                            stop.lat = stopLat;
                            stop.lng = stopLng;
                            stop.distance = stopDistance;
                            stop.city = city;
                            nearStopList.add(stop);
                        }
                    }
                }
            }
        }
        // The list comes back ordered by distance, which the merging stages and their own re-sort
        // rely on.
        return JieArrayListTools.orderByKeyList("distance",nearStopList,true);
    }
}
