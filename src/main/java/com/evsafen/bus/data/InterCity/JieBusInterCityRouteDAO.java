/*
 * Builds lists of bus routes and runs route searches. For the "InterCity" value of
 * JieBusCityDAO.currentCity, routes come from a bundled asset. For any other city, a per-city
 * cache is seeded from assets, returned at once and then refreshed from a web service queried by
 * city code. Cities in cityWithCountyArray also get their County routes added. Keyword searches
 * try two hosts in turn and reuse the last server result for longer numeric keywords. currentCity
 * is read during parsing, so it must be set before any call. getLocalRouteList must register a
 * cache store before updateLocalRouteList can write to it.
 */
package com.evsafen.bus.data.InterCity;

import com.evsafen.bus.data.JieBusCityDAO;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieIOTools;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieLoader;
import com.evsafen.ui.util.JieLocalData;
import com.evsafen.ui.util.JieOKHttpClient;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;

import java.util.ArrayList;
import java.util.HashMap;

public class JieBusInterCityRouteDAO {

    /**
     * Only the exact value "InterCity" selects the bundled inter-city list; every other value goes
     * through the cached per-city path.
     */
    public static void getRouteList(JieResponse response){
        if(JieBusCityDAO.currentCity.equals("InterCity")){
            getInterCityRouteList(response);
        }else{
            getCurrentCityRouteList(response);
        }
    }

    /**
     * Replaced by each load; getInterCityRouteList parses the asset again on every call rather
     * than reusing this list.
     */
    private static ArrayList<JieBusRoute> interCityLocalRouteList = new ArrayList<>();
    private static void getInterCityRouteList(JieResponse response){
        // The loader parses the asset in load, and complete then hands the freshly parsed list to
        // response.
        new JieLoader(){
            @Override
            public void load(){
                interCityLocalRouteList = parseLocalRouteList(JieIOTools.readAssets("InterCity/BusRouteInterCity.json"));
            }
            @Override
            public void complete(){
                response.onSuccess(interCityLocalRouteList);
            }
        };
    }

    private static HashMap<String,JieLocalData> routeLocalDataMap = new HashMap<>();
    private static void getCurrentCityRouteList(JieResponse response){
        // The cache tag is the city value plus a fixed suffix, so each city keeps its own store;
        // for a currentCity of "X" the tag is "X_Local_Route_List_Data".
        final String localRouteListTag = JieBusCityDAO.currentCity + "_Local_Route_List_Data";
        final ArrayList<JieBusRoute> localRouteList = getLocalRouteList(localRouteListTag);
        // When a local list exists, response gets it now and the later server result only
        // refreshes the cache, so onSuccess is not called a second time for the same request.
        if(localRouteList!=null){
            response.onSuccess(localRouteList);
        }

        final String cityName = JieBusCityDAO.getCityLabel(JieBusCityDAO.currentCity);
        String keyword = cityName;
        // Only labels containing "縣市" are changed, and every "縣" in them is dropped: a label "A縣市"
        // becomes the keyword "A市".
        if(keyword.contains("縣市")){
            keyword = keyword.replace("縣","");
        }
        queryRouteListByCity(keyword,new JieResponse(){
            @Override
            public void onSuccess(Object routeListFromServer,JiePassObject passObject){
                final ArrayList<JieBusRoute> routeList = (ArrayList<JieBusRoute>) routeListFromServer;
                // The second query uses the original label with every "市" removed, not the
                // adjusted keyword. Its routes are appended to the first list, so the cache and
                // the response hold both sets.
                if(JieArrayListTools.arrayToList(JieBusCityDAO.cityWithCountyArray).contains(JieBusCityDAO.currentCity)){
                    queryRouteListByCity(cityName.replace("市",""),new JieResponse(){
                        @Override
                        public void onSuccess(Object countyCityRouteListFromServer,JiePassObject passObject){
                            ArrayList<JieBusRoute> countyCityRouteList = (ArrayList<JieBusRoute>) countyCityRouteListFromServer;
                            routeList.addAll(countyCityRouteList);
                            updateLocalRouteList(localRouteListTag,routeList);
                            if(localRouteList==null){
                                response.onSuccess(routeList);
                            }
                        }
                        @Override
                        public void onFailure(String msg,JiePassObject passObject){
                            JiePrint.print(msg);
                            response.onFailure("無法取得路線資料");
                        }
                    });
                }else{
                    updateLocalRouteList(localRouteListTag,routeList);
                    if(localRouteList==null){
                        response.onSuccess(routeList);
                    }
                }
            }
            @Override
            public void onFailure(String msg,JiePassObject passObject){
                JiePrint.print(msg);
                response.onFailure("無法取得路線資料");
            }
        });
    }

