// Stand-in for citybus.taichung.gov.tw (臺中市公車 ExpoAPI, the backup of bus/data/Taichung/*): a route's estimates
// (EstimateTime.aspx), the routes through a stop by name (CrossRoutes.ashx, the name sent as decimal UTF-8 bytes) and a
// favourite stop (FavoriteStop.aspx), computed from the asset Taichung/BusStopTaichung.json (the PTX ids the app
// holds), stubs/server/data/bus-timing.txt and the clock. Minutes, or "null" and the clock time in the second field.
package com.evsafen.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TaichungCityBusStub extends Stub {

    private static final String API = "/itravel/itravelapi/expoapi/";

    /** The stop name CrossRoutes was last asked for, as read from its bytes. */
    public static volatile String askedStopName;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // The site's paths are not case sensitive, and the app spells them three ways.
        String path = exchange.getRequestURI().getPath().toLowerCase();
        Map<String, String> query = query(exchange);
        List<Map<String, Object>> items = new ArrayList<>();
        if (path.equals(API + "crossroutes.ashx")) {
            askedStopName = name(query.get("StopName"));
        }
        for (BusLines.Line line : BusLines.lines("Taichung")) {
            for (int index = 0; index < line.stops.size(); index++) {
                BusLines.Stop stop = line.stops.get(index);
                int eta = BusLines.eta(line, index);
                String[] times = times(line, index, eta);
                Map<String, Object> item = new LinkedHashMap<>();
                if (path.equals(API + "estimatetime.aspx") && line.routeId.equals(query.get("RouteID"))) {
                    item.put("GoBack", line.direction + 1);
                    item.put("StopID", stop.id);
                    item.put("ComeTime", times[0]);
                    item.put("ComeTime2", times[1]);
                    String plate = eta == BusLines.NOT_RUNNING ? null : BusLines.plate(line, index, eta);
                    item.put("CarID", plate == null ? "" : plate);
                }
                else if (path.equals(API + "crossroutes.ashx") && stop.name.equals(name(query.get("StopName")))) {
                    item.put("RouteID", line.routeId);
                    item.put("GoBack", line.direction + 1);
                    item.put("Time1", times[0]);
                    item.put("Time2", times[1]);
                }
                else if (path.equals(API + "favoritestop.aspx") && line.routeId.equals(query.get("RouteID"))
                        && stop.id.equals(query.get("StopID")) && String.valueOf(line.direction + 1).equals(query.get("GoBack"))) {
                    item.put("GoBack", line.direction + 1);
                    item.put("StopID", stop.id);
                    item.put("ArrivalTime", times[0]);
                    item.put("ArrivalTime2", times[1]);
                }
                if (!item.isEmpty()) {
                    items.add(item);
                }
            }
        }
        reply(exchange, 200, gson.toJson(items));
    }

    /** The API's two time fields: minutes to the bus (-3 last bus gone, -1 no service), or "null" and "HH:mm". */
    private static String[] times(BusLines.Line line, int index, int eta) {
        if (eta == BusLines.NOT_RUNNING) {
            return new String[] {"-1", ""};
        }
        if (eta == LAST_PASSED) {
            return new String[] {"-3", ""};
        }
        if (eta == NOT_STARTED || eta >= 3600) {
            return new String[] {"null", BusLines.clock(line, index, eta)};
        }
        return new String[] {String.valueOf(eta / 60), ""};
    }

    /** "228,184,173," -> the text of those UTF-8 bytes. */
    private static String name(String bytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String b : String.valueOf(bytes).split(",")) {
            if (!b.isEmpty()) {
                out.write(Integer.parseInt(b.trim()));
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
