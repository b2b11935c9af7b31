/*
 * Fetches the Taichung bus route list by passing the city name and callback to the shared PTX
 * route DAO.
 */
package com.evsafen.bus.data.Taichung;

import com.evsafen.bus.data.PTX.JieBusPTXRouteDAO;
import com.evsafen.ui.handler.JieResponse;

public class JieBusTaichungRouteDAO{

    //取得公車路線清單
    public static void getRouteList(JieResponse response){
        JieBusPTXRouteDAO.getRouteList("Taichung", response);
    }

}
