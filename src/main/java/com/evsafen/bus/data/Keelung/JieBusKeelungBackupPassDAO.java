/*
 * Passes a Keelung stop's passing-route lookup to the shared PTX pass DAO. JieBusKeelungPassDAO
 * falls back to it on failure.
 */
package com.evsafen.bus.data.Keelung;

import com.evsafen.bus.data.PTX.JieBusPTXPassDAO;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.handler.JieResponse;

public class JieBusKeelungBackupPassDAO {

	public static void getPassList(final JieBusStop stop,
			final JieResponse response) {

		JieBusPTXPassDAO.getPassList("Keelung", stop, response);
	}
}
