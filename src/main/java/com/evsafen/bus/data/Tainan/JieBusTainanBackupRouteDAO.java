/*
 * Fetches the Tainan route list from the shared PTX route DAO, which serves as the backup source.
 */
package com.evsafen.bus.data.Tainan;

import com.evsafen.bus.data.PTX.JieBusPTXRouteDAO;
import com.evsafen.ui.handler.JieResponse;

public class JieBusTainanBackupRouteDAO{

    //取得公車路線清單（備用站）
    public static void getRouteList(JieResponse response){
        JieBusPTXRouteDAO.getRouteList("Tainan", response);
    }

}
