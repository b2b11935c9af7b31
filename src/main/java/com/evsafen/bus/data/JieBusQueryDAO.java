/*
 * Keeps a short query history in local data named "queryData". insertQuery replaces an equal query
 * instead of adding a duplicate, then drops the last entry of getQueryList once the list passes
 * ten.
 */
package com.evsafen.bus.data;

import com.evsafen.bus.vo.JieBusQuery;
import com.evsafen.ui.util.JieLocalData;

import java.util.ArrayList;

public class JieBusQueryDAO {
    private static JieLocalData queryLocalData = new JieLocalData("queryData");

    public static void insertQuery(String name, String desc) {
        JieBusQuery busQuery = new JieBusQuery(name, desc);

        if (queryLocalData.contains(busQuery)) {
            queryLocalData.remove(busQuery);
        }

        queryLocalData.insert(busQuery);

        ArrayList<JieBusQuery> queryList = getQueryList();
        if (queryList.size() > 10) {
            queryLocalData.remove(queryList.get(queryList.size() -1));
        }
    }

    public static ArrayList<JieBusQuery> getQueryList() {
        return queryLocalData.getDataList(JieBusQuery.class);
    }
}
