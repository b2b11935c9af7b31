package com.evsafen.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.evsafen.bus.BusJobs.*;


import com.evsafen.bus.data.JieBusCityDAO;
import com.evsafen.bus.data.JieBusFavoriteDAO;
import com.evsafen.bus.data.JieBusPassDAO;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.data.JieBusStopDAO;
import com.evsafen.bus.data.JieBusTableDAO;
import com.evsafen.bus.data.Kinmen.JieBusKinmenTableDAO;
import com.evsafen.bus.data.city.JieBusKinmenDAO;
import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.stubs.KinmenStub;
import com.evsafen.stubs.StubServer;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Kinmen through the app's DAOs: routes and stops from the asset KinmenCounty/BusRouteKinmenCounty.json, estimates
 * from the stand-in of its fixed-IP server (-Dkinmen.host) with stubs/server/data/bus-timing.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class KinmenBusTest {

    /** Arrival texts of the server's values (or its next bus time). */
    private static final String STATUS = "進站中|將進站|\\d+分|未發車|末班駛離|\\d\\d:\\d\\d";

    private static final JieLocation JINCHENG = new JieLocation(24.4336, 118.3172);

    @BeforeClass
    public static void startStubs() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() {
        // The HTTP client and the asset reader work through the current activity.
        JieActivity.currentActivity = Robolectric.buildActivity(JieActivity.class).setup().get();
        JieBusCityDAO.currentCity = JieBusCityDAO.KINMEN_COUNTY;
    }

    @After
    public void feedWhole() {
        KinmenStub.missing.clear();
    }

    /** A route's table: the asset's stops, then the server's estimates (the same table, cached and updated). */
    private static JieBusTable table(String name) throws Exception {
        Answers answers = new Answers();
        new JieBusTableDAO().getTable(route(name), answers);
        return (JieBusTable) answers.await(2);
    }

    private static void assertStatuses(List<JieBusStop> stops) {
        for (JieBusStop stop : stops) {
            assertTrue(stop.name + " " + stop.status, stop.status.matches(STATUS));
        }
    }

    @Test
    public void searchRoutes() throws Exception {
        List<JieBusRoute> routes = routes();
        assertEquals(2, routes.size());
        assertEquals("金城車站－山外車站", routes.get(0).desc);
        assertTrue(routes.get(0).info.contains("?p=242"));
        Answers answers = new Answers();
        JieBusRouteDAO.queryRouteList("3", answers);
        List<JieBusRoute> found = (List<JieBusRoute>) answers.await(1);
        assertEquals(1, found.size());
        assertEquals("3", found.get(0).id);
    }

    @Test
    public void routeTable() throws Exception {
        JieBusTable table = table("3");
        assertEquals(Arrays.asList(4, 4), Arrays.asList(table.goStopList.size(), table.backStopList.size()));
        assertEquals("金門大學", table.goStopList.get(1).name);
        assertEquals("金門大學", table.backStopList.get(2).name);
        assertStatuses(table.goStopList);
        assertStatuses(table.backStopList);
    }

    @Test
    public void routesPassingStop() throws Exception {
        JieBusTable table = table("3");
        List<String> go = new ArrayList<>(Arrays.asList(table.goStopList.get(0).status));
        List<String> back = new ArrayList<>(Arrays.asList(table.backStopList.get(3).status));
        JieBusStop stop = new JieBusStop();
        stop.name = "金城車站";
        // First the routes of the asset through the stop, then with the server's estimates.
        Answers answers = new Answers();
        JieBusPassDAO.getPassList(stop, answers);
        HashMap<String, String> statuses = new HashMap<>();
        for (JieBusPass pass : (List<JieBusPass>) answers.await(2)) {
            statuses.put(pass.route.name + "/" + pass.stopDirection, pass.stopStatus);
            assertTrue(pass.stopStatus, pass.stopStatus.matches(STATUS));
        }
        assertEquals(new HashSet<>(Arrays.asList("1/0", "1/1", "3/0", "3/1")), statuses.keySet());
        // Each direction shows its own estimate, as the route's table does (asked before and after, a minute may turn).
        table("3");
        go.add(table.goStopList.get(0).status);
        back.add(table.backStopList.get(3).status);
        assertTrue(go + " " + statuses, go.contains(statuses.get("3/0")));
        assertTrue(back + " " + statuses, back.contains(statuses.get("3/1")));
    }

    @Test
    public void nearStops() throws Exception {
        alsoWithDecimalComma(() -> {
            Answers answers = new Answers();
            JieBusStopDAO.getNearStopList(JINCHENG, answers);
            List<JieBusStop> stops = (List<JieBusStop>) answers.await(1);
            // Four route directions stop at 金城車站 (its name Unicode-escaped in the asset); it is listed once.
            assertEquals(1, stops.size());
            assertEquals("金城車站", stops.get(0).name);
            assertTrue(stops.get(0).distance < 0.1);
        });
    }

    @Test
    public void unknownRoute() throws Exception {
        JieBusRoute route = new JieBusRoute();
        route.city = JieBusCityDAO.KINMEN_COUNTY;
        route.id = "99";
        // Asked twice, it fails twice: no empty table is shown or kept.
        for (int i = 0; i < 2; i++) {
            Answers answers = new Answers();
            new JieBusKinmenTableDAO().getTable(route, answers);
            assertEquals("載入公車路線失敗", answers.awaitFailure());
            assertTrue(answers.results.isEmpty());
        }
    }

    @Test
    public void stopLeavingFeed() throws Exception {
        assertStopLeavingFeed(() -> table("3"), KinmenStub.missing);
    }

    /** The city DAO of Kinmen (reading the same asset and server), asked for a table before its route list. */
    @Test
    public void cityDaoTable() throws Exception {
        JieBusRoute route = route("3");
        Callable<JieBusTable> table = () -> {
            Answers answers = new Answers();
            new JieBusKinmenDAO().getTable(route, answers);
            return (JieBusTable) answers.await(2);
        };
        JieBusTable first = table.call();
        assertEquals("金門大學", first.goStopList.get(1).name);
        assertStatuses(first.goStopList);
        assertStopLeavingFeed(table, KinmenStub.missing);
        // A route not in the asset fails.
        JieBusRoute unknown = new JieBusRoute();
        unknown.city = route.city;
        unknown.id = "99";
        Answers answers = new Answers();
        new JieBusKinmenDAO().getTable(unknown, answers);
        assertEquals("載入公車路線失敗", answers.awaitFailure());
    }

    @Test
    public void favourites() throws Exception {
        JieBusTable table = table("1");
        ArrayList<JieBusFavorite> favorites = new ArrayList<>(Arrays.asList(new JieBusFavorite(table.route, table.goStopList.get(1))));
        Answers answers = new Answers();
        JieBusFavoriteDAO.getFavoriteStatus(favorites, answers);
        answers.await(1);
        assertEquals("尚義機場", favorites.get(0).stopName);
        assertTrue(favorites.get(0).stopStatus, favorites.get(0).stopStatus.matches(STATUS));
    }

    @Test
    public void valuesToStatus() {
        String[] expected = {"末班駛離", "未發車", "進站中", "進站中", "將進站", "將進站", "4分"};
        int[] values = {-3, -1, 0, 1, 2, 3, 4};
        for (int i = 0; i < values.length; i++) {
            assertEquals(expected[i], JieBusKinmenTableDAO.getStatus(values[i]));
        }
    }
}
