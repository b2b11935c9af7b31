/*
 * Builds the list of Taipei routes passing one stop and then adds each route's live status.
 * getPassList reads the routes from the stop page script. It delivers them at once, then calls
 * getPassListStatus, which obtains a token, posts for statuses and fills them into the same
 * JieBusPass objects. The updated list is ordered by JieBusPassDAO.orderPassList and delivered
 * again. Both requests share the static retryCount, which allows one delayed retry after an error
 * containing "500".
 */
package com.evsafen.bus.data.Taipei;

import com.evsafen.bus.data.JieBusPassDAO;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieDelayCall;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;

import java.util.ArrayList;
import java.util.HashMap;

public class JieBusTaipeiPassDAO {
    
    /**
     * A "500" failure is retried once; a second one, or any other failure, reaches the caller.
     */
    private static int retryCount = 0;
    
    /**
     * On success the response receives onSuccess twice: first the unordered passes without live
     * status, then the ordered list with status filled in. If the status step fails, onFailure
     * follows the first onSuccess.
     */
    public static void getPassList(final JieBusStop stop, final JieResponse response) {
        String query = "https://ebus.gov.taipei/Stop/RoutesOfStop?stopid=" + stop.id;
        JiePrint.print(query);
        
        JieHttpClient.get(query, new JieResponse() {
            @Override
            public void onSuccess(final Object data, JiePassObject po) {
                // The counter is shared with getPassListStatus, so a success in either request
                // restores the retry allowance for both.
                retryCount = 0;
                try {
                    final ArrayList<JieBusPass> passList = parsePassList(data.toString());
                    response.onSuccess(passList);
                    
                    // The status request reuses the same pass objects, so the list already handed
                    // to the caller changes as statuses are written into it.
                    getPassListStatus(stop, passList, response);
                } catch (Exception e) {
                    // The try block also covers the caller's onSuccess and the launch of the
                    // status request, so an exception thrown from them ends here as well.
                    getPassListFailure(e.getLocalizedMessage(), response);
                }
            }

            @Override
            public void onFailure(String errorMsg, JiePassObject po) {
                // Error text containing "500" retries the same stop once, after one second.
                if(errorMsg.contains("500") && retryCount < 1) {
                    retryCount = retryCount + 1;
                    JiePrint.print("錯誤500，嘗試重新連線...");
                    JieDelayCall.delay(1.0, new JieCallback() {
                        @Override
                        public void onComplete(Object tag, JiePassObject po) {
                            getPassList(stop, response);
                        }
                    });
                } else {
                    retryCount = 0;
                    getPassListFailure(errorMsg, response);
                }
            }
        });
    }
    
    /**
     * The response is a page rather than plain JSON. The JSON is taken from between "var
     * myJsonString = JSON.stringify(" and the next ");" and its "RoutesNumber" array is read.
     */
    private static ArrayList<JieBusPass> parsePassList(String passListData) throws Exception {
        ArrayList<JieBusPass> passList = new ArrayList<>();
        
        passListData = JieStringTools.substringAfterFromTo(passListData, "var myJsonString = JSON.stringify(", ");");
        JieJSONObject passListJSON = new JieJSONObject(passListData);
        ArrayList<JieJSONObject> jsonList = passListJSON.getJSONArrayList("RoutesNumber");
        
        for(JieJSONObject json : jsonList) {
            JieBusPass pass = new JieBusPass();
            pass.route = new JieBusRoute();
            pass.route.city = "Taipei";
            pass.route.id = json.getString("UniRouteId");
            pass.route.name = json.getString("Name");
            pass.route.departureStopName = json.getString("BeginStop");
            pass.route.destinationStopName = json.getString("LastStop");
            // The Taipei desc puts spaces around the hyphen, e.g. "X - Y", unlike the bare hyphen
            // in the Tainan DAO.
            pass.route.desc = pass.route.departureStopName + " - " + pass.route.destinationStopName;
            
            // stopDirection is kept so that updatePassStopStatus can choose the status entry for
            // this direction.
            pass.stopDirection = json.getInt("StopDirection");

            passList.add(pass);
        }
        
        return passList;
    }
    
    private static void getPassListFailure(String errorMsg, JieResponse response) {
        JiePrint.print("無法取得路線資料：" + errorMsg);
        response.onFailure("無法取得路線資料");
    }
    
