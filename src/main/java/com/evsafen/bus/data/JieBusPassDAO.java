/*
 * Sends a stop's pass query to the per-city DAO picked by JieBusCityDAO.currentCity, gives a
 * per-city update interval, and sorts a fetched pass list by its stopStatus text.
 * getPassUpdateTime and getPassList share one group of twelve city names that uses the inter-city
 * source, while each other handled city has its own DAO. orderPassList splits passes into status
 * buckets, can sort the buckets that hold times, then joins all buckets in a fixed priority.
 */
package com.evsafen.bus.data;

import com.evsafen.bus.data.InterCity.JieBusInterCityPassDAO;
import com.evsafen.bus.data.Kaohsiung.JieBusKaohsiungPassDAO;
import com.evsafen.bus.data.Keelung.JieBusKeelungPassDAO;
import com.evsafen.bus.data.Kinmen.JieBusKinmenPassDAO;
import com.evsafen.bus.data.Lienchiang.JieBusLienchiangPassDAO;
import com.evsafen.bus.data.Taichung.JieBusTaichungPassDAO;
import com.evsafen.bus.data.Tainan.JieBusTainanPassDAO;
import com.evsafen.bus.data.Taipei.JieBusTaipeiPassDAO;
import com.evsafen.bus.data.Taoyuan.JieBusTaoyuanPassDAO;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieArrayListTools;

import java.util.ArrayList;
import java.util.HashMap;

public class JieBusPassDAO {
    /**
     * Returns 20 for the same twelve names that getPassList sends to JieBusInterCityPassDAO, and
     * 15 for any other value of currentCity, unknown names included.
     */
    public static int getPassUpdateTime() {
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

    /**
     * The source is chosen only from the shared currentCity string, so that field must be set
     * before this call. A city name that matches no case leaves the switch without a call, and
     * response then gets no callback.
     */
    public static void getPassList(final JieBusStop stop, final JieResponse response) {
        switch (JieBusCityDAO.currentCity) {
            case "Taipei":
                JieBusTaipeiPassDAO.getPassList(stop, response);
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
                JieBusInterCityPassDAO.getPassList(stop, response);
                break;
            case "Taoyuan":
                JieBusTaoyuanPassDAO.getPassList(stop, response);
                break;
            case "Tainan":
                JieBusTainanPassDAO.getPassList(stop, response);
                break;
            case "Kaohsiung":
                JieBusKaohsiungPassDAO.getPassList(stop, response);
                break;
            case "Taichung":
                JieBusTaichungPassDAO.getPassList(stop, response);
                break;
            case "Keelung":
                JieBusKeelungPassDAO.getPassList(stop, response);
                break;
            case "KinmenCounty":
                JieBusKinmenPassDAO.getPassList(stop, response);
                break;
            case "LienchiangCounty":
                JieBusLienchiangPassDAO.getPassList(stop, response);
                break;
        }
    }

    public static ArrayList<JieBusPass> orderPassList(ArrayList<JieBusPass> passList) {
        return orderPassList(passList, true);
    }

    /**
     * Builds a new list and leaves passList unchanged. With asc false each bucket keeps input
     * order. Example: statuses "3分", "將", "14:30", "末班" come out as "將", "3分", "14:30", "末班",
     * because the buckets are joined in that order.
     */
    public static ArrayList<JieBusPass> orderPassList(ArrayList<JieBusPass> passList, boolean asc) {
        ArrayList<JieBusPass> enPassList = new ArrayList<>();
        ArrayList<JieBusPass> comingPassList = new ArrayList<>();
        ArrayList<JieBusPass> minutePassList = new ArrayList<>();
        ArrayList<JieBusPass> timePassList = new ArrayList<>();

        // One bucket for each hour from 0 to 23. Only these keys exist, so the text before a
        // status's first colon must parse to a number in that range.
        HashMap<Integer, ArrayList> hourPassListHashMap = new HashMap<>();
        for (int i = 0; i < 24; i++) {
            ArrayList<JieBusPass> hourPassList = new ArrayList<>();
            hourPassListHashMap.put(i, hourPassList);
        }

        ArrayList<JieBusPass> otherPassList = new ArrayList<>();
        ArrayList<JieBusPass> finalEndPassList = new ArrayList<>();
        ArrayList<JieBusPass> finalNOutPassList = new ArrayList<>();
        ArrayList<JieBusPass> finalTraffRestrictPassList = new ArrayList<>();
        ArrayList<JieBusPass> finalLoadingList = new ArrayList<>();

        for (JieBusPass pass : passList) {
            // Loading and timeout are tested first because "載入中" also contains "中" and would
            // otherwise land in enPassList.
            if (pass.stopStatus.contains("載入中")
                    || pass.stopStatus.contains("連線逾時")) {
                finalLoadingList.add(pass);
            } else {
                // The first test that hits wins. A status holding both "中" and "分" goes to
                // enPassList, and one holding "時" is never tested for ":".
                if (pass.stopStatus.contains("中")) {
                    enPassList.add(pass);
                } else if (pass.stopStatus.contains("將")) {
                    comingPassList.add(pass);
                } else if (pass.stopStatus.contains("時")) {
                    timePassList.add(pass);
                } else if (pass.stopStatus.contains("分")) {
                    minutePassList.add(pass);
                } else if (pass.stopStatus.contains(":")) {
                    // For "14:30" the split gives "14", so the pass joins the hour-14 bucket.
                    String[] hourString = pass.stopStatus.split(":");
                    ArrayList<JieBusPass> hourPassList = hourPassListHashMap.get(Integer.parseInt(hourString[0]));
                    hourPassList.add(pass);
                } else if (pass.stopStatus.contains("末班")) {
                    finalEndPassList.add(pass);
                } else if (pass.stopStatus.contains("未營運")) {
                    finalNOutPassList.add(pass);
                } else if (pass.stopStatus.contains("交管")) {
                    finalTraffRestrictPassList.add(pass);
                } else {
                    otherPassList.add(pass);
                }
            }
        }

        // Only the "分", "時" and clock-time buckets are reordered, through JieArrayListTools by the
        // stopStatus key and typeOrderMode. Every other bucket stays in input order.
        if (asc) {
            String[] typeOrderMode = new String[] {":", "時", "分", "鐘", "發車"};
            minutePassList = JieArrayListTools.orderByKeyList("stopStatus", typeOrderMode, minutePassList);
            timePassList = JieArrayListTools.orderByKeyList("stopStatus", typeOrderMode, timePassList);
            for (int i : hourPassListHashMap.keySet()) {
                ArrayList<JieBusPass> sortHourPassList = JieArrayListTools.orderByKeyList("stopStatus", typeOrderMode, hourPassListHashMap.get(i));
                hourPassListHashMap.put(i, sortHourPassList);
            }
        }

        // The join order sets the final priority: "中", "將", "分", "時", then the clock-time buckets
        // in the map's key-set order, then unmatched statuses, "末班", "未營運", "交管", and loading or
        // timed-out passes last.
        ArrayList<JieBusPass> sortPassList = new ArrayList<>();
        sortPassList.addAll(enPassList);
        sortPassList.addAll(comingPassList);
        sortPassList.addAll(minutePassList);
        sortPassList.addAll(timePassList);
        for (int i : hourPassListHashMap.keySet()) {
            sortPassList.addAll(hourPassListHashMap.get(i));
        }
        sortPassList.addAll(otherPassList);
        sortPassList.addAll(finalEndPassList);
        sortPassList.addAll(finalNOutPassList);
        sortPassList.addAll(finalTraffRestrictPassList);
        sortPassList.addAll(finalLoadingList);
        return sortPassList;
    }
}
