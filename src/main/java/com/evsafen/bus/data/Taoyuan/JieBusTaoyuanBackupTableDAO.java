/*
 * Fetches a route's timetable by creating a new PTX table DAO on each call, with the city fixed to
 * Taoyuan.
 */
package com.evsafen.bus.data.Taoyuan;

import com.evsafen.bus.data.PTX.JieBusPTXTableDAO;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.ui.handler.JieResponse;

public class JieBusTaoyuanBackupTableDAO
{
  public void getTable(final JieBusRoute route, final JieResponse response)
  {
    new JieBusPTXTableDAO().getTable("Taoyuan", route, response);
  }
}
