/*
 * Fetches live arrival status for a list of Taipei favorites in one POST request. First a
 * verification token is obtained from JieBusTaipeiTokenDAO. The favorites are then serialized into
 * a JSON model that goes out as a request header. parseFavoriteStatus writes each matching ETA
 * back into the caller's favorite objects. The static retryCount controls one delayed retry of the
 * whole sequence when the error text contains "500".
 */
package com.evsafen.bus.data.Taipei;

import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieDelayCall;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;
import java.util.HashMap;

public class JieBusTaipeiFavoriteDAO {
    
    /**
     * A "500" failure is retried once; a second one, or any other failure, reaches the caller.
     */
    private static int retryCount = 0;
    
    /**
     * The caller's list is updated in place and then delivered through response.onSuccess.
     * Failures end in a single response.onFailure call.
     */
    public static void getFavoriteStatus(final ArrayList<JieBusFavorite> favoriteList, final JieResponse response) {
        String query = "https://ebus.gov.taipei/Stop/StatusOfRutStp";
        JiePrint.print(query);
        
        // The request cannot be built until a token arrives, so all work happens inside this
        // callback.
        JieBusTaipeiTokenDAO.getToken(new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject po) {
                String token = data.toString();
                
                // Each favorite becomes one object, and the trailing comma is cut before closing:
                // "[{..},{..}," becomes "[{..},{..}]", and no favorites give "[]".
                String modelRaw = "[";
                for(JieBusFavorite favorite : favoriteList) {
                    String modelItem = "{\"UniStationId\":\"[STOP_ID]\",\"UniRouteId\":\"[ROUTE_ID]\",\"UniBusId\":\"\",\"BusLicence\":\"\",\"BusType\":0,\"RouteDirect\":[DIRECTION],\"ETA\":0}";
                    modelItem = modelItem.replace("[STOP_ID]", favorite.stopId);
                    modelItem = modelItem.replace("[ROUTE_ID]", favorite.routeId);
                    modelItem = modelItem.replace("[DIRECTION]", "" + favorite.stopDirection);
                    modelRaw += modelItem + ",";
                }
                String model = (modelRaw.endsWith(",") ? modelRaw.substring(0, modelRaw.length() - 1) : modelRaw) + "]";
                
                HashMap<String, String> header = new HashMap<>();
                header.put("__RequestVerificationToken", token);
                header.put("X-Requested-With", "XMLHttpRequest");
                // The favorites model travels as the "models" header, not in a request body.
                header.put("models", model);
                JieHttpClient.post(query, header, new JieResponse() {
                    @Override
                    public void onSuccess(Object data, JiePassObject po) {
                        // Success resets the retry allowance, so a later call can retry again.
                        retryCount = 0;
                        try {
                            ArrayList<JieBusFavorite> _favoriteList = parseFavoriteStatus(favoriteList, data.toString());
                            response.onSuccess(_favoriteList);
                        } catch (Exception e) {
                            // A parse exception is not retried; it reports the fixed failure text.
                            getFavoriteStatusFailure(e.getLocalizedMessage(), response);
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg, JiePassObject po) {
                        // Error text containing "500" restarts the whole call once after one
                        // second, including a new token request, with the same arguments.
                        if(errorMsg.contains("500") && retryCount < 1) {
                            retryCount = retryCount + 1;
                            JiePrint.print("錯誤500，嘗試重新連線...");
                            JieDelayCall.delay(1.0, new JieCallback() {
                                @Override
                                public void onComplete(Object tag, JiePassObject po) {
                                    getFavoriteStatus(favoriteList, response);
                                }
                            });
                        } else {
                            retryCount = 0;
                            getFavoriteStatusFailure(errorMsg, response);
                        }
                    }
                });
            }

            @Override
            public void onFailure(String errorMsg, JiePassObject po) {
                // A token failure passes its raw error text to the caller and is not retried.
                response.onFailure(errorMsg);
            }
        });
        
    }
    
    /**
     * Removes every backslash and unquotes embedded arrays, so a string-encoded array such as
     * "[{...}]" inside quotes becomes a real JSON array before parsing. Each favorite is then
     * matched against every status entry, which costs favorites times entries comparisons.
     */
    public static ArrayList<JieBusFavorite> parseFavoriteStatus(ArrayList<JieBusFavorite> favoriteList, String favoriteStatusData) throws Exception {
        String favoriteStatusRaw = favoriteStatusData.replaceAll("\\\\", "");
        favoriteStatusRaw = favoriteStatusRaw.replace("\"[", "[");
        favoriteStatusRaw = favoriteStatusRaw.replace("]\"", "]");
        
        JieJSONObject favoriteJSON = new JieJSONObject(favoriteStatusRaw);
        ArrayList<JieJSONObject> jsonList = favoriteJSON.getJSONArrayList();
        
        for (int i = 0; i < favoriteList.size(); i++){
            favoriteList.set(i, updateFavoriteStopStatus(favoriteList.get(i), jsonList));
        }
        
        return favoriteList;
    }
    
    /**
     * An entry matches when both UniRouteId and UniStationId are equal. The first match that has
     * an ETA wins, and matches without ETA are skipped. stopStatus must be non-null when this
     * runs.
     */
    private static JieBusFavorite updateFavoriteStopStatus(JieBusFavorite favorite, ArrayList<JieJSONObject> statusJSONList) throws Exception {
        for(JieJSONObject json : statusJSONList) {
            if(favorite.routeId.equals(json.getString("UniRouteId")) && favorite.stopId.equals(json.getString("UniStationId"))) {
                if(json.contains("ETA")) {
                    favorite.stopStatus = JieBusTaipeiTableDAO.getStatus(json.getInt("ETA"));
                    
                    break;
                }
            }
        }
        
        // A favorite still holding the placeholder status after the search, for instance because
        // no entry matched, gets a message asking the user to remove it and add it again.
        if(favorite.stopStatus.equals("載入中")) {
            favorite.stopStatus = "路線已更新\n請移除重加";
        }
        
        return favorite;
    }
    
    /**
     * The detailed error only goes to the log; the caller always gets the same fixed text.
     */
    private static void getFavoriteStatusFailure(String errorMsg, JieResponse response) {
        JiePrint.print("無法取得公車動態：" + errorMsg);
        response.onFailure("無法取得公車動態");
    }
    
}
