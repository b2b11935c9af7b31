/*
 * Loads a route's stop table from the same GraphQL endpoint and then fills each stop with live
 * arrival status. getTable first looks in the static tablesMap cache. On a hit it delivers the
 * cached table at once. On a miss it queries the route's stations, splits them into go and back
 * lists, delivers the table and caches it. Either way it then calls getTableStatus, which queries
 * estimate times and calls onSuccess a second time with the same table object updated in place. A
 * failed table fetch falls back to JieBusTaoyuanBackupTableDAO, while a failed status fetch only
 * reports onFailure.
 */
package com.evsafen.bus.data.Taoyuan;

import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieHttpClientPayload;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;
import java.util.HashMap;

public class JieBusTaoyuanTableDAO {

    /**
     * Static, so it is shared by every instance, and nothing shown ever evicts an entry. The
     * cached tables are the very objects parseTableStatus mutates, so a cache hit first returns
     * the statuses from the last refresh.
     */
    private static HashMap<String, JieBusTable> tablesMap = new HashMap<>();

    public JieBusTaoyuanTableDAO() {

    }

    public void getTable(final JieBusRoute route, final JieResponse response) {

        JieBusTable table = tablesMap.get(route.id);

        if (table != null) {
            // The caller first receives the possibly stale cached table, then a second callback
            // after the status query finishes or fails.
            response.onSuccess(table);
            getTableStatus(table, response);

        } else {
            String url = "http://ebus.tycg.gov.tw/ebus/graphql";
            JiePrint.print(url + " route.id = " + route.id);

            HashMap<String, String> header = new HashMap<>();
            header.put("content-type", "application/json");

            // route.id is inserted unquoted as the Int! routeId variable, so it must be a numeric
            // string.
            String json = "{\"operationName\":\"QUERY_ROUTE_FOR_MAP_CONTENT\",\"variables\":{\"lang\":\"zh\",\"routeId\":"+route.id+"},\"query\":\"query QUERY_ROUTE_FOR_MAP_CONTENT($routeId: Int!, $lang: String!) {\\n  route(xno: $routeId, lang: $lang) {\\n    id\\n    name\\n    opType\\n    description\\n    providers {\\n      ...providersFragment\\n      __typename\\n    }\\n    routePoint {\\n      go\\n      back\\n      __typename\\n    }\\n    buses {\\n      ...busesFragment\\n      __typename\\n    }\\n    stations {\\n      ...mapMarkerStationsFragment\\n      __typename\\n    }\\n    __typename\\n  }\\n}\\n\\nfragment busesFragment on RouteBusConnection {\\n  edges {\\n    goBack\\n    node {\\n      id\\n      type\\n      lat\\n      lon\\n      azimuth\\n      __typename\\n    }\\n    __typename\\n  }\\n  __typename\\n}\\n\\nfragment mapMarkerStationsFragment on RouteStationConnection {\\n  edges {\\n    goBack\\n    orderNo\\n    node {\\n      id\\n      name\\n      lat\\n      lon\\n      __typename\\n    }\\n    __typename\\n  }\\n  __typename\\n}\\n\\nfragment providersFragment on ProviderConnection {\\n  edges {\\n    node {\\n      id\\n      name\\n      url\\n      telephone\\n      __typename\\n    }\\n    __typename\\n  }\\n  __typename\\n}\\n\"}";

            JieHttpClientPayload.renewClient();

            JieHttpClientPayload.post(url, header, json, new JieResponse() {
                @Override
                public void onSuccess(Object data, JiePassObject passObject) {
                    try {
                        String json = data.toString();
                        JieBusTable table = parseTable(route, json);
                        // onSuccess runs before the put below. If the caller's handler throws, the
                        // catch sends the request to the backup DAO and the table is never cached.
                        response.onSuccess(table);

                        tablesMap.put(route.id, table);

                        getTableStatus(table, response);

                    } catch (Exception e) {
                        getTableFailure(e.getLocalizedMessage(), route, response);
                    }
                }
                @Override
                public void onFailure(String message, JiePassObject passObject) {
                    getTableFailure(message, route, response);
                }
            }, 3000);
        }

    }

