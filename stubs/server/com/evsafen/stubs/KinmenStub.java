// Stand-in for Kinmen's bus server (the fixed IP 163.29.110.218, xmlbus3/getestimatetime.json, read by
// bus/data/Kinmen/*; the app takes the host from -Dkinmen.host, set to this server's IP): for each route id asked,
// every stop of both directions of the asset KinmenCounty/BusRouteKinmenCounty.json with its estimate from
// stubs/server/data/bus-timing.txt (key KinmenCounty) and the clock: minutes, -3 last bus gone, -1 no service, or an
// empty Value and the next bus's clock time. The stops whose ids are in missing are left out.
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
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class KinmenStub extends Stub {

    /** Stop ids left out of the answers while listed; tests add and remove them. */
    public static final Set<String> missing = ConcurrentHashMap.newKeySet();

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private List<BusLines.Line> lines = null;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/xmlbus3/getestimatetime.json")) {
            reply(exchange, 404, "Not Found");
            return;
        }
        // routeids: ids each followed by a comma, a route listed again when it passes a stop both ways
        Map<String, List<Map<String, Object>>> json = new LinkedHashMap<>();
        for (String routeId : String.valueOf(query(exchange).get("routeids")).split(",")) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (BusLines.Line line : lines()) {
                for (int index = 0; line.routeId.equals(routeId) && index < line.stops.size(); index++) {
                    if (!missing.contains(line.stops.get(index).id)) {
                        rows.add(row(line, index));
                    }
                }
            }
            if (!rows.isEmpty()) {
                json.put(routeId, rows);
            }
        }
        reply(exchange, 200, gson.toJson(json));
    }

    private static Map<String, Object> row(BusLines.Line line, int index) {
        BusLines.Stop stop = line.stops.get(index);
        int eta = BusLines.eta(line, index);
        String plate = eta == BusLines.NOT_RUNNING ? null : BusLines.plate(line, index, eta);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("GoBack", line.direction == 0 ? 1 : 2);
        row.put("SID", stop.id);
        row.put("StopName", stop.name);
        row.put("seqNo", stop.sequence);
        boolean far = eta == NOT_STARTED || eta >= 3600;
        row.put("Value", eta == BusLines.NOT_RUNNING ? "-1" : eta == LAST_PASSED ? "-3" : far ? "" : String.valueOf(eta / 60));
        row.put("comeTime", far ? BusLines.clock(line, index, eta) : "");
        row.put("comeCarid", plate == null ? "" : plate);
        return row;
    }

    /** Both directions of each route of the asset, as BusLines lines. */
    private synchronized List<BusLines.Line> lines() throws IOException {
        if (lines == null) {
            lines = new ArrayList<>();
            JsonObject asset = JsonParser.parseString(asset("KinmenCounty/BusRouteKinmenCounty.json")).getAsJsonObject();
            for (JsonElement element : asset.getAsJsonArray("new")) {
                JsonObject route = element.getAsJsonObject();
                String[] keys = {"goStops", "backStop"};
                for (int direction = 0; direction < 2; direction++) {
                    BusLines.Line line = new BusLines.Line();
                    line.key = "KinmenCounty";
                    line.routeId = route.get("routeId").getAsString();
                    line.direction = direction;
                    line.timing = BusLines.timing(line.key, line.routeId);
                    for (JsonElement stopElement : route.getAsJsonArray(keys[direction])) {
                        JsonObject stopJSON = stopElement.getAsJsonObject();
                        BusLines.Stop stop = new BusLines.Stop();
                        stop.id = stopJSON.get("stopId").getAsString();
                        stop.name = stopJSON.get("name").getAsString();
                        stop.lon = stopJSON.get("x").getAsDouble();
                        stop.lat = stopJSON.get("y").getAsDouble();
                        stop.sequence = line.stops.size() + 1;
                        line.stops.add(stop);
                    }
                    lines.add(line);
                }
            }
        }
        return lines;
    }
}
