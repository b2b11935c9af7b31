/*
 * Answers favorite-status requests through the shared PTX favorite lookup with the city fixed to
 * Taoyuan, serving as the fallback source.
 */
package com.evsafen.bus.data.Taoyuan;

import com.evsafen.bus.data.PTX.JieBusPTXFavoriteDAO;
import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.ui.handler.JieResponse;

import java.util.ArrayList;

public class JieBusTaoyuanBackupFavoriteDAO
{
  public static void getFavoriteStatus(final ArrayList<JieBusFavorite> favoriteList, final JieResponse response)
  {
    JieBusPTXFavoriteDAO.getFavoriteStatus("Taoyuan", favoriteList, response);
  }
}
