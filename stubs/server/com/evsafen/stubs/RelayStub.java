// Stand-in for the app maker's PTX relays bus-relay.example and transit-relay.example (PTX_BUS_v1.php, used by
// bus/data/PTX/* for Taichung and LienchiangCounty): the PTX EstimatedTimeOfArrival rows of City/<city> (PtxStub.row
// over the asset <city>/BusStop<city>.json and stubs/server/data/bus-timing.txt) picked by query: a RouteID, "*@<stop
// name>", or "<RouteID>-<StopID>,...". A host put in down answers 503, so tests can run the app's backups; the stops
// whose ids are in missing are left out.
package com.evsafen.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RelayStub extends Stub {

    /** Hosts that fail (503) while listed; tests add and remove them. */
    public static final Set<String> down = ConcurrentHashMap.newKeySet();

    /** Stop ids left out of the answers while listed; tests add and remove them. */
    public static final Set<String> missing = ConcurrentHashMap.newKeySet();

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "").toLowerCase();
        if (down.contains(host)) {
            reply(exchange, 503, "Service Unavailable");
            return;
        }
        Map<String, String> query = query(exchange);
        List<BusLines.Line> lines = query.containsKey("city") ? BusLines.lines(query.get("city")) : null;
        if (!exchange.getRequestURI().getPath().equals("/PTX_BUS_v1.php") || lines == null) {
            reply(exchange, 404, "Not Found");
            return;
        }
        String text = String.valueOf(query.get("query"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (BusLines.Line line : lines) {
            for (int index = 0; index < line.stops.size(); index++) {
                BusLines.Stop stop = line.stops.get(index);
                boolean wanted;
                if (text.startsWith("*@")) {
                    wanted = stop.name.equals(text.substring(2));
                }
                else if (text.contains("-")) {
                    wanted = Arrays.asList(text.split(",")).contains(line.routeId + "-" + stop.id);
                }
                else {
                    wanted = line.routeId.equals(text);
                }
                if (wanted && !missing.contains(stop.id)) {
                    rows.add(PtxStub.row(line, index));
                }
            }
        }
        reply(exchange, 200, gson.toJson(rows));
    }
}