    /**
     * Station edges with goBack 1 go to goStopList with direction 0, and edges with goBack 2 go to
     * backStopList with direction 1. Edges with any other value are dropped. Lists keep the
     * response order; orderNo is only stored as sequence and is not used for sorting.
     */
    private static JieBusTable parseTable(JieBusRoute route, String json) throws Exception {
        JieBusTable table = new JieBusTable();
        table.route = route;

        JieJSONObject data = new JieJSONObject(json);

        ArrayList<JieJSONObject> stationRemotes = data.getObject("data").getObject("route").getObject("stations").getJSONArrayList("edges");
        for (JieJSONObject remote: stationRemotes) {
            JieJSONObject node = remote.getObject("node");

            JieBusStop stop = new JieBusStop();
            stop.id = node.getString("id");
            stop.name = node.getString("name");
            stop.lat = node.getDouble("lat");
            stop.lng = node.getDouble("lon");
            stop.sequence = remote.getInt("orderNo");

            int goBack = remote.getInt("goBack");
            if (goBack == 1) {
                stop.direction = 0; //go direction
                table.goStopList.add(stop);

            } else if (goBack == 2) {
                stop.direction = 1; //back direction
                table.backStopList.add(stop);
            }
        }

        // This mutates the caller's route object. Endpoints are filled only when both names are
        // empty and the go list is non-empty, using the first and last go stops in response order.
        if (table.route.departureStopName.equals("") && table.route.destinationStopName.equals("") && table.goStopList.size() > 0) {
            table.route.departureStopName = table.goStopList.get(0).name;
            table.route.destinationStopName = table.goStopList.get(table.goStopList.size()-1).name;
        }

        return table;
    }

    /**
     * Logs and passes the same route and response to a fresh backup table DAO.
     */
    public static void getTableFailure(String message, JieBusRoute route, JieResponse response) {
        JiePrint.print("無法取得公車動態：" + message);
        JiePrint.print("無法取得公車動態，使用備用站。");
        new JieBusTaoyuanBackupTableDAO().getTable(route, response);
    }

