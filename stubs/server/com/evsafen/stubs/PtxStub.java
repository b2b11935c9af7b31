// Stand-in for ptx.transportdata.tw (MOTC PTX bus API; the backup of bus/data/InterCity/* and the source of the PTX
// DAOs): EstimatedTimeOfArrival/InterCity and EstimatedTimeOfArrival/City/<key>, one row per stop of each route
// direction in the asset <key>/BusStop<key>.json (see BusLines), with its estimate and plate from
// stubs/server/data/bus-timing.txt and the clock, narrowed by the OData $filter (eq terms joined by and/or),
// $orderby, $top and $select the app sends.
package com.evsafen.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PtxStub extends Stub {

    static final String ETA = "/MOTC/v2/Bus/EstimatedTimeOfArrival/";

    // StopStatus codes: 0 running (EstimateTime given), 1 not started, 3 last bus gone, 4 not running today
    static final int RUNNING = 0, NOT_YET = 1, LAST_GONE = 3, NOT_RUNNING = 4;

    /** StopIDs whose rows are left out while listed; tests add and remove them. */
    public static final Set<String> missing = ConcurrentHashMap.newKeySet();

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String key = null;
        if (path.equals(ETA + "InterCity")) {
            key = "InterCity";
        }
        else if (path.startsWith(ETA + "City/")) {
            key = path.substring((ETA + "City/").length());
        }
        List<BusLines.Line> lines = key == null ? null : BusLines.lines(key);
        if (lines == null) {
            reply(exchange, 404, "{\"Message\":\"No resource was found that matches the request URI.\"}");
            return;
        }
        Map<String, String> query = query(exchange);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (BusLines.Line line : lines) {
            for (int index = 0; index < line.stops.size(); index++) {
                Map<String, Object> row = row(line, index);
                if (matches(row, query.get("$filter")) && !missing.contains(row.get("StopID"))) {
                    rows.add(row);
                }
            }
        }
        if (query.containsKey("$orderby")) {
            order(rows, query.get("$orderby"));
        }
        if (query.containsKey("$top")) {
            rows = rows.subList(0, Math.min(rows.size(), Integer.parseInt(query.get("$top"))));
        }
        if (query.containsKey("$select")) {
            List<String> fields = Arrays.asList(query.get("$select").split(","));
            for (Map<String, Object> row : rows) {
                row.keySet().retainAll(fields);
            }
        }
        reply(exchange, 200, gson.toJson(rows));
    }

    static Map<String, Object> row(BusLines.Line line, int index) {
        BusLines.Stop stop = line.stops.get(index);
        int eta = BusLines.eta(line, index);
        String plate = eta == BusLines.NOT_RUNNING ? null : BusLines.plate(line, index, eta);
        Map<String, Object> row = new LinkedHashMap<>();
        if (plate != null) {
            row.put("PlateNumb", plate);
        }
        row.put("RouteID", line.routeId);
        row.put("SubRouteID", line.subRouteId);
        row.put("StopID", stop.id);
        Map<String, Object> name = new LinkedHashMap<>();
        name.put("Zh_tw", stop.name);
        row.put("StopName", name);
        row.put("Direction", line.direction);
        row.put("StopSequence", stop.sequence);
        row.put("StopStatus", eta >= 0 ? RUNNING : eta == NOT_STARTED ? NOT_YET : eta == LAST_PASSED ? LAST_GONE : NOT_RUNNING);
        if (eta >= 0) {
            row.put("EstimateTime", eta);
        }
        return row;
    }

    /** filter: terms "Path eq 'text'" or "Path eq number" (Path like StopName/Zh_tw), joined by and, then by or. */
    static boolean matches(Map<String, Object> row, String filter) {
        if (filter == null || filter.trim().isEmpty()) {
            return true;
        }
        for (String any : filter.trim().split(" or ")) {
            boolean all = true;
            for (String term : any.trim().split(" and ")) {
                String[] f = term.trim().split(" eq ", 2);
                String value = f[1].trim();
                if (value.startsWith("'") && value.endsWith("'")) {
                    value = value.substring(1, value.length() - 1);
                }
                if (!value.equals(String.valueOf(value(row, f[0].trim())))) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private static Object value(Map<String, Object> row, String path) {
        Object value = row;
        for (String name : path.split("/")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(name) : null;
        }
        return value;
    }

    /** orderby: "Field [asc|desc]" on a numeric field; rows without it come first, as OData sorts nulls lowest. */
    private static void order(List<Map<String, Object>> rows, String orderby) {
        final String[] f = orderby.trim().split(" ");
        final int sign = f.length > 1 && f[1].equals("desc") ? -1 : 1;
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                Object x = value(a, f[0]), y = value(b, f[0]);
                int c = x == null ? (y == null ? 0 : -1) : y == null ? 1 : Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
                return sign * c;
            }
        });
    }
}
