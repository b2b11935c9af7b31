/*
 * For one stop, collects every route that passes it together with a live status, by querying the
 * PTX EstimatedTimeOfArrival service by stop name. getPassList(stop, response) queries InterCity,
 * then the current city, then that city's county when listed, and appends each result to one
 * shared list. Any failed query ends the chain with onFailure. The merged list then gets schedule
 * times for passes at a route's first stop and is ordered by JieBusPassDAO before a single
 * onSuccess.
 */
package com.evsafen.bus.data.InterCity;

import com.evsafen.bus.data.JieBusCityDAO;
import com.evsafen.bus.data.JieBusPassDAO;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieConnectPTXTools;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.net.URLEncoder;
import java.util.ArrayList;

public class JieBusInterCityBuckUpPassDAO {
    
    // 回傳：指定站牌之所有經過路線資訊
    public static void getPassList(final JieBusStop stop, final JieResponse response) {
        
        final ArrayList<JieBusPass> passList = new ArrayList<>();
        
        // The queries run one after another in nested callbacks, so passList is only read after
        // the last append.
        getPassList("InterCity", stop, new JieResponse() {
            
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                
                ArrayList<JieBusPass> subPassList = (ArrayList<JieBusPass>) object;
                passList.addAll(subPassList);
                
                if (JieBusCityDAO.currentCity.equals("InterCity")) {
                    
                    getPassListResult(stop, passList, response);
                    
                } else {
                    
                    getPassList(JieBusCityDAO.currentCity, stop, new JieResponse() {

                        @Override
                        public void onSuccess(Object object, JiePassObject passObject) {
                            
                            ArrayList<JieBusPass> subPassList = (ArrayList<JieBusPass>) object;
                            passList.addAll(subPassList);
                            
                            // Cities not in cityWithCountyArray finish after two queries; the
                            // others also query their "County" set.
                            if (!JieArrayListTools.arrayToList(JieBusCityDAO.cityWithCountyArray).contains(JieBusCityDAO.currentCity)){
                                
                                getPassListResult(stop, passList, response);
                                
                            } else {
                                
                                getPassList(JieBusCityDAO.currentCity + "County", stop, new JieResponse() {

                                    @Override
                                    public void onSuccess(Object object, JiePassObject passObject) {
                                        
                                        ArrayList<JieBusPass> subPassList = (ArrayList<JieBusPass>) object;
                                        passList.addAll(subPassList);
                                        
                                        getPassListResult(stop, passList, response);
                                        
                                    }

                                    @Override
                                    public void onFailure(String error, JiePassObject passObject) {
                                        response.onFailure(error);
                                    }

                                });
                                
                            }
                            
                        }

                        @Override
                        public void onFailure(String error, JiePassObject passObject) {
                            response.onFailure(error);
                        }

                    });
                    
                }
                
            }

            @Override
            public void onFailure(String error, JiePassObject passObject) {
                response.onFailure(error);
            }

        });
        
    }
    
    /**
     * Orders the list again after schedules are set, this time through the one-argument
     * orderPassList.
     */
    private static void getPassListResult(final JieBusStop stop, ArrayList<JieBusPass> passList, final JieResponse response) {
        
        getPassListSchedule(stop, passList, new JieCallback() {

            @Override
            public void onComplete(Object object, JiePassObject passObject) {

                ArrayList<JieBusPass> passList = JieBusPassDAO.orderPassList((ArrayList<JieBusPass>) object);
                response.onSuccess(passList);
                
            }

        });
        
    }
    
    /**
     * Queries a single data set; InterCity has no City/ path segment. It returns parsed passes on
     * success and a fixed message on failure.
     */
    public static void getPassList(String city, final JieBusStop stop, final JieResponse response) {
        
        String baseURL = "https://ptx.transportdata.tw/MOTC/v2/Bus/EstimatedTimeOfArrival/";
        
        String type = "City/";
        
        if (city.equals("InterCity")) {
            type = "";
        }
        
        String select = "$select=PlateNumb,RouteName,RouteID,SubRouteID,StopID,StopName,Direction,StopSequence,StopStatus,EstimateTime,NextBusTime";
        // The filter matches on the Zh_tw stop name alone, so rows for every stop with that name
        // in the queried set come back. The one-argument URLEncoder.encode uses the platform
        // default charset.
        String filter = "$filter=StopName%2FZh_tw%20eq%20%27" + URLEncoder.encode(stop.name) + "%27";
        String order = "$orderby=EstimateTime%20asc";
        String top = "$top=999999";
        String format = "$format=JSON";
        
        String URL = baseURL + type + city + "?" + select + "&" + filter + "&" + order + "&" + top + "&" + format;
        
        JiePrint.print(URL);
        
        JieHttpClient.get(URL, JieConnectPTXTools.getHeadersMap(), new JieResponse() {
            
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                
                String json = object.toString();
                
                ArrayList<JieBusPass> passList = parsePassList(stop, json);
                
                response.onSuccess(passList);
                
            }
            
            @Override
            public void onFailure(String error, JiePassObject passObject) {
                
                JiePrint.print(error);
                
                response.onFailure("無法取得路線資料");
                
            }
            
        });
        
    }
    
    private static ArrayList<JieBusPass> parsePassList(JieBusStop stop, String json) {
        
        ArrayList<JieBusPass> passList = new ArrayList<>();
        
        for (JieJSONObject realTimeObject: new JieJSONObject(json).getJSONArrayList()) {
            
            JieBusPass pass = new JieBusPass();
            
            String routeId = realTimeObject.getString("SubRouteID");
            // SubRouteID without its last character, the direction suffix, is looked up as the
            // route id. Rows whose route JieBusRouteDAO does not return are skipped.
            pass.route = JieBusRouteDAO.getRouteById(routeId.substring(0, routeId.length() - 1));
            
            if (pass.route != null) {
                
                pass.stopDirection = realTimeObject.getInt("Direction");
                pass.stopSequence = realTimeObject.getInt("StopSequence");
                
                // Uses the same status precedence as updateTableStopStatus: EstimateTime through
                // getStatus, otherwise the StopStatus label, then the NextBusTime time, then
                // IsLastBus.
                if (realTimeObject.contains("EstimateTime")) {
                    
                    int estimateSecond = realTimeObject.getInt("EstimateTime");
                    pass.stopStatus = JieBusInterCityBackupTableDAO.getStatus(estimateSecond);
                    
                } else {
                    
                    pass.stopStatus = "未發車";
                    
                    if (realTimeObject.contains("StopStatus")) {
                        int stopStatus = realTimeObject.getInt("StopStatus");
                        if (stopStatus == 1) {
                            pass.stopStatus = "未發車";
                        } else if (stopStatus == 2) {
                            pass.stopStatus = "交管不停";
                        } else if (stopStatus == 3) {
                            pass.stopStatus = "末班已過";
                        } else if (stopStatus == 4) {
                            pass.stopStatus = "未營運";
                        }
                    }
                    
                    if (realTimeObject.contains("NextBusTime")) {
                        pass.stopStatus = JieDateTools.getStringFromDate(JieDateTools.getDateFromString(realTimeObject.getString("NextBusTime"), "yyyy-MM-dd'T'HH:mm:ss"), "HH:mm");
                    }
                    
                    if (realTimeObject.contains("IsLastBus")) {
                        if (realTimeObject.getBoolean("IsLastBus")) {
                            pass.stopStatus = "末班已過";
                        }
                    }
                    
                }
                
                passList.add(pass);
                
            }
            
        }
        
        return JieBusPassDAO.orderPassList(passList, false);
        
    }
    
    private static void getPassListSchedule(final JieBusStop stop, final ArrayList<JieBusPass> passList, final JieCallback callback) {

        JieBusInterCityBackupScheduleDAO.preloadScheduleSourceData(new JieCallback() {

            @Override
            public void onComplete(Object object, JiePassObject passObject) {

                for (int i = 0; i < passList.size(); i++) {

                    JieBusPass pass = passList.get(i);

                    // Only passes where this stop has sequence 1 and the status is still "未發車" get
                    // a schedule lookup by stop name, route id and direction; null leaves the
                    // status.
                    if (pass.stopSequence == 1 && pass.stopStatus.equals("未發車")) {

                        String schedule = JieBusInterCityBackupScheduleDAO.getSchedule(stop.name, pass.route.id, pass.stopDirection);

                        if (schedule != null) {
                            pass.stopStatus = schedule;
                            passList.set(i, pass);
                        }

                    }

                }

                // Hands back the same list, changed in place.
                callback.onComplete(passList);

            }

        });

    }
    
}
