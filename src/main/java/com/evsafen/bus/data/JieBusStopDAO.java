/*
 * Sends a nearby-stop query to the stop DAO for JieBusCityDAO.currentCity, and turns a bus stop
 * into a map location. InterCity and the listed counties and cities share JieBusInterCityStopDAO,
 * which takes the city tag as an argument; each other city has its own DAO.
 */
package com.evsafen.bus.data;

import com.evsafen.bus.R;
import com.evsafen.bus.data.InterCity.JieBusInterCityStopDAO;
import com.evsafen.bus.data.Kaohsiung.JieBusKaohsiungStopDAO;
import com.evsafen.bus.data.Keelung.JieBusKeelungStopDAO;
import com.evsafen.bus.data.Kinmen.JieBusKinmenStopDAO;
import com.evsafen.bus.data.Lienchiang.JieBusLienchiangStopDAO;
import com.evsafen.bus.data.Taichung.JieBusTaichungStopDAO;
import com.evsafen.bus.data.Tainan.JieBusTainanStopDAO;
import com.evsafen.bus.data.Taipei.JieBusTaipeiStopDAO;
import com.evsafen.bus.data.Taoyuan.JieBusTaoyuanStopDAO;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.vo.JieLocation;

public class JieBusStopDAO {

    public static void getNearStopList(JieLocation currentLocation, JieResponse response) {
        // A city tag that matches no case calls nothing, so response is never called.
        switch (JieBusCityDAO.currentCity) {

            case "Taipei":
                JieBusTaipeiStopDAO.getNearStopList(currentLocation, response);
                break;

            case "Taoyuan":
                JieBusTaoyuanStopDAO.getNearStopList(currentLocation, response);
                break;

            case "Taichung":
                JieBusTaichungStopDAO.getNearStopList(currentLocation, response);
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
                // The tag is passed through so one DAO can serve every city in this group.
                JieBusInterCityStopDAO.getNearStopList(JieBusCityDAO.currentCity, currentLocation, response);
                break;

            case "Tainan":
                JieBusTainanStopDAO.getNearStopList(currentLocation, response);
                break;

            case "Kaohsiung":
                JieBusKaohsiungStopDAO.getNearStopList(currentLocation, response);
                break;

            case "Keelung":
                JieBusKeelungStopDAO.getNearStopList(currentLocation, response);
                break;

            case "KinmenCounty":
                JieBusKinmenStopDAO.getNearStopList(currentLocation, response);
                break;

            case "LienchiangCounty":
                JieBusLienchiangStopDAO.getNearStopList(currentLocation, response);
                break;
        }
    }

    public static JieLocation getStopLocation(JieBusStop searchedStop) {
        JieLocation location = new JieLocation(searchedStop.name, searchedStop.lat, searchedStop.lng);
        // Sets the bus icon so the location shows as a stop.
        location.iconResource = R.drawable.ic_bus;
        return location;
    }

}
