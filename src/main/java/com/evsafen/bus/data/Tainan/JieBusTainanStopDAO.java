/*
 * Gives nearby Tainan stops by passing the city key "Tainan", the location and the response
 * straight to JieBusPTXStopDAO.
 */
package com.evsafen.bus.data.Tainan;

import com.evsafen.bus.data.PTX.JieBusPTXStopDAO;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.vo.JieLocation;

public class JieBusTainanStopDAO {

    public static void getNearStopList(JieLocation currentLocation, final JieResponse response) {
        JieBusPTXStopDAO.getNearStopList("Tainan", currentLocation, response);
    }

}
