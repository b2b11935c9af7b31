/*
 * Loads the LienchiangCounty route list through the PTX route code and, before passing it on,
 * overwrites every route's info with one fixed JSON object of four image links.
 */
package com.evsafen.bus.data.Lienchiang;

import com.evsafen.bus.data.PTX.JieBusPTXRouteDAO;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JiePassObject;

import java.util.ArrayList;

public class JieBusLienchiangRouteDAO {

    public static void getRouteList(final JieResponse response) {
        JieBusPTXRouteDAO.getRouteList("LienchiangCounty", new JieResponse() {
            @Override
            public void onSuccess(Object obj, JiePassObject passObject) {
                // The cast assumes the PTX route loader delivers an ArrayList of routes; any info
                // it built from RouteMapImageUrl is replaced below.
                ArrayList<JieBusRoute> routeList = (ArrayList<JieBusRoute>) obj;
                for (JieBusRoute route : routeList) {
                    // Each route gets the same JSON text: the keys are display labels for two
                    // route maps and two timetables, and the values are percent-encoded image
                    // addresses.
                    route.info = "{"
                            + "\"" + "南竿路線簡圖" + "\":"
                            + "\"" + "http://www.matsu-ebus.tw/Gio.ebus.web/content/images/%E5%8D%97%E7%AB%BF%E8%B7%AF%E7%B7%9A.jpg" + "\""
                            + ","
                            + "\"" + "北竿路線簡圖" + "\":"
                            + "\"" + "http://www.matsu-ebus.tw/Gio.ebus.web/content/images/%E5%8C%97%E7%AB%BF%E8%B7%AF%E7%B7%9A.jpg" + "\""
                            + ","
                            + "\"" + "南竿班車時刻表" + "\":"
                            + "\"" + "http://www.matsu-ebus.tw/images/2/%E5%8D%97%E7%AB%BF%E7%8F%AD%E8%BB%8A%E6%99%82%E5%88%BB109%2010%2028.jpg" + "\""
                            + ","
                            + "\"" + "北竿班車時刻表" + "\":"
                            + "\"" + "http://www.matsu-ebus.tw/images/2/%E5%8C%97%E7%AB%BF%E7%8F%AD%E8%BB%8A%E6%99%82%E5%88%BB%E8%A1%A8-104%2012%2017-1.jpg" + "\""
                            + "}";
                }
                response.onSuccess(routeList);
            }

            @Override
            public void onFailure(String message, JiePassObject passObject) {
                // Failure passes the message through unchanged and drops the pass object.
                response.onFailure(message);
            }
        });
    }

}
