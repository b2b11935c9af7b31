/*
 * Requests a route's timetable from a new PTX table loader on each call, fixed to LienchiangCounty
 * with the relay flag on.
 */
package com.evsafen.bus.data.Lienchiang;

import com.evsafen.bus.data.PTX.JieBusPTXTableDAO;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.ui.handler.JieResponse;

public class JieBusLienchiangTableDAO {

    public void getTable(final JieBusRoute route, final JieResponse response) {
        new JieBusPTXTableDAO().getTable("LienchiangCounty", route, response, true);
    }

}
