/*
 * Runs the Lienchiang bus DAOs against StubServer. It checks route search, route tables, routes
 * through a stop, near stops, the PTX route list for a city with no route asset, and favourites.
 * Here table() looks the route up by name in the full routes() list instead of building it with
 * BusJobs.route. It takes the second answer, once estimates are merged in. Each arrival text is
 * matched against the PTX pattern from BusJobs. Before each test, setUp builds a JieActivity and
 * sets the current city for the generic DAOs.
 */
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
import com.evsafen.bus.data.PTX.JieBusPTXRouteDAO;
import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.stubs.StubServer;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.vo.JieLocation;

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
 * Lienchiang (Matsu) through the app's DAOs: routes and stops from the LienchiangCounty PTX assets, estimates from
 * the PTX relays with stubs/server/data/bus-timing.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class LienchiangBusTest {


    /**
     * The centre of the near search: 介壽 must come first.
     */
    private static final JieLocation JIESHOU = new JieLocation(26.1555, 119.9475);

    /**
     * Static and run once, so all tests share one server.
     */
    @BeforeClass
    public static void startStubs() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() {
        // The HTTP client and the asset reader work through the current activity.
        JieActivity.currentActivity = Robolectric.buildActivity(JieActivity.class).setup().get();
        // The generic DAOs take no city, so this field decides which city's assets and relays they
        // use.
        JieBusCityDAO.currentCity = JieBusCityDAO.LIENCHIANG_COUNTY;
    }

    /** A route's table: the asset's stops, then their estimates. */
    private static JieBusTable table(String name) throws Exception {
        // The first route whose name equals the argument is used. Names such as 南竿山線 are matched
        // exactly.
        for (JieBusRoute route : routes()) {
            if (route.name.equals(name)) {
                Answers answers = new Answers();
                new JieBusTableDAO().getTable(route, answers);
                return (JieBusTable) answers.await(2);
            }
        }
        // Fails with the wanted name when no route matches, instead of returning null.
        throw new AssertionError("no route " + name);
    }

    @Test
    public void searchRoutes() throws Exception {
        List<JieBusRoute> routes = routes();
        assertEquals(2, routes.size());
        // The first route of the list is described 福澳港-梅石.
        assertEquals("福澳港-梅石", routes.get(0).desc);
        // Every route links the islands' route maps and timetables.
        assertTrue(routes.get(1).info.contains("\"北竿班車時刻表\":\"http://www.matsu-ebus.tw/"));
        Answers answers = new Answers();
        // The 北竿 search matches one route, id 902.
        JieBusRouteDAO.queryRouteList("北竿", answers);
        List<JieBusRoute> found = (List<JieBusRoute>) answers.await(1);
        assertEquals(1, found.size());
        assertEquals("902", found.get(0).id);
    }

    @Test
    public void routeTable() throws Exception {
        JieBusTable table = table("南竿山線");
        assertEquals(Arrays.asList(4, 4), Arrays.asList(table.goStopList.size(), table.backStopList.size()));
        // Go stop 1 is 介壽 and the back list ends at 福澳港.
        assertEquals("介壽", table.goStopList.get(1).name);
        assertEquals("福澳港", table.backStopList.get(3).name);
        for (JieBusStop stop : table.goStopList) {
            assertTrue(stop.name + " " + stop.status, stop.status.matches(PTX));
        }
    }

    @Test
    public void routesPassingStop() throws Exception {
        // The route list is loaded before asking about a stop that carries only a name.
        routes();
        JieBusStop stop = new JieBusStop();
        stop.name = "介壽";
        Answers answers = new Answers();
        JieBusPassDAO.getPassList(stop, answers);
        HashSet<String> seen = new HashSet<>();
        for (JieBusPass pass : (List<JieBusPass>) answers.await(1)) {
            seen.add(pass.route.name + "/" + pass.stopDirection);
            assertTrue(pass.stopStatus, pass.stopStatus.matches(PTX));
        }
        // Only 南竿山線 passes 介壽, once in each direction.
        assertEquals(new HashSet<>(Arrays.asList("南竿山線/0", "南竿山線/1")), seen);
    }

    @Test
    public void nearStops() throws Exception {
        alsoWithDecimalComma(() -> {
            Answers answers = new Answers();
            JieBusStopDAO.getNearStopList(JIESHOU, answers);
            List<JieBusStop> stops = (List<JieBusStop>) answers.await(1);
            assertEquals("介壽", stops.get(0).name);
            for (JieBusStop stop : stops) {
                assertTrue(stop.name + " " + stop.distance, stop.distance <= 1);
                // Each near stop must be tagged with the current city.
                assertEquals(JieBusCityDAO.LIENCHIANG_COUNTY, stop.city);
            }
        });
    }

    @Test
    public void routeListOfCityWithoutAsset() throws Exception {
        Answers answers = new Answers();
        // Calls the PTX route DAO directly for Kaohsiung while the current city stays Lienchiang.
        // awaitFailure returns the failure message.
        JieBusPTXRouteDAO.getRouteList("Kaohsiung", answers);
        // Only the failure, and no empty list after it.
        assertEquals("無法載入路線資料", answers.awaitFailure());
        assertTrue(answers.results.isEmpty());
    }

    @Test
    public void favourites() throws Exception {
        JieBusTable table = table("北竿線");
        ArrayList<JieBusFavorite> favorites = new ArrayList<>(Arrays.asList(new JieBusFavorite(table.route, table.goStopList.get(1))));
        Answers answers = new Answers();
        // The answer is not read: the assertions look at the favourite object passed in, go stop 1
        // of 北竿線.
        JieBusFavoriteDAO.getFavoriteStatus(favorites, answers);
        answers.await(1);
        assertEquals("塘岐", favorites.get(0).stopName);
        assertTrue(favorites.get(0).stopStatus, favorites.get(0).stopStatus.matches(PTX));
    }
}