    /**
     * An empty store means nothing is cached for this tag yet, so the list is seeded from the
     * city's bundled asset and, for cities with a county, from the "County" asset too. The store
     * itself is not filled here; only updateLocalRouteList writes to it. If the first asset read
     * or parse throws, null is returned. If only the county asset fails, the city routes already
     * parsed are returned.
     */
    private static ArrayList<JieBusRoute> getLocalRouteList(String localDataTag){
        ArrayList<JieBusRoute> localRouteList = null;
        JieLocalData routeLocalData = new JieLocalData(localDataTag);
        if(routeLocalData.size()==0){
            JiePrint.print("第一次查詢，新增快取檔案：" + localDataTag);
            try{
                String localData = JieIOTools.readAssets(JieBusCityDAO.currentCity+"/BusRoute"+JieBusCityDAO.currentCity+".json");
                localRouteList = parseRouteList(localData);
                if(JieArrayListTools.arrayToList(JieBusCityDAO.cityWithCountyArray).contains(JieBusCityDAO.currentCity)){
                    String countyCityTag = JieBusCityDAO.currentCity + "County";
                    localRouteList.addAll(parseRouteList(JieIOTools.readAssets(countyCityTag +"/BusRoute"+ countyCityTag +".json")));
                }
            }catch(Exception e){
                JiePrint.print("讀取本地檔案失敗");
                routeLocalData = new JieLocalData(localDataTag);
            }
        }else{
            JiePrint.print("找到上次查詢快取檔案：" + localDataTag);
            localRouteList = routeLocalData.getDataList(JieBusRoute.class);
        }
        // Registering the store is what lets a later updateLocalRouteList with the same tag find
        // it; this happens on both the seeded and the cached path.
        routeLocalDataMap.put(localDataTag, routeLocalData);
        return localRouteList;
    }

    /**
     * Does nothing when no store was registered for the tag. Otherwise the store is cleared and
     * refilled in list order, so it holds exactly the latest server list.
     */
    public static void updateLocalRouteList(String localDataTag,ArrayList<JieBusRoute> routeList){
        JieLocalData routeLocalData = routeLocalDataMap.get(localDataTag);
        if(routeLocalData!=null){
            routeLocalData.clear();
            for(JieBusRoute route:routeList){
                routeLocalData.add(route);
            }
            JiePrint.print("已更新查詢快取檔案：" + localDataTag);
        }
    }

