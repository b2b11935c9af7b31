/*
 * Fallback that refreshes live status on an existing Keelung table through a new PTX table DAO
 * instance.
 */
package com.evsafen.bus.data.Keelung;

import com.evsafen.bus.data.PTX.JieBusPTXTableDAO;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.handler.JieResponse;

public class JieBusKeelungBackupTableDAO {

	public void getTableStatus(final JieBusTable table, final JieResponse response) {

		new JieBusPTXTableDAO().getTableStatus("Keelung", table, response);

	}

}
