/*
 * Chooses per-city timetable behaviour from JieBusCityDAO.currentCity and maps a stop status text
 * to a display color. getTableUpdateTime and getTable send the same twelve tags, InterCity plus
 * eleven counties and cities, to the InterCity path.
 */
package com.evsafen.bus.data;

import com.evsafen.bus.data.InterCity.JieBusInterCityTableDAO;
import com.evsafen.bus.data.Kaohsiung.JieBusKaohsiungTableDAO;
import com.evsafen.bus.data.Keelung.JieBusKeelungTableDAO;
import com.evsafen.bus.data.Kinmen.JieBusKinmenTableDAO;
import com.evsafen.bus.data.Lienchiang.JieBusLienchiangTableDAO;
import com.evsafen.bus.data.Taichung.JieBusTaichungTableDAO;
import com.evsafen.bus.data.Tainan.JieBusTainanTableDAO;
import com.evsafen.bus.data.Taipei.JieBusTaipeiTableDAO;
import com.evsafen.bus.data.Taoyuan.JieBusTaoyuanTableDAO;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieColor;

public class JieBusTableDAO {

    /**
     * Returns 20 for the InterCity group and 15 for any other tag, including tags that getTable
     * does not handle.
     */
    public static int getTableUpdateTime() {
        switch (JieBusCityDAO.currentCity) {

            case "InterCity":
            case "NantouCounty":
            case "PenghuCounty":
            case "Hsinchu":
            case "YunlinCounty":
            case "HualienCounty":
            case "YilanCounty":
            case "TaitungCounty":
            case "MiaoliCounty":
            case "ChanghuaCounty":
            case "PingtungCounty":
            case "Chiayi":
                return 20;

            default:
                return 15;

        }
    }

    public void getTable(JieBusRoute searchedRoute, JieResponse response) {
        // Each call builds a fresh DAO instance. A tag that matches no case calls nothing, and
        // response never hears back.
        switch (JieBusCityDAO.currentCity) {

            case "Taipei":
                new JieBusTaipeiTableDAO().getTable(searchedRoute, response);
                break;

            case "InterCity":
            case "NantouCounty":
            case "PenghuCounty":
            case "Hsinchu":
            case "YunlinCounty":
            case "HualienCounty":
            case "YilanCounty":
            case "TaitungCounty":
            case "MiaoliCounty":
            case "ChanghuaCounty":
            case "PingtungCounty":
            case "Chiayi":
                new JieBusInterCityTableDAO().getTable(searchedRoute, response);
                break;

            case "Taoyuan":
                new JieBusTaoyuanTableDAO().getTable(searchedRoute, response);
                break;

            case "Taichung":
                new JieBusTaichungTableDAO().getTable(searchedRoute, response);
                break;

            case "Tainan":
                new JieBusTainanTableDAO().getTable(searchedRoute, response);
                break;

            case "Kaohsiung":
                new JieBusKaohsiungTableDAO().getTable(searchedRoute, response);
                break;

            case "Keelung":
                new JieBusKeelungTableDAO().getTable(searchedRoute, response);
                break;

            case "KinmenCounty":
                new JieBusKinmenTableDAO().getTable(searchedRoute, response);
                break;

            case "LienchiangCounty":
                new JieBusLienchiangTableDAO().getTable(searchedRoute, response);
                break;
        }
    }

    /**
     * Tests run in order and the first hit wins. Texts that match none stay gray, such as "未發車",
     * "末班已過" and "交管不停".
     */
    public static int getStopStatusColor(String stopStatus) {
        int color = JieColor.gray;
        // "逾時" is tested before "時" because it contains 時 and would otherwise turn light green.
        if (stopStatus.contains("逾時")) {
            color = JieColor.grayLight;
        } else if (stopStatus.contains("時") ||
                stopStatus.contains("分") ||
                stopStatus.contains(":")
        ) {
            // Any text with a colon lands here as light green, such as an "08:30發車" timetable time
            // or an HH:mm next bus time.
            color = JieColor.lightGreen;
        } else if (stopStatus.contains("將")) {
            color = JieColor.orange;
        } else if (stopStatus.contains("進")) {
            color = JieColor.red;
        } else if (stopStatus.contains("剛")) {
            color = JieColor.pink;
        } else if (stopStatus.contains("載")) {
            color = JieColor.grayLight;
        }
        return color;
    }

}
