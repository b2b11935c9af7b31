// Stand-in for ebus.klcba.gov.tw/Gio.ebus.web/App (基隆市公車動態, read by bus/data/Keelung/*): the route list
// (BusRoutes), a route's estimates and buses by stop position in each direction (RouteInfo) and the routes through a
// stop name (GetStopsByName), answered from the app's assets Keelung/BusRouteKeelung.json and
// Keelung/BusStopKeelung.json (route id = RouteID, idx = position in the asset's stop list; see BusLines),
// stubs/server/data/bus-timing.txt and the clock. While down is set it answers 503, so tests can run the PTX backups;
// while noBuses is set RouteInfo lists no buses.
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

public class KeelungStub extends Stub {

    static final String KEY = "Keelung";
    static final String APP = "/Gio.ebus.web/App/";

    /** eta code of a stop with no bus coming. */
    static final int NO_BUS = 255;

    /** Answers 503 while set. */
    public static volatile boolean down = false;

    /** RouteInfo lists no buses while set. */
    public static volatile boolean noBuses = false;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (down) {
            reply(exchange, 503, "Service Unavailable");
            return;
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange);
        Object data;
        if (path.equals(APP + "BusRoutes")) {
            List<Object> routes = new ArrayList<>();
            for (JsonElement element : JsonParser.parseString(asset(KEY + "/BusRoute" + KEY + ".json")).getAsJsonArray()) {
                JsonObject json = element.getAsJsonObject();
                Map<String, Object> route = new LinkedHashMap<>();
                route.put("id", json.get("RouteID").getAsString());
                route.put("nz", json.getAsJsonObject("RouteName").get("Zh_tw").getAsString());
                route.put("fz", json.get("DepartureStopNameZh").getAsString());
                route.put("tz", json.get("DestinationStopNameZh").getAsString());
                routes.add(route);
            }
            data = routes;
        }
        else if (path.equals(APP + "RouteInfo")) {
            // G = go (Direction 0), B = back; a bus heading for stop idx+1 is on idx
            Map<String, Object> info = new LinkedHashMap<>();
            for (BusLines.Line line : BusLines.lines(KEY)) {
                if (line.routeId.equals(query.get("routeId"))) {
                    List<Object> etas = new ArrayList<>();
                    List<Object> busOns = new ArrayList<>();
                    for (int index = 0; index < line.stops.size(); index++) {
                        int eta = BusLines.eta(line, index);
                        Map<String, Object> item = new LinkedHashMap<>();
                        item.put("idx", index);
                        item.put("eta", code(eta));
                        etas.add(item);
                        String plate = eta < 0 ? null : BusLines.plate(line, index, eta);
                        if (plate != null && index > 0 && !noBuses) {
                            Map<String, Object> bus = new LinkedHashMap<>();
                            bus.put("idx", index - 1);
                            bus.put("bn", plate);
                            busOns.add(bus);
                        }
                    }
                    String prefix = line.direction == 0 ? "G" : "B";
                    info.put(prefix + "Etas", etas);
                    info.put(prefix + "BusOns", busOns);
                }
            }
            data = info;
        }
        else if (path.equals(APP + "GetStopsByName")) {
            // Every route direction stopping at a stop of that name
            List<Object> stops = new ArrayList<>();
            for (BusLines.Line line : BusLines.lines(KEY)) {
                for (int index = 0; index < line.stops.size(); index++) {
                    BusLines.Stop stop = line.stops.get(index);
                    if (stop.name.equals(query.get("stopName"))) {
                        Map<String, Object> item = new LinkedHashMap<>();
                        item.put("rid", line.routeId);
                        item.put("dir", line.direction);
                        item.put("eta", code(BusLines.eta(line, index)));
                        item.put("sid", stop.id);
                        stops.add(item);
                    }
                }
            }
            data = stops;
        }
        else {
            reply(exchange, 404, "Not Found");
            return;
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("Data", data);
        reply(exchange, 200, gson.toJson(json));
    }

    /** The site's eta: minutes to the coming bus, 1 when it is arriving (under a minute); 255 with none coming. */
    private static int code(int eta) {
        return eta < 0 ? NO_BUS : Math.max(1, (eta + 59) / 60);
    }
}