    public void getTableStatus(final JieBusTable table, final JieResponse response) {
        String url = "http://ebus.tycg.gov.tw/ebus/graphql";
        JiePrint.print(url + " table.route.id = " + table.route.id);

        HashMap<String, String> header = new HashMap<>();
        header.put("content-type", "application/json");

        String json = "{\"operationName\":\"QUERY_ESTIMATE_TIMES\",\"variables\":{\"lang\":\"zh\",\"routeId\":"+table.route.id+"},\"query\":\"query QUERY_ESTIMATE_TIMES($routeId: Int!, $lang: String!) {\\n  route(xno: $routeId, lang: $lang) {\\n    id\\n    departure\\n    destination\\n    buses {\\n      ...busesInEstimateTimeFragment\\n      __typename\\n    }\\n    estimateTimes {\\n      ...estimateTimesFragment\\n      __typename\\n    }\\n    stations {\\n      ...routeStationsFragment\\n      __typename\\n    }\\n    __typename\\n  }\\n}\\n\\nfragment busesInEstimateTimeFragment on RouteBusConnection {\\n  edges {\\n    node {\\n      id\\n      type\\n      __typename\\n    }\\n    __typename\\n  }\\n  __typename\\n}\\n\\nfragment routeStationsFragment on RouteStationConnection {\\n  edges {\\n    node {\\n      id\\n      name\\n      __typename\\n    }\\n    __typename\\n  }\\n  __typename\\n}\\n\\nfragment estimateTimesFragment on EstimateTimeConnection {\\n  edges {\\n    node {\\n      id\\n      goBack\\n      comeTime\\n      isSuspended\\n      isConstruction\\n      isEvent\\n      isOperationDay\\n      etas {\\n        busId\\n        etaTime\\n        isLast\\n        __typename\\n      }\\n      __typename\\n    }\\n    __typename\\n  }\\n  __typename\\n}\\n\"}";

        JieHttpClientPayload.renewClient();

        JieHttpClientPayload.post(url, header, json, new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject passObject) {
                try {
                    String json = data.toString();
                    JieBusTable updatedTable = parseTableStatus(table, json);
                    response.onSuccess(updatedTable);
                } catch (Exception e) {
                    // No fallback here. The stop table may already have been delivered, and the
                    // caller now gets onFailure with a fixed message.
                    getTableStatusFailure(e.getLocalizedMessage(), response);
                }
            }
            @Override
            public void onFailure(String message, JiePassObject passObject) {
                getTableStatusFailure(message, response);
            }
        }, 3000);
    }

    /**
     * Each stop is looked up in the estimate-time edges of its own direction. The set calls write
     * back the same object that updateTableStopStatus returns. updateTime is stamped only when
     * every stop has been processed without an exception.
     */
    private JieBusTable parseTableStatus(JieBusTable table, String json) throws Exception {
        JieJSONObject data = new JieJSONObject(json);

        ArrayList<JieJSONObject> statusRemotes = data.getObject("data").getObject("route").getObject("estimateTimes").getJSONArrayList("edges");

        for (int i=0; i<table.goStopList.size(); i++) {
            JieBusStop stop = table.goStopList.get(i);
            stop = updateTableStopStatus(stop, 1, statusRemotes);

            table.goStopList.set(i, stop);
        }

        for (int i=0; i<table.backStopList.size(); i++) {
            JieBusStop stop = table.backStopList.get(i);
            stop = updateTableStopStatus(stop, 2, statusRemotes);

            table.backStopList.set(i, stop);
        }

        table.updateTime = JieDateTools.getTodayString();

        return table;
    }

    /**
     * A linear scan where the first node matching both goBack and stop id wins. Later checks
     * override earlier ones. The sequence is: the default label, then a non-empty comeTime, then
     * the suspended label, then the not-operating label, then the first eta's etaTime through
     * getStatus. For example, comeTime "14:05" with etaTime 5 ends as "5分". With no match the stop
     * is left untouched and keeps its previous status.
     */
    private JieBusStop updateTableStopStatus(JieBusStop stop, int goBack, ArrayList<JieJSONObject> statusRemotes) throws Exception {
        for (JieJSONObject remote: statusRemotes) {
            JieJSONObject node = remote.getObject("node");

            if (goBack == node.getInt("goBack") && stop.id.equals(node.getString("id"))) {
                stop.status = "未發車";

                String comeTime = node.getString("comeTime");

                if (!comeTime.equals("")) {
                    stop.status = comeTime;
                }

                boolean isSuspended = node.getBoolean("isSuspended");
                if (isSuspended) {
                    stop.status = "末班已過";
                }

                boolean isOperationDay = node.getBoolean("isOperationDay");
                if (!isOperationDay) {
                    stop.status = "未營運";
                }

                ArrayList<JieJSONObject> etas = node.getJSONArrayList("etas");
                if (etas.size() > 0) {
                    JieJSONObject eta = etas.get(0);

                    if (eta.contains("etaTime")) {
                        stop.status = getStatus(eta.getInt("etaTime"));
                    }

                    if (eta.contains("busId")) {
                        stop.plateNumber = eta.getString("busId");
                    }
                }

                // Stops after the first match, so duplicate nodes for the same stop and direction
                // are ignored.
                break;
            }
        }

        return stop;
    }

    /**
     * Maps 0 to the default label and 1–2 to the about-to-arrive label. Any value of 3 or more
     * becomes the number followed by 分, for example 7 gives "7分". Negative values fall into the
     * under-3 branch.
     */
    public static String getStatus(int minutes) {
        String status = "進站中";

        if (minutes == 0) {
        } else if (minutes < 3) {
            status = "將進站";
        } else {
            status = minutes + "分";
        }

        return status;
    }

    /**
     * Logs the detail but passes only the fixed message to onFailure.
     */
    public static void getTableStatusFailure(String message, JieResponse response) {
        JiePrint.print("無法取得公車動態：" + message);
        response.onFailure("無法取得公車動態");
    }

}
