/*
 * Gets the routes passing a Tainan stop from the shared PTX pass DAO, which serves as the backup
 * source.
 */
package com.evsafen.bus.data.Tainan;

import com.evsafen.bus.data.PTX.JieBusPTXPassDAO;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.handler.JieResponse;

public class JieBusTainanBackupPassDAO{

    //取得經過路線（備用站）
    public static void getPassList(JieBusStop stop, JieResponse response){
        JieBusPTXPassDAO.getPassList("Tainan", stop, response);
    }

}
