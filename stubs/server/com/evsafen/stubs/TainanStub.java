// Stand-in for 2384.tainan.gov.tw/NewTNBusAPI_V2/API (臺南市公車動態, read by bus/data/Tainan/*): the route list
// (PathListV2), a route's stops of both directions with arrival codes and plates (GoAndBackWithTimeV2) and the
// routes through a stop name (CrossRoutesV2), answered from the app's assets Tainan/BusRouteTainan.json and
// Tainan/BusStopTainan.json (path id = RouteID, LocationId = StopID; see BusLines), stubs/server/data/bus-timing.txt
// and the clock. While down is set it answers 503, so tests can run the app's PTX backups; while truncated is set, half
// its JSON.
package com.evsafen.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TainanStub extends Stub {

    static final String KEY = "Tainan";
    static final String API = "/NewTNBusAPI_V2/API/";

    /** Answers 503 while set. */
    public static volatile boolean down = false;

    /** Answers only the first half of its JSON while set. */
    public static volatile boolean truncated = false;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (down) {
            reply(exchange, 503, "Service Unavailable");
            return;
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange);
        List<Object> items = new ArrayList<>();
        if (path.equals(API + "PathListV2.ashx")) {
            for (JsonElement element : JsonParser.parseString(asset(KEY + "/BusRoute" + KEY + ".json")).getAsJsonArray()) {
                JsonObject json = element.getAsJsonObject();
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", json.get("RouteID").getAsString());
                item.put("name", json.getAsJsonObject("RouteName").get("Zh_tw").getAsString());
                item.put("Dept", json.get("DepartureStopNameZh").getAsString());
                item.put("Dest", json.get("DestinationStopNameZh").getAsString());
                items.add(item);
            }
        }
        else if (path.equals(API + "GoAndBackWithTimeV2.ashx")) {
            // Both directions' stops in order, GoBack 0 go / 1 back
            for (BusLines.Line line : BusLines.lines(KEY)) {
                if (line.routeId.equals(query.get("id"))) {
                    for (int index = 0; index < line.stops.size(); index++) {
                        BusLines.Stop stop = line.stops.get(index);
                        int eta = BusLines.eta(line, index);
                        String plate = eta < 0 ? null : BusLines.plate(line, index, eta);
                        Map<String, Object> item = new LinkedHashMap<>();
                        item.put("GoBack", line.direction);
                        item.put("LocationId", stop.id);
                        item.put("StopName", stop.name);
                        item.put("Lat", stop.lat);
                        item.put("Lon", stop.lon);
                        item.put("TimeId", timeId(line, index, eta));
                        item.put("CarId", plate == null ? "" : plate);
                        items.add(item);
                    }
                }
            }
        }
        else if (path.equals(API + "CrossRoutesV2.ashx")) {
            // One group a route, holding its directions that stop at the name
            Map<String, List<Object>> groups = new LinkedHashMap<>();
            for (BusLines.Line line : BusLines.lines(KEY)) {
                for (int index = 0; index < line.stops.size(); index++) {
                    if (line.stops.get(index).name.equals(query.get("stopnamecht"))) {
                        Map<String, Object> info = new LinkedHashMap<>();
                        info.put("RouteID", line.routeId);
                        info.put("GoBack", line.direction);
                        info.put("TimeId", timeId(line, index, BusLines.eta(line, index)));
                        info.put("StopName", line.stops.get(index).name);
                        if (!groups.containsKey(line.routeId)) {
                            groups.put(line.routeId, new ArrayList<>());
                        }
                        groups.get(line.routeId).add(info);
                    }
                }
            }
            for (List<Object> infos : groups.values()) {
                Map<String, Object> group = new LinkedHashMap<>();
                group.put("info", infos);
                items.add(group);
            }
        }
        else {
            reply(exchange, 404, "Not Found");
            return;
        }
        String json = gson.toJson(items);
        reply(exchange, 200, truncated ? json.substring(0, json.length() / 2) : json);
    }

    /**
     * The site's TimeId: minutes to the coming bus (0 arriving); a clock time "HH:mm" for the day's first bus or a
     * bus an hour or more away; -3 after the last bus; -4 on a day without service.
     */
    private static String timeId(BusLines.Line line, int index, int eta) {
        if (eta == BusLines.NOT_RUNNING) {
            return "-4";
        }
        if (eta == LAST_PASSED) {
            return "-3";
        }
        return eta == NOT_STARTED || eta >= 3600 ? BusLines.clock(line, index, eta) : String.valueOf(eta / 60);
    }
}
