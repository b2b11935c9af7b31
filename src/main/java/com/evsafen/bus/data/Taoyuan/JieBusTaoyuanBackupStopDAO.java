/*
 * Delegates the nearby-stop search for a location to the PTX stop lookup, with the city fixed to
 * Taoyuan.
 */
package com.evsafen.bus.data.Taoyuan;

import com.evsafen.bus.data.PTX.JieBusPTXStopDAO;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.vo.JieLocation;

public class JieBusTaoyuanBackupStopDAO
{
  public static void getNearStopList(final JieLocation location, final JieResponse response)
  {
    JieBusPTXStopDAO.getNearStopList("Taoyuan", location, response);
  }
}
