package com.evsafen.bus;

import static org.junit.Assert.assertTrue;

import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;

import java.util.ArrayList;
import java.util.List;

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
}
