/*
 * Delegates the route list request to the PTX route lookup, with the city fixed to Taoyuan.
 */
package com.evsafen.bus.data.Taoyuan;

import com.evsafen.bus.data.PTX.JieBusPTXRouteDAO;
import com.evsafen.ui.handler.JieResponse;

public class JieBusTaoyuanBackupRouteDAO
{
  public static void getRouteList(final JieResponse response)
  {
    JieBusPTXRouteDAO.getRouteList("Taoyuan", response);
  }
}
