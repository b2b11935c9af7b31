package com.evsafen.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

/** Route lookups and checks the DAO tests of the cities share; the current city is set by the test. */
class BusJobs {

    /** Arrival texts the app makes of PTX EstimateTime / StopStatus codes (PTX backups and relays). */
    static final String PTX = "進站中|將進站|\\d+分|\\d+時\\d\\d分|未發車|交管不停|末班已過|未營運";

    static List<JieBusRoute> routes() throws Exception {
        Answers answers = new Answers();
        JieBusRouteDAO.getRouteList(answers);
        return (List<JieBusRoute>) answers.await(1);
    }

    static JieBusRoute route(String name) throws Exception {
        for (JieBusRoute route : routes()) {
            if (route.name.equals(name)) {
                return route;
            }
        }
        throw new AssertionError("no route " + name);
    }

    static List<String> names(List<JieBusRoute> routes) {
        List<String> names = new ArrayList<>();
        for (JieBusRoute route : routes) {
            names.add(route.name);
        }
        return names;
    }

    static void assertStatuses(String vocabulary, List<JieBusStop> stops) {
        for (JieBusStop stop : stops) {
            assertTrue(stop.name + " " + stop.status, stop.status.matches(vocabulary));
        }
    }

    /**
     * Asks for a route's table, then (the cached table) again once the stand-in's feed leaves out one of its stops (put
     * in missing): the stop keeps no earlier estimate or bus.
     */
    static void assertStopLeavingFeed(Callable<JieBusTable> table, Set<String> missing) throws Exception {
        JieBusStop stop = table.call().goStopList.get(1);
        missing.add(stop.id);
        table.call();
        assertEquals(Arrays.asList("未發車", ""), Arrays.asList(stop.status, stop.plateNumber));
    }

    interface Job {
        void run() throws Exception;
    }

    /** Runs the job in the default locale, then again in one that writes decimals with a comma (German). */
    static void alsoWithDecimalComma(Job job) throws Exception {
        Locale locale = Locale.getDefault();
        try {
            job.run();
            Locale.setDefault(Locale.GERMANY);
            job.run();
        } finally {
            Locale.setDefault(locale);
        }
    }
}
