/*
 * Drives the Taipei bus DAOs end to end under Robolectric: each test calls a DAO with an Answers
 * collector, waits for a counted number of answers, and checks the routes, stop tables, passing
 * routes, nearby stops and favourite statuses that come back. State is shared through statics: the
 * current activity, the current city and the stub's down flag are set before every test, and the
 * stub server starts once for the class. Several tests depend on the order of their own calls,
 * because a route query can be answered from the previous server answer and later calls rely on an
 * earlier successful query. STATUS is the pattern each returned status text must match.
 */
package com.evsafen.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.evsafen.bus.data.JieBusCityDAO;
import com.evsafen.bus.data.JieBusFavoriteDAO;
import com.evsafen.bus.data.JieBusPassDAO;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.data.JieBusStopDAO;
import com.evsafen.bus.data.JieBusTableDAO;
import com.evsafen.bus.data.Taipei.JieBusTaipeiTableDAO;
import com.evsafen.bus.data.city.JieBusTaipeiDAO;
import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.stubs.StubServer;
import com.evsafen.stubs.TaipeiStub;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.vo.JieLocation;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Taipei bus data through the app's DAOs against the ebus.gov.taipei stand-in (stubs/server/data/taipei.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class TaipeiBusTest {

    /** Every status text a Taipei ETA can give. */
    private static final String STATUS = "進站中|將進站|\\d+分|尚未發車|末班已過|交管不停|未營運|未發車";

    /**
     * Starts the stub server once for the whole class; every test below talks to it.
     */
    @BeforeClass
    public static void startStubs() throws Exception {
        StubServer.start();
    }

    /**
     * Runs before each test, so static state left by an earlier test, including a down server
     * after a failed assertion, is cleared first.
     */
    @Before
    public void setUp() {
        // The HTTP client checks the network through the current activity.
        JieActivity.currentActivity = Robolectric.buildActivity(JieActivity.class).setup().get();
        // The generic DAOs below take no city argument, so this static selects Taipei for them.
        JieBusCityDAO.currentCity = JieBusCityDAO.TAIPEI;
        TaipeiStub.down = false;
    }

    /**
     * Keeps the routes' order, so assertEquals on the result checks both the names and the order
     * the DAO returned.
     */
    private static ArrayList<String> names(List<JieBusRoute> routes) {
        ArrayList<String> names = new ArrayList<>();
        for (JieBusRoute route : routes) {
            names.add(route.name);
        }
        return names;
    }

    /**
     * Builds a new route on each call, so a test that edits it, as cityDao does with the id,
     * leaves the other tests' copies untouched.
     */
    private static JieBusRoute route307() {
        JieBusRoute route = new JieBusRoute();
        route.city = "Taipei";
        route.id = "0100030700";
        route.name = "307";
        return route;
    }

    @Test
    public void searchRoutes() throws Exception {
        // Taipei keeps no route list; search asks the server.
        Answers list = new Answers();
        JieBusRouteDAO.getRouteList(list);
        // An empty list here means nothing is kept locally, so every search must go to the server.
        assertTrue(((List<?>) list.await(1)).isEmpty());

        Answers three = new Answers();
        // Both answers contain "3", and the server's order is kept: 307 first, then 紅30.
        JieBusRouteDAO.queryRouteList("3", three);
        List<JieBusRoute> routes = (List<JieBusRoute>) three.await(1);
        assertEquals(Arrays.asList("307", "紅30"), names(routes));
        assertEquals("0100030700", routes.get(0).id);
        assertEquals("莒光新城-撫遠街", routes.get(0).desc);

        // A numeric tail is filtered from the last server answer.
        Answers exact = new Answers();
        // "307" extends the previous query "3", so this answer comes from filtering that earlier
        // list rather than from a new request.
        JieBusRouteDAO.queryRouteList("307", exact);
        assertEquals(Arrays.asList("307"), names((List<JieBusRoute>) exact.await(1)));

        Answers none = new Answers();
        // No route in the last answer contains 藍, and the result is an empty list, not a failure.
        JieBusRouteDAO.queryRouteList("藍", none);
        assertTrue(((List<?>) none.await(1)).isEmpty());

        // After an unrelated server answer, a numeric tail asks the server again.
        Answers red = new Answers();
        // 紅 does not extend "3", so this query replaces the remembered answer with one that holds
        // only 紅30.
        JieBusRouteDAO.queryRouteList("紅", red);
        assertEquals(Arrays.asList("紅30"), names((List<JieBusRoute>) red.await(1)));
        Answers after = new Answers();
        // The remembered answer no longer contains 307, so the DAO must ask the server again; a
        // filter alone would return nothing.
        JieBusRouteDAO.queryRouteList("307", after);
        assertEquals(Arrays.asList("307"), names((List<JieBusRoute>) after.await(1)));
    }

    @Test
    public void routeTable() throws Exception {
        Answers answers = new Answers();
        // getTable is an instance method, unlike the static route, pass and stop calls.
        new JieBusTableDAO().getTable(route307(), answers);
        // First the stops, then the same table with live status.
        JieBusTable table = (JieBusTable) answers.await(2);
        assertEquals("莒光新城", table.route.departureStopName);
        assertTrue(table.route.info.contains("https://ebus.gov.taipei/MapOverview"));
        // Seven stops each way; index 6 is the last outward stop, which matches the route's
        // description ending at 撫遠街.
        assertEquals(7, table.goStopList.size());
        assertEquals(7, table.backStopList.size());
        assertEquals("撫遠街", table.goStopList.get(6).name);
        // Stops on the way back carry direction 1.
        assertEquals(1, table.backStopList.get(0).direction);
        // 西門 is closed under traffic control on the way out.
        assertEquals("交管不停", table.goStopList.get(2).status);
        // Every outward stop must have a known status text, and a bus arriving or about to arrive
        // must name its plate.
        for (JieBusStop stop : table.goStopList) {
            assertTrue(stop.status, stop.status.matches(STATUS));
            if (stop.status.equals("進站中") || stop.status.equals("將進站")) {
                assertFalse(stop.plateNumber.isEmpty());
            }
        }
    }

    @Test
    public void routesPassingStop() throws Exception {
        JieBusStop stop = new JieBusStop();
        stop.id = "1000131";
        stop.name = "臺北車站";
        Answers answers = new Answers();
        JieBusPassDAO.getPassList(stop, answers);
        List<JieBusPass> passes = (List<JieBusPass>) answers.await(2);
        ArrayList<String> names = new ArrayList<>();
        for (JieBusPass pass : passes) {
            names.add(pass.route.name);
            // At this stop every passing route is in direction 0.
            assertEquals(0, pass.stopDirection);
            assertTrue(pass.stopStatus, pass.stopStatus.matches(STATUS));
        }
        // Exactly three routes pass, and containsAll leaves their order free.
        assertEquals(3, names.size());
        assertTrue(names.containsAll(Arrays.asList("307", "262", "0東")));
    }

    @Test
    public void nearStops() throws Exception {
        Answers answers = new Answers();
        // The distance is measured from the user's location.
        JieLocationTools.userLocation = new JieLocation("台北車站", "臺北市", 25.0475643, 121.5169627);
        // The location passed is the same one stored as the user's location, so distances are
        // measured from this point.
        JieBusStopDAO.getNearStopList(JieLocationTools.userLocation, answers);
        List<JieBusStop> stops = (List<JieBusStop>) answers.await(1);
        // Two stops share the name 臺北車站 and both lie within 0.5 in the DAO's distance unit.
        assertEquals(2, stops.size());
        for (JieBusStop stop : stops) {
            assertEquals("臺北車站", stop.name);
            assertTrue(stop.distance < 0.5);
        }
    }

    @Test
    public void favouriteBatch() throws Exception {
        JieBusRoute route = new JieBusRoute();
        route.city = "Taipei";
        route.id = "0100026200";
        route.name = "262";
        JieBusStop stop = new JieBusStop();
        stop.id = "1000131";
        stop.name = "臺北車站";
        JieBusStop gone = new JieBusStop();
        gone.id = "1009999";
        gone.name = "已裁撤站";
        // One favourite at a served stop and one at a stop id the route no longer has.
        ArrayList<JieBusFavorite> favorites = new ArrayList<>(Arrays.asList(
                new JieBusFavorite(route, stop), new JieBusFavorite(route, gone)));
        Answers answers = new Answers();
        JieBusFavoriteDAO.getFavoriteStatus(favorites, answers);
        List<JieBusFavorite> result = (List<JieBusFavorite>) answers.await(1);
        // Results keep the input order, so index 0 is the served stop and index 1 the removed one.
        assertTrue(result.get(0).stopStatus, result.get(0).stopStatus.matches(STATUS));
        assertEquals("路線已更新\n請移除重加", result.get(1).stopStatus);

        // No favourites make an empty batch.
        Answers empty = new Answers();
        JieBusFavoriteDAO.getFavoriteStatus(new ArrayList<JieBusFavorite>(), empty);
        assertTrue(((List<?>) empty.await(1)).isEmpty());
    }

    @Test
    public void serverErrorsReachTheCaller() throws Exception {
        JieBusStop stop = new JieBusStop();
        stop.id = "1000131";
        Answers token = new Answers();
        // One successful query while the server is up, so each later call starts from the state a
        // successful query leaves.
        JieBusRouteDAO.queryRouteList("3", token);
        token.await(1);
        // From here on every server request fails.
        TaipeiStub.down = true;
        // A server error is retried once, then reported.
        Answers query = new Answers();
        // 藍 cannot be filtered from the "3" answer, so this query must reach the failing server
        // and report the failure.
        JieBusRouteDAO.queryRouteList("藍", query);
        query.awaitFailure();
        Answers table = new Answers();
        new JieBusTableDAO().getTable(route307(), table);
        table.awaitFailure();
        Answers passes = new Answers();
        JieBusPassDAO.getPassList(stop, passes);
        passes.awaitFailure();
        Answers near = new Answers();
        JieBusStopDAO.getNearStopList(new JieLocation("台北車站", "臺北市", 25.0475643, 121.5169627), near);
        near.awaitFailure();
        Answers favourites = new Answers();
        JieBusFavoriteDAO.getFavoriteStatus(new ArrayList<>(Arrays.asList(new JieBusFavorite(route307(), stop))), favourites);
        favourites.awaitFailure();
        // Restores the server for any later code in this test; setUp resets it as well.
        TaipeiStub.down = false;
    }

    @Test
    public void cityDao() throws Exception {
        // The routes through a stop, before any other call fetched the token.
        JieBusStop stop = new JieBusStop();
        stop.id = "1000131";
        Answers passes = new Answers();
        // Calls the city DAO directly, bypassing the generic DAO that dispatches on currentCity.
        JieBusTaipeiDAO.getPassList(stop, passes);
        assertEquals(3, ((List<?>) passes.await(1)).size());

        // A route the site does not know is a failure.
        JieBusRoute unknown = route307();
        // Only the id changes, so the failure comes from the site not knowing this route.
        unknown.id = "0100099900";
        Answers table = new Answers();
        new JieBusTaipeiDAO().getTable(unknown, table);
        table.awaitFailure();

        Answers red = new Answers();
        // Same sequence as in searchRoutes: an answer without 307 forces the next "307" query back
        // to the server.
        JieBusTaipeiDAO.queryRouteList("紅", red);
        red.await(1);
        Answers after = new Answers();
        JieBusTaipeiDAO.queryRouteList("307", after);
        assertEquals(Arrays.asList("307"), names((List<JieBusRoute>) after.await(1)));

        Answers empty = new Answers();
        JieBusTaipeiDAO.getFavoriteStatus(new ArrayList<JieBusFavorite>(), empty);
        assertTrue(((List<?>) empty.await(1)).isEmpty());

        // With the server down, both a search the last answer cannot serve and a pass list fail.
        TaipeiStub.down = true;
        Answers query = new Answers();
        JieBusTaipeiDAO.queryRouteList("藍", query);
        query.awaitFailure();
        Answers failedPasses = new Answers();
        JieBusTaipeiDAO.getPassList(stop, failedPasses);
        failedPasses.awaitFailure();
        TaipeiStub.down = false;
    }

    @Test
    public void etaCodesToStatus() throws Exception {
        // The table DAO maps codes at the top of the range to fixed texts; 65000 and -1 show that
        // codes outside those exact values still get a text.
        assertEquals("尚未發車", JieBusTaipeiTableDAO.getStatus(65535));
        assertEquals("末班已過", JieBusTaipeiTableDAO.getStatus(65534));
        assertEquals("交管不停", JieBusTaipeiTableDAO.getStatus(65533));
        assertEquals("未營運", JieBusTaipeiTableDAO.getStatus(65532));
        assertEquals("未發車", JieBusTaipeiTableDAO.getStatus(65000));
        assertEquals("末班已過", JieBusTaipeiTableDAO.getStatus(-1));
        // 89 and 119 fall on the two near-arrival texts, while 150 and 185 both give 3分, so a band
        // of values shares one minute count.
        assertEquals("進站中", JieBusTaipeiTableDAO.getStatus(89));
        assertEquals("將進站", JieBusTaipeiTableDAO.getStatus(119));
        assertEquals("3分", JieBusTaipeiTableDAO.getStatus(150));
        assertEquals("3分", JieBusTaipeiTableDAO.getStatus(185));
        // getDeclaredMethod finds the city DAO's own getStatus whatever its access; setAccessible
        // lifts the check and invoke takes null because the method is static.
        Method cityStatus = JieBusTaipeiDAO.class.getDeclaredMethod("getStatus", int.class);
        cityStatus.setAccessible(true);
        assertEquals("將進站", cityStatus.invoke(null, 119));
        assertEquals("3分", cityStatus.invoke(null, 150));
    }
}
