/*
 * Fallback Keelung route list, fetched through the shared PTX route DAO.
 */
package com.evsafen.bus.data.Keelung;

import com.evsafen.bus.data.PTX.JieBusPTXRouteDAO;
import com.evsafen.ui.handler.JieResponse;

public class JieBusKeelungBackupRouteDAO {

	public static void getRouteList(final JieResponse response) {

		JieBusPTXRouteDAO.getRouteList("Keelung", response);
	}

}
