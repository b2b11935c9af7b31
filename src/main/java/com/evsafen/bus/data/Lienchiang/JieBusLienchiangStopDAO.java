/*
 * Finds stops near a location by handing LienchiangCounty and the location to the PTX stop search,
 * which reports through the response.
 */
package com.evsafen.bus.data.Lienchiang;

import com.evsafen.bus.data.PTX.JieBusPTXStopDAO;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.vo.JieLocation;

public class JieBusLienchiangStopDAO {

    public static void getNearStopList(final JieLocation location, final JieResponse response) {
        JieBusPTXStopDAO.getNearStopList("LienchiangCounty", location, response);
    }

}
