/*
 * Loads a Taichung route's table through the shared PTX table DAO and passes each success straight
 * on. When live status cannot be fetched, it hands the table already received to the Taichung
 * backup table DAO to fill in status.
 */
package com.evsafen.bus.data.Taichung;

import com.evsafen.bus.data.PTX.JieBusPTXTableDAO;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

public class JieBusTaichungTableDAO{

    //取得公車清單
    public void getTable(final JieBusRoute route, final JieResponse response){
        new JieBusPTXTableDAO().getTable("Taichung", route, new JieResponse(){
            // Holds the table from the latest success so that a later failure can pass it to the
            // backup; it is still null if the failure comes first.
            private JieBusTable table = null;

            @Override
            public void onSuccess(Object object, JiePassObject passObject){
                table = (JieBusTable) object;
                response.onSuccess(table);
            }

            @Override
            public void onFailure(String message, JiePassObject passObject){
                // The fallback runs only when the message equals this exact text, so any other
                // failure message ends here.
                if(message.equals("無法取得公車動態")) getTableStatusFailure(table, response);
            }
        }, true);
    }

    //取得公車動態失敗
    private static void getTableStatusFailure(JieBusTable table, JieResponse response){
        JiePrint.print("無法取得公車動態，使用備用站。");
        JieBusTaichungBackupTableDAO fallbackDAO = new JieBusTaichungBackupTableDAO();
        fallbackDAO.getTableStatus(table, response);
    }

}
