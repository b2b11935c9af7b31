// Stand-in for ibus.tbkc.gov.tw (高雄市公車 NewAPI, read by bus/data/Kaohsiung/*): the routes (RealRoute), stop groups
// near a position (NearByGroup_N, a group being the stops of one name, its id "0" + its first stop's id), a route's
// stops with estimates and plates (GetEstimateTime_V2), the routes through a stop (CrossRoute) or a group
// (NearByGroupDetail), and each device's favourites, kept here (UpdateMyFavoritesInfo, GetMyFavoritesInfo); computed
// from stubs/server/data/kaohsiung.txt, bus-timing.txt (key Kaohsiung) and the clock.
package com.evsafen.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KaohsiungStub extends Stub {

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, String[]> routes = new LinkedHashMap<>();
    private final List<BusLines.Line> lines = new ArrayList<>();
    /** Favourites of each DeviceID: "RouteID|StopID|GoBack". */
    private final Map<String, Set<String>> favourites = new LinkedHashMap<>();

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        // The stub reads kaohsiung.txt on the first request and keeps it. Every estimate below is
        // then worked out again per request from the timetable and the clock, not from where buses
        // actually are, so two requests a second apart can differ only by the clock.
        load();
        String path = exchange.getRequestURI().getPath().toLowerCase();
        Map<String, String> query = query(exchange);
        List<Object> items = new ArrayList<>();
        if (path.equals("/bus/newapi/realroute.ashx")) {
            for (String[] route : routes.values()) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("ID", route[1]);
                item.put("nameZh", route[2]);
                item.put("departureZh", route[3]);
                item.put("destinationZh", route[4]);
                item.put("ddesc", route[5]);
                item.put("TimeTableUrl", "https://ibus.tbkc.gov.tw/bus/TimeTable.aspx?RouteID=" + route[1]);
                items.add(item);
            }
        }
        else if (path.equals("/bus/newapi/nearbygroup_n.ashx")) {
            double lat = Double.parseDouble(query.get("lat")), lon = Double.parseDouble(query.get("lon"));
            for (BusLines.Stop stop : groups().values()) {
                if (meters(lat, lon, stop.lat, stop.lon) <= Double.parseDouble(query.get("range"))) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("Id", "0" + stop.id);
                    item.put("Name", stop.name);
                    item.put("Lat", stop.lat);
                    item.put("Lon", stop.lon);
                    items.add(item);
                }
            }
        }
        else if (path.equals("/bus/newapi/getestimatetime_v2.ashx")) {
            for (BusLines.Line line : lines) {
                if (line.routeId.equals(query.get("routeid"))) {
                    List<Map<String, Object>> cometimes = new ArrayList<>();
                    for (int index = 0; index < line.stops.size(); index++) {
                        BusLines.Stop stop = line.stops.get(index);
                        int eta = BusLines.eta(line, index);
                        // Plates come from the route's fixed plate list, picked by how many
                        // departures have passed. One is given only to a bus due within one stop's
                        // travel time, so a plate names no real vehicle.
                        String plate = eta == BusLines.NOT_RUNNING ? null : BusLines.plate(line, index, eta);
                        Map<String, Object> cometime = new LinkedHashMap<>();
                        cometime.put("stopid", stop.id);
                        cometime.put("stopname", stop.name);
                        cometime.put("Lat", stop.lat);
                        cometime.put("Lon", stop.lon);
                        cometime.put("cometime", time(line, index, true));
                        cometime.put("carid", plate == null ? "" : plate);
                        cometimes.add(cometime);
                    }
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("goback", line.direction + 1);
                    item.put("cometime", cometimes);
                    items.add(item);
                }
            }
        }
        else if (path.equals("/bus/newapi/crossroute.ashx") || path.equals("/bus/newapi/nearbygroupdetail.ashx")) {
            // CrossRoute: one entry a stop of the stop's name, its route under "Info", the time as text;
            // NearByGroupDetail: the group's routes flat, with other key casing and the time in minutes where it can.
            boolean group = path.endsWith("nearbygroupdetail.ashx");
            String id = group ? query.get("id").substring(1) : query.get("stopid");
            String name = null;
            for (BusLines.Line line : lines) {
                for (BusLines.Stop stop : line.stops) {
                    name = stop.id.equals(id) ? stop.name : name;
                }
            }
            for (BusLines.Line line : lines) {
                for (int index = 0; index < line.stops.size(); index++) {
                    BusLines.Stop stop = line.stops.get(index);
                    if (stop.name.equals(name)) {
                        String[] route = routes.get(line.routeId);
                        Map<String, Object> info = new LinkedHashMap<>();
                        info.put(group ? "PathId" : "Pathid", line.routeId);
                        info.put("PathName", route[2]);
                        info.put("Desc", route[5]);
                        info.put("Dept", route[3]);
                        info.put("Dest", route[4]);
                        info.put(group ? "GoBack" : "Goback", line.direction + 1);
                        info.put("Time", time(line, index, group));
                        if (group) {
                            items.add(info);
                        }
                        else {
                            Map<String, Object> item = new LinkedHashMap<>();
                            item.put("StopID", stop.id);
                            item.put("Info", Collections.singletonList(info));
                            items.add(item);
                        }
                    }
                }
            }
        }
        else if (path.equals("/bus/newapi/updatemyfavoritesinfo.ashx")) {
            String device = query.get("DeviceID");
            if (!favourites.containsKey(device)) {
                favourites.put(device, new LinkedHashSet<String>());
            }
            String favourite = query.get("RouteID") + "|" + query.get("StopID") + "|" + query.get("GoBack");
            // Favourites are held only in this handler's memory and are gone once the stub server
            // stops. Type 0 adds and any other Type removes; adding one already present or
            // removing one that is absent answers NoChange.
            boolean changed = query.get("Type").equals("0") ? favourites.get(device).add(favourite) : favourites.get(device).remove(favourite);
            reply(exchange, 200, "{\"result\":\"" + (changed ? "OK" : "NoChange") + "\"}");
            return;
        }
        else if (path.equals("/bus/newapi/getmyfavoritesinfo.ashx")) {
            Set<String> mine = favourites.get(query.get("DeviceID"));
            for (String favourite : mine == null ? new LinkedHashSet<String>() : mine) {
                String[] f = favourite.split("\\|");
                for (BusLines.Line line : lines) {
                    for (int index = 0; index < line.stops.size(); index++) {
                        if (line.routeId.equals(f[0]) && line.stops.get(index).id.equals(f[1]) && String.valueOf(line.direction + 1).equals(f[2])) {
                            Map<String, Object> item = new LinkedHashMap<>();
                            item.put("RouteID", line.routeId);
                            item.put("GoBack", line.direction + 1);
                            item.put("StopID", line.stops.get(index).id);
                            item.put("time", time(line, index, true));
                            items.add(item);
                        }
                    }
                }
            }
        }
        else {
            reply(exchange, 404, "Not Found");
            return;
        }
        reply(exchange, 200, gson.toJson(items));
    }

    /**
     * The server's time at a stop: 進站中, 將進站, minutes ("7" where minutes are numeric, from 3 on; else "7分"), the
     * clock time an hour or more ahead or before the first bus, 末班駛離, 未營運.
     */
    private static String time(BusLines.Line line, int index, boolean numeric) {
        int eta = BusLines.eta(line, index);
        if (eta == BusLines.NOT_RUNNING) {
            return "未營運";
        }
        if (eta == LAST_PASSED) {
            return "末班駛離";
        }
        if (eta == NOT_STARTED || eta >= 3600) {
            return BusLines.clock(line, index, eta);
        }
        int minutes = eta / 60;
        return minutes < 1 ? "進站中" : minutes < 3 ? "將進站" : numeric ? String.valueOf(minutes) : minutes + "分";
    }

    /** The first stop of each name, in data order. */
    private Map<String, BusLines.Stop> groups() {
        Map<String, BusLines.Stop> groups = new LinkedHashMap<>();
        for (BusLines.Line line : lines) {
            for (BusLines.Stop stop : line.stops) {
                if (!groups.containsKey(stop.name)) {
                    groups.put(stop.name, stop);
                }
            }
        }
        return groups;
    }

    private static double meters(double lat1, double lon1, double lat2, double lon2) {
        double x = Math.toRadians(lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        double y = Math.toRadians(lat2 - lat1);
        return Math.sqrt(x * x + y * y) * 6371000;
    }

    private void load() throws IOException {
        if (!routes.isEmpty()) {
            return;
        }
        Map<String, BusLines.Line> byKey = new LinkedHashMap<>();
        for (String text : data("kaohsiung.txt")) {
            String[] f = text.split("\\|");
            if (f[0].equals("route")) {
                routes.put(f[1], f);
            }
            else if (f[0].equals("stop")) {
                if (!byKey.containsKey(f[1] + "|" + f[2])) {
                    BusLines.Line line = new BusLines.Line();
                    line.key = "Kaohsiung";
                    line.routeId = f[1];
                    line.direction = Integer.parseInt(f[2]) - 1;
                    line.timing = BusLines.timing(line.key, line.routeId);
                    byKey.put(f[1] + "|" + f[2], line);
                }
                BusLines.Line line = byKey.get(f[1] + "|" + f[2]);
                BusLines.Stop stop = new BusLines.Stop();
                stop.id = f[3];
                stop.name = f[4];
                stop.lat = Double.parseDouble(f[5]);
                stop.lon = Double.parseDouble(f[6]);
                stop.sequence = line.stops.size() + 1;
                line.stops.add(stop);
            }
        }
        lines.addAll(byKey.values());
    }
}
