/*
 * Finds Keelung bus stops near a location by passing the request to the shared PTX stop DAO with
 * the city fixed to "Keelung".
 */
package com.evsafen.bus.data.Keelung;

import com.evsafen.bus.data.PTX.JieBusPTXStopDAO;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.vo.JieLocation;

public class JieBusKeelungStopDAO {

	public static void getNearStopList(final JieLocation myLocation,
			final JieResponse response) {
		JieBusPTXStopDAO.getNearStopList("Keelung", myLocation, response);
	}
}
