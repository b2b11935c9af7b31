/*
 * Runs the Keelung bus DAOs against StubServer. It covers route search, route tables, routes
 * through a stop, near stops, favourites, the Keelung city DAO and the eta-code mapping. Two
 * static switches on KeelungStub shape the server's replies: noBuses makes it report no buses, and
 * down makes it fail so the DAOs answer from PTX. The @After method resets both switches. Before
 * each test, setUp builds a JieActivity and sets the current city for the generic DAOs. Results
 * are collected by Answers from BusJobs; a table from JieBusTableDAO is read from its second
 * answer, once the estimates are in.
 */
package com.evsafen.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.evsafen.bus.BusJobs.*;


import com.evsafen.bus.data.JieBusCityDAO;
import com.evsafen.bus.data.JieBusFavoriteDAO;
import com.evsafen.bus.data.JieBusPassDAO;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.data.JieBusStopDAO;
import com.evsafen.bus.data.JieBusTableDAO;
import com.evsafen.bus.data.Keelung.JieBusKeelungRouteDAO;
import com.evsafen.bus.data.Keelung.JieBusKeelungTableDAO;
import com.evsafen.bus.data.city.JieBusKeelungDAO;
import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.stubs.StubServer;
import com.evsafen.stubs.KeelungStub;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.vo.JieLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Keelung through the app's DAOs against the ebus.klcba.gov.tw stand-in, and its PTX backups (City/Keelung) when that
 * server fails; both answer from the Keelung assets and stubs/server/data/bus-timing.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class KeelungBusTest {

    /** Arrival texts of the Keelung server's eta codes. */
    private static final String SITE = "進站中|將到站|\\d+分|未發車";

    /**
     * The centre of the near searches: 基隆火車站 must come first, and every stop must be within 1.
     */
    private static final JieLocation KEELUNG_STATION = new JieLocation(25.1319, 121.7392);

    /**
     * Static and run once, so all tests share one server.
     */
    @BeforeClass
    public static void startStubs() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() {
        // The HTTP clients and the asset reader work through the current activity.
        JieActivity.currentActivity = Robolectric.buildActivity(JieActivity.class).setup().get();
        // The generic DAOs take no city, so this field decides which city's data and server they
        // use.
        JieBusCityDAO.currentCity = JieBusCityDAO.KEELUNG;
    }

    @After
    public void serverUp() {
        // Tests flip these static switches; resetting them after each test, even a failed one,
        // keeps later tests on a working server with buses.
        KeelungStub.down = false;
        KeelungStub.noBuses = false;
    }

    @Test
    public void searchRoutes() throws Exception {
        List<JieBusRoute> routes = routes();
        // names() gives route names in list order. Route 101 has id 1010, and its info links the
        // map with rid=1010.
        assertEquals(Arrays.asList("101", "103"), names(routes));
        assertEquals("1010", routes.get(0).id);
        assertEquals("基隆火車站-八斗子", routes.get(0).desc);
        assertTrue(routes.get(0).info.contains("map?rid=1010&sec=0"));
        Answers answers = new Answers();
        JieBusRouteDAO.queryRouteList("和平島", answers);
        // The 和平島 search matches route 103 alone.
        assertEquals(Arrays.asList("103"), names((List<JieBusRoute>) answers.await(1)));
    }

    @Test
    public void routeTable() throws Exception {
        Answers answers = new Answers();
        new JieBusTableDAO().getTable(route("101"), answers);
        // First the stops of the asset, then the server's estimates by stop position.
        JieBusTable table = (JieBusTable) answers.await(2);
        // The go list ends at 八斗子 and the back list starts there.
        assertEquals(Arrays.asList(4, 4), Arrays.asList(table.goStopList.size(), table.backStopList.size()));
        assertEquals("八斗子", table.goStopList.get(3).name);
        assertEquals("八斗子", table.backStopList.get(0).name);
        assertStatuses(SITE, table.goStopList);
        assertStatuses(SITE, table.backStopList);
        // Route 101 runs round the clock every 15 minutes, so a bus is always coming up to some stop.
        HashSet<String> plates = new HashSet<>();
        for (JieBusStop stop : table.goStopList) {
            plates.add(stop.plateNumber);
        }
        // Stops without a bus add "", so it is removed before checking that a real plate is left.
        plates.remove("");
        assertFalse(plates.isEmpty());
        // The cached table refreshed once the buses are gone shows none.
        KeelungStub.noBuses = true;
        answers = new Answers();
        // The same request again, now with noBuses set. The second answer must hold only empty
        // plates, so no go stop shows a bus.
        new JieBusTableDAO().getTable(route("101"), answers);
        assertEquals(new HashSet<>(Arrays.asList("")), plates((JieBusTable) answers.await(2)));
    }

    @Test
    public void routesPassingStop() throws Exception {
        // The route list is loaded first; the stop asked about carries only a name.
        routes();
        JieBusStop stop = new JieBusStop();
        stop.name = "基隆火車站";
        Answers answers = new Answers();
        JieBusPassDAO.getPassList(stop, answers);
        HashSet<String> seen = new HashSet<>();
        for (JieBusPass pass : (List<JieBusPass>) answers.await(1)) {
            seen.add(pass.route.name + "/" + pass.stopDirection);
            assertTrue(pass.stopStatus, pass.stopStatus.matches(SITE));
        }
        // Both directions of routes 101 and 103 pass 基隆火車站.
        assertEquals(new HashSet<>(Arrays.asList("101/0", "101/1", "103/0", "103/1")), seen);
    }

    @Test
    public void nearStops() throws Exception {
        Answers answers = new Answers();
        JieBusStopDAO.getNearStopList(KEELUNG_STATION, answers);
        List<JieBusStop> stops = (List<JieBusStop>) answers.await(1);
        assertEquals("基隆火車站", stops.get(0).name);
        for (JieBusStop stop : stops) {
            // Every stop returned must lie within a distance of 1.
            assertTrue(stop.name + " " + stop.distance, stop.distance <= 1);
        }
    }

    @Test
    public void favourites() throws Exception {
        Answers tableAnswers = new Answers();
        new JieBusTableDAO().getTable(route("103"), tableAnswers);
        JieBusTable table = (JieBusTable) tableAnswers.await(1);
        // The list is mutable and holds go stop 2 of route 103. The answer itself is not read: the
        // assertions look at the favourite object passed in.
        ArrayList<JieBusFavorite> favorites = new ArrayList<>(Arrays.asList(new JieBusFavorite(table.route, table.goStopList.get(2))));
        Answers answers = new Answers();
        JieBusFavoriteDAO.getFavoriteStatus(favorites, answers);
        answers.await(1);
        assertEquals("和平島", favorites.get(0).stopName);
        assertTrue(favorites.get(0).stopStatus, favorites.get(0).stopStatus.matches(SITE));
    }

    /** The city DAO of Keelung (reading the same assets and server). */
    @Test
    public void cityDao() throws Exception {
        Answers routeAnswers = new Answers();
        // Uses the city DAO's own route list; its first route is the one used in the table checks
        // below.
        JieBusKeelungDAO.getRouteList(routeAnswers);
        JieBusRoute route = ((List<JieBusRoute>) routeAnswers.await(1)).get(0);
        alsoWithDecimalComma(() -> {
            Answers answers = new Answers();
            JieBusKeelungDAO.getNearStopList(KEELUNG_STATION, answers);
            assertEquals("基隆火車站", ((List<JieBusStop>) answers.await(1)).get(0).name);
        });
        // Route 101 always has a bus coming up to some stop; once the buses are gone, no stop shows one.
        Answers answers = new Answers();
        new JieBusKeelungDAO().getTable(route, answers);
        JieBusTable table = (JieBusTable) answers.await(1);
        // More than one distinct plate means at least one stop shows a real plate besides any
        // empty one.
        assertTrue(plates(table).size() > 1);
        KeelungStub.noBuses = true;
        answers = new Answers();
        new JieBusKeelungDAO().getTable(route, answers);
        answers.await(1);
        // The check reads the table from the first call. It holds only if the refresh updated that
        // same object's stops.
        assertEquals(new HashSet<>(Arrays.asList("")), plates(table));
    }

    /**
     * The set of go-stop plates, with "" standing for stops that show no bus.
     */
    private static HashSet<String> plates(JieBusTable table) {
        HashSet<String> plates = new HashSet<>();
        for (JieBusStop stop : table.goStopList) {
            plates.add(stop.plateNumber);
        }
        return plates;
    }

    @Test
    public void etaCodesToStatus() {
        // Code 1 is 進站中, 2 and 3 are 將到站, 7 shows as 7分, and 255 is 未發車.
        assertEquals("進站中", JieBusKeelungTableDAO.getStatus(1));
        assertEquals("將到站", JieBusKeelungTableDAO.getStatus(2));
        assertEquals("將到站", JieBusKeelungTableDAO.getStatus(3));
        assertEquals("7分", JieBusKeelungTableDAO.getStatus(7));
        assertEquals("未發車", JieBusKeelungTableDAO.getStatus(255));
    }

    @Test
    public void serverDownUsesPtxBackups() throws Exception {
        KeelungStub.down = true;
        // Routes: the bundled PTX list, with the same ids.
        Answers routeAnswers = new Answers();
        // Even with the server down, the route list keeps the same ids: 103 is still 1030.
        JieBusKeelungRouteDAO.getRouteList(routeAnswers);
        List<JieBusRoute> routes = (List<JieBusRoute>) routeAnswers.await(1);
        assertEquals(Arrays.asList("101", "103"), names(routes));
        assertEquals("1030", routes.get(1).id);

        // Table: the stops of the asset, then PTX estimates.
        Answers tableAnswers = new Answers();
        new JieBusTableDAO().getTable(route("101"), tableAnswers);
        JieBusTable table = (JieBusTable) tableAnswers.await(2);
        // PTX is the arrival-text pattern from BusJobs.
        assertStatuses(PTX, table.goStopList);
        assertStatuses(PTX, table.backStopList);

        // The routes through a stop and favourites from PTX.
        JieBusStop stop = new JieBusStop();
        stop.name = "基隆火車站";
        Answers passAnswers = new Answers();
        JieBusPassDAO.getPassList(stop, passAnswers);
        List<JieBusPass> passes = (List<JieBusPass>) passAnswers.await(1);
        // Two routes in two directions each give four passes.
        assertEquals(4, passes.size());
        for (JieBusPass pass : passes) {
            assertTrue(pass.stopStatus, pass.stopStatus.matches(PTX));
        }
        ArrayList<JieBusFavorite> favorites = new ArrayList<>(Arrays.asList(new JieBusFavorite(table.route, table.backStopList.get(1))));
        Answers favouriteAnswers = new Answers();
        JieBusFavoriteDAO.getFavoriteStatus(favorites, favouriteAnswers);
        favouriteAnswers.await(1);
        // Back stop 1 of route 101 is 碧砂漁港.
        assertEquals("碧砂漁港", favorites.get(0).stopName);
        assertTrue(favorites.get(0).stopStatus, favorites.get(0).stopStatus.matches(PTX));
    }
}
