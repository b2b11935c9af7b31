/*
 * Looks up bus stops near a location in Taichung by passing the city name, the location and the
 * callback to the shared PTX stop DAO.
 */
package com.evsafen.bus.data.Taichung;

import com.evsafen.bus.data.PTX.JieBusPTXStopDAO;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.vo.JieLocation;

public class JieBusTaichungStopDAO{

    //取得附近公車站清單
    public static void getNearStopList(final JieLocation location, final JieResponse response){
        JieBusPTXStopDAO.getNearStopList("Taichung", location, response);
    }

}
