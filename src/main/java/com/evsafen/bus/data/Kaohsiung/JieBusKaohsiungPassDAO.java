/*
 * Lists the routes passing one Kaohsiung stop, with each route's direction at that stop and its
 * arrival status, and returns them ordered by JieBusPassDAO.orderPassList. The stop id decides
 * both the endpoint and the parse path: ids starting with 0 get a flat array, and other ids get
 * groups that each hold an Info array. Routes known to JieBusRouteDAO are reused, and unknown ones
 * get a route built from the response fields.
 */
package com.evsafen.bus.data.Kaohsiung;

import com.evsafen.bus.data.JieBusPassDAO;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;

public class JieBusKaohsiungPassDAO {

    public static void getPassList(final JieBusStop stop, final JieResponse response){
        String url = "http://ibus.tbkc.gov.tw/bus/NewAPI/CrossRoute.ashx?stopid="+stop.id+"&lang=Cht";
        // Only the first character is checked; an empty stop id makes substring throw before any
        // request is sent.
        final String checkAPI = stop.id.substring(0,1);
        if(checkAPI.equals("0")){
            url = "http://ibus.tbkc.gov.tw/bus/newAPI/NearByGroupDetail.ashx?type=bus&id=" + stop.id + "&lang=Cht";
        }
        JiePrint.print(url);
        JieHttpClient.get(url, new JieResponse() {
            @Override
            public void onSuccess(Object o, JiePassObject passObject) {
                try {
                    ArrayList<JieBusPass> passList = parsePassList(checkAPI,o.toString());
                    response.onSuccess(passList);
                } catch (Exception e) {
                    getPassListFailure(e.getLocalizedMessage(),response);
                }
            }

            @Override
            public void onFailure(String error, JiePassObject passObject) {
                getPassListFailure(error,response);
            }
        });
    }

    private static ArrayList<JieBusPass> parsePassList(String checkApi, String json) throws Exception{
        ArrayList<JieBusPass> passList = new ArrayList<>();
        JieJSONObject body = new JieJSONObject(json);
        // Grouped responses turn every Info entry into a pass. Their keys are spelled Pathid and
        // Goback, while the flat branch reads PathId and GoBack.
        for(final JieJSONObject obj:body.getJSONArrayList()){
            if(!checkApi.equals("0")) {
                for (final JieJSONObject object : obj.getJSONArrayList("Info")) {
                    JieBusPass pass = new JieBusPass();
                    pass.route = JieBusRouteDAO.getRouteById(object.getString("Pathid"));
                    // When the route is not known, one is built from the response with city fixed
                    // to Kaohsiung, so every pass ends up with a non-null route; the flat branch
                    // does the same.
                    if(pass.route==null){
                        pass.route = new JieBusRoute();
                        pass.route.city = "Kaohsiung";
                        pass.route.id = object.getString("Pathid");
                        pass.route.name = object.getString("PathName");
                        pass.route.desc = object.getString("Desc");
                        pass.route.departureStopName = object.getString("Dept");
                        pass.route.destinationStopName = object.getString("Dest");
                    }
                    // Goback 1 becomes direction 0 and 2 becomes 1; anything else stays 0.
                    int tempDirection = object.getInt("Goback");
                    int stopDirection = 0;
                    if(tempDirection==1){
                        stopDirection = 0;
                    }
                    else if(tempDirection==2){
                        stopDirection = 1;
                    }
                    pass.stopDirection = stopDirection;
                    // Time is stored exactly as sent here, whereas the flat branch converts
                    // numeric values through JieBusKaohsiungTableDAO.getStatus.
                    String status = object.getString("Time");
                    pass.stopStatus = status;
                    passList.add(pass);
                }
            }
            else{
                JieBusPass pass = new JieBusPass();
                pass.route = JieBusRouteDAO.getRouteById(obj.getString("PathId"));
                if(pass.route==null){
                    pass.route = new JieBusRoute();
                    pass.route.city = "Kaohsiung";
                    pass.route.id = obj.getString("PathId");
                    pass.route.name = obj.getString("PathName");
                    pass.route.desc = obj.getString("Desc");
                    pass.route.departureStopName = obj.getString("Dept");
                    pass.route.destinationStopName = obj.getString("Dest");
                }
                int tempDirection = obj.getInt("GoBack");
                int stopDirection = 0;
                if(tempDirection==1){
                    stopDirection = 0;
                }
                else if(tempDirection==2){
                    stopDirection = 1;
                }
                pass.stopDirection = stopDirection;
                String status = obj.getString("Time");
                if(JieObjectTools.isNumeric(status)){
                    int intStatus = Integer.parseInt(status);
                    status = JieBusKaohsiungTableDAO.getStatus(intStatus);
                }
                pass.stopStatus = status;
                passList.add(pass);
            }
        }
        // Ordering is left to JieBusPassDAO, so both branches return their passes through the same
        // ordering.
        return JieBusPassDAO.orderPassList(passList);
    }

    private static void getPassListFailure(String msg,JieResponse response){
        JiePrint.print("無法取得路線資料："+msg);
        response.onFailure("無法取得路線資料");
    }
}
