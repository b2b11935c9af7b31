/*
 * Delegates the list of routes passing a stop to the PTX pass lookup, with the city fixed to
 * Taoyuan.
 */
package com.evsafen.bus.data.Taoyuan;

import com.evsafen.bus.data.PTX.JieBusPTXPassDAO;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.handler.JieResponse;

public class JieBusTaoyuanBackupPassDAO
{
  public static void getPassList(final JieBusStop stop, final JieResponse response)
  {
    JieBusPTXPassDAO.getPassList("Taoyuan", stop, response);
  }
}
