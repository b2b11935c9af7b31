/*
 * Fetches the buses passing a stop by calling the PTX pass code for LienchiangCounty with the
 * relay flag set to true.
 */
package com.evsafen.bus.data.Lienchiang;

import com.evsafen.bus.data.PTX.JieBusPTXPassDAO;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.handler.JieResponse;

public class JieBusLienchiangPassDAO {

    public static void getPassList(final JieBusStop stop, final JieResponse response) {
        JieBusPTXPassDAO.getPassList("LienchiangCounty", stop, response, true);
    }

}