    private static ArrayList<JieBusRoute> tmpQueryRouteList = new ArrayList<>();
    private static String tmpQueryKeyword = "";
    /**
     * A keyword longer than one character whose rest is numeric, and which starts with the keyword
     * of the last server result, is filtered locally from that result instead of queried again.
     * Typing "1" fetches from the server; "12" then keeps routes from that result whose name starts
     * with "12", such as "123". An empty keyword gets an empty list without a request.
     */
    public static void queryRouteList(String keyword,JieResponse response){
        if(!JieStringTools.isEmpty(keyword)){
            // tmpQueryRouteList starts empty, so the size check forces a server query until a
            // first result exists. The first character may be anything, but the rest must be
            // numeric.
            if(keyword.length()>1 && JieObjectTools.isNumeric(keyword.substring(1)) && tmpQueryRouteList.size()>0 && keyword.startsWith(tmpQueryKeyword)){
                JiePrint.print("使用tmpQueryRouteList查詢");
                ArrayList<JieBusRoute> routeList = new ArrayList<>();
                for(JieBusRoute route:tmpQueryRouteList){
                    // Comparing the first keyword-length characters amounts to a prefix match.
                    // Names shorter than the keyword are skipped, which also keeps substring from
                    // going out of range.
                    if(route.name.length()>=keyword.length() && route.name.substring(0,keyword.length()).contains(keyword)){
                        routeList.add(route);
                    }
                }
                response.onSuccess(routeList);
            }else{
                queryRouteListFromServer(keyword,response);
            }
        }else{
            response.onSuccess(new ArrayList<JieBusRoute>());
        }
    }
    /**
     * The keyword is appended to the query string as given, without encoding.
     */
    public static void queryRouteListFromServer(String keyword,JieResponse response){
        String url = "https://www.taiwanbus.tw/eBUSPage/Query/ws/getData.ashx?type=1&key=" + keyword;
        JiePrint.print(url);
        JieOKHttpClient.get(url,new JieResponse(){
            @Override
            public void onSuccess(Object object,JiePassObject passObject){
                try{
                    ArrayList<JieBusRoute> routeList = parseRouteList(object.toString());
                    // Every successful keyword query replaces the list that the local shortcut
                    // filters, and the keyword it was fetched for.
                    tmpQueryRouteList = routeList;
                    tmpQueryKeyword = keyword;
                    response.onSuccess(routeList);
                }catch(Exception e){
                    JiePrint.print(e);
                    response.onFailure("無法取得路線資料");
                }
            }
            @Override
            public void onFailure(String msg,JiePassObject passObject){
                JiePrint.print(msg);
                // The same keyword and response go to the second host, which alone answers.
                queryRouteListFromServer2(keyword,response);
            }
        },3);
    }
    /**
     * This host is the last attempt. A failure here, or a parse error, reaches the caller as one
     * generic message, and a success updates the shortcut state just as the first host does.
     */
    public static void queryRouteListFromServer2(String keyword,JieResponse response){
        String url = "https://www.4125284.tw/eBUSPage/Query/ws/getData.ashx?type=1&key=" + keyword;
        JiePrint.print(url);
        JieOKHttpClient.get(url,new JieResponse(){
            @Override
            public void onSuccess(Object object,JiePassObject passObject){
                try{
                    ArrayList<JieBusRoute> routeList = parseRouteList(object.toString());
                    tmpQueryRouteList = routeList;
                    tmpQueryKeyword = keyword;
                    response.onSuccess(routeList);
                }catch(Exception e){
                    JiePrint.print(e);
                    response.onFailure("無法取得路線資料");
                }
            }
            @Override
            public void onFailure(String msg,JiePassObject passObject){
                JiePrint.print(msg);
                response.onFailure("無法取得路線資料");
            }
        },3);
    }

