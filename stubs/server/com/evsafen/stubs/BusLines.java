// Route directions of the app's PTX-style stop assets (<key>/BusStop<key>.json, StopOfRoute form) with their timing
// from stubs/server/data/bus-timing.txt, and the next bus at each stop by the clock. Shared by the stand-ins whose ids
// must agree with those assets: TaiwanBusStub (taiwanbus/4125284) and PtxStub (PTX).
package com.evsafen.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class BusLines {

    static final String DATA = "stubs/server/data/bus-timing.txt";

    /** Codes of eta besides seconds (Stub.NOT_STARTED and Stub.LAST_PASSED come from secondsToNextBus). */
    static final int NOT_RUNNING = -3;

    static class Stop {
        String id, name;
        double lat, lon;
        int sequence;
    }

    static class Timing {
        int first, last, headway, perStop;
        String[] plates;
        List<String> cities;
    }

    /** One direction of a route: a SubRouteID record of the asset. */
    static class Line {
        String key, routeId, subRouteId;
        int direction;
        List<Stop> stops = new ArrayList<>();
        Timing timing;
    }

    private static final Map<String, List<Line>> lines = new HashMap<>();
    private static Map<String, Timing> timings = null;

    /** The lines of an asset key in asset order; null when the key has no stop asset. */
    static synchronized List<Line> lines(String key) throws IOException {
        if (!lines.containsKey(key)) {
            List<Line> list = null;
            if (Files.exists(Paths.get(Stub.ASSETS, key, "BusStop" + key + ".json"))) {
                list = new ArrayList<>();
                for (JsonElement element : JsonParser.parseString(Stub.asset(key + "/BusStop" + key + ".json")).getAsJsonArray()) {
                    JsonObject record = element.getAsJsonObject();
                    Line line = new Line();
                    line.key = key;
                    line.routeId = record.get("RouteID").getAsString();
                    line.subRouteId = record.get("SubRouteID").getAsString();
                    line.direction = record.get("Direction").getAsInt();
                    line.timing = timings().get(key + "|" + line.routeId);
                    for (JsonElement stopElement : record.getAsJsonArray("Stops")) {
                        JsonObject stopJSON = stopElement.getAsJsonObject();
                        Stop stop = new Stop();
                        stop.id = stopJSON.get("StopID").getAsString();
                        stop.name = stopJSON.getAsJsonObject("StopName").get("Zh_tw").getAsString();
                        stop.sequence = stopJSON.get("StopSequence").getAsInt();
                        stop.lat = stopJSON.getAsJsonObject("StopPosition").get("PositionLat").getAsDouble();
                        stop.lon = stopJSON.getAsJsonObject("StopPosition").get("PositionLon").getAsDouble();
                        line.stops.add(stop);
                    }
                    list.add(line);
                }
            }
            lines.put(key, list);
        }
        return lines.get(key);
    }

    /** The line of a SubRouteID among the given keys, or null. */
    static Line line(String subRouteId, String ... keys) throws IOException {
        for (String key : keys) {
            List<Line> list = lines(key);
            if (list != null) {
                for (Line line : list) {
                    if (line.subRouteId.equals(subRouteId)) {
                        return line;
                    }
                }
            }
        }
        return null;
    }

    /** Seconds until the next bus reaches the index-th stop, or NOT_STARTED, LAST_PASSED, NOT_RUNNING (no timing). */
    static int eta(Line line, int index) {
        if (line.timing == null) {
            return NOT_RUNNING;
        }
        return Stub.secondsToNextBus(line.timing.first, line.timing.last, line.timing.headway, index * line.timing.perStop);
    }

    /** The plate of the bus coming up to the stop (due within the time between two stops), else null. */
    static String plate(Line line, int index, int eta) {
        if (eta < 0 || eta >= line.timing.perStop * 60) {
            return null;
        }
        Calendar now = Calendar.getInstance();
        int seconds = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) * 60 + now.get(Calendar.SECOND);
        double departure = (seconds + eta) / 60.0 - index * line.timing.perStop;
        int n = (int) Math.round((departure - line.timing.first) / line.timing.headway);
        String[] plates = line.timing.plates;
        return plates[Math.floorMod(n + line.direction * (plates.length / 2), plates.length)];
    }

    /** The timing of a route of another stand-in's own stop list (key|RouteID in bus-timing.txt), or null. */
    static Timing timing(String key, String routeId) throws IOException {
        return timings().get(key + "|" + routeId);
    }

    /** The clock time "HH:mm" the next bus reaches the index-th stop (eta seconds, or the first bus if NOT_STARTED). */
    static String clock(Line line, int index, int eta) {
        int minutes = firstAt(line, index);
        if (eta >= 0) {
            Calendar now = Calendar.getInstance();
            minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + (now.get(Calendar.SECOND) + eta) / 60;
        }
        return String.format("%02d:%02d", minutes / 60 % 24, minutes % 60);
    }

    /** Minutes since midnight of the day's first bus at the index-th stop. */
    static int firstAt(Line line, int index) {
        return line.timing.first + index * line.timing.perStop;
    }

    private static Map<String, Timing> timings() throws IOException {
        if (timings == null) {
            timings = new HashMap<>();
            for (String text : Files.readAllLines(Paths.get(DATA), StandardCharsets.UTF_8)) {
                String[] f = text.split("\\|");
                if (f[0].equals("route")) {
                    Timing timing = new Timing();
                    timing.first = minutes(f[3]);
                    timing.last = minutes(f[4]);
                    timing.headway = Integer.parseInt(f[5]);
                    timing.perStop = Integer.parseInt(f[6]);
                    timing.plates = f[7].split(",");
                    timing.cities = f.length > 8 ? Arrays.asList(f[8].split(",")) : new ArrayList<String>();
                    timings.put(f[1] + "|" + f[2], timing);
                }
            }
        }
        return timings;
    }

    private static int minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }
}