    /**
     * Each call, including a retry, first fetches a fresh token and then posts it in the
     * verification header.
     */
    private static void getPassListStatus(final JieBusStop stop, final ArrayList<JieBusPass> passList, final JieResponse response) {
        final String query = "https://ebus.gov.taipei/Stop/StopStatusOfStop?stopid=" + stop.id;
        JiePrint.print(query);
        
        JieBusTaipeiTokenDAO.getToken(new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject po) {
                String token = data.toString();
                
                HashMap<String, String> header = new HashMap<>();
                header.put("__RequestVerificationToken", token);
                header.put("X-Requested-With", "XMLHttpRequest");
                JieHttpClient.post(query, header, new JieResponse() {
                    @Override
                    public void onSuccess(Object data, JiePassObject po) {
                        retryCount = 0;
                        try {
                            ArrayList<JieBusPass> _passList = parsePassListStatus(passList, data.toString());
                            // Only the status-filled list is ordered; the first delivery keeps the
                            // server order.
                            response.onSuccess(JieBusPassDAO.orderPassList(_passList));
                        } catch (Exception e) {
                            getPassListStatusFailure(e.getLocalizedMessage(), response);
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg, JiePassObject po) {
                        // Error text containing "500" repeats the status request once, after one
                        // second with a new token, keeping the same pass objects.
                        if(errorMsg.contains("500") && retryCount < 1) {
                            retryCount = retryCount + 1;
                            JiePrint.print("錯誤500，嘗試重新連線...");
                            JieDelayCall.delay(1.0, new JieCallback() {
                                @Override
                                public void onComplete(Object tag, JiePassObject po) {
                                    getPassListStatus(stop, passList, response);
                                }
                            });
                        } else {
                            retryCount = 0;
                            getPassListStatusFailure(errorMsg, response);
                        }
                    }
                });
            }

            @Override
            public void onFailure(String errorMsg, JiePassObject po) {
                // A token failure passes the raw error text to the caller with no retry.
                response.onFailure(errorMsg);
            }
        });
    }
    
    /**
     * Uses the same backslash removal and array unquoting as the favorites parser. Then every pass
     * is updated in place and the same list is returned.
     */
    private static ArrayList<JieBusPass> parsePassListStatus(ArrayList<JieBusPass> passList, String statusData) throws Exception {
        String statusRaw = statusData.replaceAll("\\\\", "");
        statusRaw = statusRaw.replace("\"[", "[");
        statusRaw = statusRaw.replace("]\"", "]");
        
        JieJSONObject statusJSON = new JieJSONObject(statusRaw);
        ArrayList<JieJSONObject> jsonList = statusJSON.getJSONArrayList();
        
        for(int i = 0; i < passList.size(); i++) {
            passList.set(i, updatePassStopStatus(passList.get(i), jsonList));
        }
        
        return passList;
    }
    
    /**
     * Entries for other routes are skipped. RouteDirect -1 accepts the entry whatever the pass
     * direction; otherwise RouteDirect must equal stopDirection, and the first accepted entry
     * wins. For example, with stopDirection 1 and entries for this route with RouteDirect 0 and
     * then 1, the second entry's ETA is used.
     */
    private static JieBusPass updatePassStopStatus(JieBusPass pass, ArrayList<JieJSONObject> statusJSONList) throws Exception {
        for(JieJSONObject json : statusJSONList) {
            String uniRouteID = json.getString("UniRouteId");
            if(!uniRouteID.equals(pass.route.id)) continue;
            
            int routeDirect = json.getInt("RouteDirect");
            if(routeDirect == -1) {
                pass.stopStatus = JieBusTaipeiTableDAO.getStatus(json.getInt("ETA"));

                break;
            } else if(routeDirect == pass.stopDirection) {
                pass.stopStatus = JieBusTaipeiTableDAO.getStatus(json.getInt("ETA"));
                
                break;
            }
            
        }
        
        // A pass still holding the placeholder after the search, e.g. with no matching entry, is
        // shown as not yet departed instead.
        if(pass.stopStatus.equals("載入中")) {
            pass.stopStatus = "尚未發車";
        }
        
        return pass;
    }
    
    /**
     * Logs the detail and reports the same fixed text that getPassListFailure uses.
     */
    private static void getPassListStatusFailure(String errorMsg, JieResponse response) {
        JiePrint.print("無法取得路線資料：" + errorMsg);
        response.onFailure("無法取得路線資料");
    }
    
}