    /**
     * Passes the same city as both departure and destination, which asks for the routes within
     * that one city.
     */
    private static void queryRouteListByCity(String city,JieResponse response){
        queryRouteListByCity(city,city,response);
    }
    /**
     * Both names are turned into codes by JieBusInterCityCityDAO. %2C is the URL-encoded comma, so
     * the key reads departureCode_,0_,destinationCode_,0. Unlike keyword queries, this result does
     * not update the keyword shortcut state.
     */
    public static void queryRouteListByCity(String departureCity,String destinationCity,JieResponse response){
        String departureCityCode = JieBusInterCityCityDAO.getCityCodeByCityName(departureCity);
        String destinationCityCode = JieBusInterCityCityDAO.getCityCodeByCityName(destinationCity);
        String url = "https://www.taiwanbus.tw/eBUSPage/Query/ws/getData.ashx?type=41"+
                "&key="+departureCityCode+"_%2C0_%2C"+destinationCityCode+"_%2C0";
        JiePrint.print(url);
        JieOKHttpClient.get(url,new JieResponse(){
            @Override
            public void onSuccess(Object object,JiePassObject passObject){
                try{
                    ArrayList<JieBusRoute> routeList = parseRouteList(object.toString());
                    response.onSuccess(routeList);
                }catch(Exception e){
                    JiePrint.print(e);
                    response.onFailure("無法取得路線資料");
                }
            }
            @Override
            public void onFailure(String msg,JiePassObject passObject){
                JiePrint.print(msg);
                // The second host is tried with the same response, which it alone answers.
                queryRouteListByCity2(departureCity,destinationCity,response);
            }
        },3);
    }
    public static void queryRouteListByCity2(String departureCity,String destinationCity,JieResponse response){
        // The parameters are overwritten with codes here. The first host instead passes the
        // unconverted names on, so this conversion is the only one for this request.
        departureCity = JieBusInterCityCityDAO.getCityCodeByCityName(departureCity);
        destinationCity = JieBusInterCityCityDAO.getCityCodeByCityName(destinationCity);
        String url = "https://www.4125284.tw/eBUSPage/Query/ws/getData.ashx?type=41"+
                "&key="+departureCity+"_%2C0_%2C"+destinationCity+"_%2C0";
        JiePrint.print(url);
        JieOKHttpClient.get(url,new JieResponse(){
            @Override
            public void onSuccess(Object object,JiePassObject passObject){
                try{
                    ArrayList<JieBusRoute> routeList = parseRouteList(object.toString());
                    response.onSuccess(routeList);
                }catch(Exception e){
                    JiePrint.print(e);
                    response.onFailure("無法取得路線資料");
                }
            }
            @Override
            public void onFailure(String msg,JiePassObject passObject){
                JiePrint.print(msg);
                response.onFailure("無法取得路線資料");
            }
        },3);
    }
    /**
     * Both city names lose every "市" and "縣" before matching. Inter-city routes are kept when
     * their normalized description contains both tags and the departure tag does not appear after
     * the destination tag. For example, departure "A市", destination "B縣" and description "A-B"
     * give tags "A" and "B" at indexes 0 and 2, so the route is kept; with the cities swapped it
     * is dropped.
     */
    public static void queryRouteListByCityFromLocalData(String departureCity,String destinationCity,final JieCallback callback){
        final String[] cityArray = {"市","縣"};
        final String departureCityTag = JieStringTools.removeStrings(departureCity,cityArray);
        final String destinationCityTag = JieStringTools.removeStrings(destinationCity,cityArray);

        getInterCityRouteList(new JieResponse(){
            @Override
            public void onSuccess(Object object,JiePassObject passObject){
                ArrayList<JieBusRoute> routeList = (ArrayList<JieBusRoute>) object;
                ArrayList<JieBusRoute> tempRouteList = new ArrayList<>();
                for(JieBusRoute route:routeList){
                    int departureIndex = route.desc.indexOf(departureCityTag);
                    int destinationIndex = route.desc.indexOf(destinationCityTag);
                    if(departureIndex!=-1 && destinationIndex!=-1 && departureIndex<=destinationIndex){
                        tempRouteList.add(route);
                    }
                }
                callback.onComplete(tempRouteList);
            }
            @Override
            public void onFailure(String msg,JiePassObject passObject){
                JiePrint.print(msg);
            }
        });
    }

    /**
     * The inter-city asset is a top-level array of city objects, each holding its routes under
     * "SubRoutes"; all routes are flattened into one list.
     */
    private static ArrayList<JieBusRoute> parseLocalRouteList(String data){
        ArrayList<JieBusRoute> routeList = new ArrayList<>();
        JieJSONObject json = new JieJSONObject(data);
        for(JieJSONObject cityJSON:json.getJSONArrayList()){
            for(JieJSONObject routeJSON:cityJSON.getJSONArrayList("SubRoutes")){
                routeList.add(parseLocalRoute(routeJSON));
            }
        }
        return routeList;
    }
    private static JieBusRoute parseLocalRoute(JieJSONObject routeJSON){
        JieBusRoute route = new JieBusRoute();
        route.id = routeJSON.getString("SubRouteID");
        // The last character of SubRouteID is always dropped, so "ABC1" becomes "ABC". The route
        // name loses its last character only when the whole name is numeric.
        route.id = route.id.substring(0,route.id.length()-1);
        route.name = routeJSON.getObject("SubRouteName").getString("Zh_tw");
        if(JieObjectTools.isNumeric(route.name)){
            route.name = route.name.substring(0,route.name.length()-1);
        }
        route.desc = routeJSON.getString("Headsign");
        // The city is stamped from currentCity at parse time, not from the asset.
        route.city = JieBusCityDAO.currentCity;
        return getRouteDepartureAndDestinationStopName(route);
    }

    private static ArrayList<JieBusRoute> parseRouteList(String data) throws Exception{
        ArrayList<JieBusRoute> routeList = new ArrayList<>();
        JieJSONObject json = new JieJSONObject(data);
        for(JieJSONObject routeJSON:json.getJSONArrayList()){
            JieBusRoute route = parseRoute(routeJSON);
            if(JieBusCityDAO.currentCity.equals("InterCity")){
                // In inter-city mode, entries whose attrname is "市區公車" are left out, and every
                // other city keeps all entries. parseRoute has already run for skipped entries, so
                // a malformed skipped entry still throws.
                if(!routeJSON.getString("attrname").equals("市區公車")){
                    routeList.add(route);
                }
            }else{
                routeList.add(route);
            }
        }
        return routeList;
    }
    private static JieBusRoute parseRoute(JieJSONObject routeJSON) throws Exception{
        JieBusRoute route = new JieBusRoute();
        route.id = routeJSON.getString("rno");
        route.name = routeJSON.getString("srno");
        route.desc = routeJSON.getString("name");
        // The description is normalized before the city is set, so the stored desc always uses
        // ASCII hyphens.
        route = getRouteDepartureAndDestinationStopName(route);
        route.city = JieBusCityDAO.currentCity;
        return route;
    }

    /**
     * The dash-like characters, including the arrow, are all mapped to an ASCII hyphen before
     * splitting. The first and last pieces become the stop names, and middle pieces are ignored.
     * For example, "A（X）－B－C[D]" becomes "A（X）-B-C[D]", which gives departure "A" and destination
     * "C". Without a hyphen, both stop names stay unset.
     */
    private static JieBusRoute getRouteDepartureAndDestinationStopName(JieBusRoute route){
        route.desc = route.desc.replace("－","-");//中文字的減號
        route.desc = route.desc.replace("-","-");//英文字的減號
        route.desc = route.desc.replace("—","-");//長度有不同
        route.desc = route.desc.replace("─","-");//長度有不同
        route.desc = route.desc.replace("–","-");
        route.desc = route.desc.replace("→","-");

        if(route.desc.contains("-")){
            String[] nameArray = route.desc.split("-");
            route.destinationStopName = removeRouteDescTags(nameArray[nameArray.length-1]);
            route.departureStopName = removeRouteDescTags(nameArray[0]);
        }
        return route;
    }
    /**
     * Each kind of opening bracket, ASCII or full-width, is cut with JieStringTools.substringTo
     * when present. Afterwards only the ASCII closing ")" and "]" are removed, so a full-width
     * closing bracket left alone stays in the value.
     */
    private static String removeRouteDescTags(String value){
        if(value.contains("(")){
            value = JieStringTools.substringTo(value, "(");
        }
        if(value.contains("（")){
            value = JieStringTools.substringTo(value, "（");
        }
        if(value.contains("[")){
            value = JieStringTools.substringTo(value, "[");
        }
        if(value.contains("［")){
            value = JieStringTools.substringTo(value, "［");
        }
        value = value.replace(")","");
        value = value.replace("]","");
        return value;
    }
}
