/*
 * Runs the Kaohsiung bus DAOs against the HTTP server that StubServer starts. It checks route
 * search, a route's stop table, the routes through a stop, near stops, favourites kept on the
 * server, and the minutes-to-text mapping. Each test first builds a Robolectric JieActivity and
 * sets the static current city, because the generic DAOs are called without naming a city. Results
 * come back through an Answers callback from BusJobs, and each test blocks on it before asserting.
 * Arrival texts change with the clock, so they are matched against STATUS rather than compared
 * exactly.
 */
package com.evsafen.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.evsafen.bus.BusJobs.*;

import android.os.Looper;

import com.evsafen.bus.data.JieBusCityDAO;
import com.evsafen.bus.data.JieBusFavoriteDAO;
import com.evsafen.bus.data.JieBusPassDAO;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.data.JieBusStopDAO;
import com.evsafen.bus.data.JieBusTableDAO;
import com.evsafen.bus.data.Kaohsiung.JieBusKaohsiungTableDAO;
import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.stubs.StubServer;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.vo.JieLocation;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Kaohsiung through the app's DAOs against the ibus.tbkc.gov.tw stand-in (stubs/server/data/kaohsiung.txt and
 * bus-timing.txt), which also keeps the device's favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class KaohsiungBusTest {

    /** Arrival texts of the server's times (minutes made text by the app, or text as sent). */
    private static final String STATUS = "進站中|將進站|\\d+分|\\d\\d:\\d\\d|末班駛離|未營運";

    /**
     * The centre of the near-stop search; the test expects only 高雄車站 back, at a distance under
     * 0.1.
     */
    private static final JieLocation STATION = new JieLocation(22.6396, 120.3022);

    /**
     * Static and run once before any test of the class, so every test shares one server.
     */
    @BeforeClass
    public static void startStubs() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() {
        // The HTTP client and the device id work through the current activity.
        JieActivity.currentActivity = Robolectric.buildActivity(JieActivity.class).setup().get();
        // The DAOs used below take no city argument, so this static field decides which city's
        // data they fetch; it must be set again before each test.
        JieBusCityDAO.currentCity = JieBusCityDAO.KAOHSIUNG;
    }

    /**
     * Builds the route with BusJobs.route and takes the table from the first answer; the Keelung
     * tests of the generic table DAO mostly wait for a second one.
     */
    private static JieBusTable table(String name) throws Exception {
        Answers answers = new Answers();
        new JieBusTableDAO().getTable(route(name), answers);
        return (JieBusTable) answers.await(1);
    }

    /**
     * Keys each route through the stop as name/direction, for example "100/0" and "100/1" for both
     * ways of route 100. Any arrival text outside STATUS fails the test.
     */
    private static HashSet<String> passes(JieBusStop stop) throws Exception {
        Answers answers = new Answers();
        JieBusPassDAO.getPassList(stop, answers);
        HashSet<String> seen = new HashSet<>();
        for (JieBusPass pass : (List<JieBusPass>) answers.await(1)) {
            seen.add(pass.route.name + "/" + pass.stopDirection);
            assertTrue(pass.stopStatus, pass.stopStatus.matches(STATUS));
        }
        return seen;
    }

    /** Lets the favourite updates the app sends without waiting reach the server. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    @Test
    public void searchRoutes() throws Exception {
        List<JieBusRoute> routes = routes();
        assertEquals("100", routes.get(0).name);
        assertEquals("文化中心", routes.get(0).destinationStopName);
        assertTrue(routes.get(0).info.contains("RouteID=100"));
        Answers answers = new Answers();
        // The 五福 search must match route 50 alone.
        JieBusRouteDAO.queryRouteList("五福", answers);
        List<JieBusRoute> found = (List<JieBusRoute>) answers.await(1);
        assertEquals(1, found.size());
        assertEquals("50", found.get(0).name);
    }

    @Test
    public void routeTable() throws Exception {
        JieBusTable table = table("100");
        // Four stops each way. The back list ends at 高雄車站, where the go list starts, and its stops
        // carry direction 1.
        assertEquals(Arrays.asList(4, 4), Arrays.asList(table.goStopList.size(), table.backStopList.size()));
        assertEquals("高雄車站", table.goStopList.get(0).name);
        assertEquals("高雄車站", table.backStopList.get(3).name);
        assertEquals(1, table.backStopList.get(0).direction);
        HashSet<String> plates = new HashSet<>();
        for (JieBusStop stop : table.goStopList) {
            assertTrue(stop.name + " " + stop.status, stop.status.matches(STATUS));
            plates.add(stop.plateNumber);
        }
        // Route 100 runs round the clock, so a bus is always coming up to some stop.
        plates.remove("");
        assertFalse(plates.isEmpty());
    }

    @Test
    public void routesPassingStop() throws Exception {
        // A stop of a route table asks CrossRoute with the stop's id.
        JieBusStop stop = table("100").goStopList.get(0);
        // Both directions of routes 100 and 50 pass 高雄車站, giving four keys.
        assertEquals(new HashSet<>(Arrays.asList("100/0", "100/1", "50/0", "50/1")), passes(stop));
    }

    @Test
    public void nearStops() throws Exception {
        // The app measures the distance from the user's location.
        JieLocation user = JieLocationTools.userLocation;
        // userLocation is static, so the previous value is restored in finally even if the call
        // throws.
        JieLocationTools.userLocation = STATION;
        Answers answers = new Answers();
        List<JieBusStop> stops;
        try {
            JieBusStopDAO.getNearStopList(STATION, answers);
            stops = (List<JieBusStop>) answers.await(1);
        }
        finally {
            JieLocationTools.userLocation = user;
        }
        assertEquals(1, stops.size());
        assertEquals("高雄車站", stops.get(0).name);
        assertTrue(stops.get(0).distance < 0.1);
        // A near stop is a group (id starting with 0): its routes come from NearByGroupDetail.
        routes();
        assertEquals(new HashSet<>(Arrays.asList("100/0", "100/1", "50/0", "50/1")), passes(stops.get(0)));
    }

    @Test
    public void favouritesKeptByServer() throws Exception {
        // Starting from an empty list means getList holds only the two favourites inserted below.
        JieBusFavoriteDAO.clear();
        JieBusTable table = table("100");
        JieBusFavorite park = new JieBusFavorite(table.route, table.goStopList.get(1));
        JieBusFavorite centre = new JieBusFavorite(table.route, table.backStopList.get(0));
        JieBusFavoriteDAO.insert(park);
        JieBusFavoriteDAO.insert(centre);
        // The inserts are not awaited, so settle gives them time to reach the server before the
        // status is asked for.
        settle();
        Answers answers = new Answers();
        JieBusFavoriteDAO.getFavoriteStatus(JieBusFavoriteDAO.getList(), answers);
        List<JieBusFavorite> favorites = (List<JieBusFavorite>) answers.await(1);
        // The expected order puts centre (back stop 0, 文化中心) before park (go stop 1, 中央公園站), which
        // is the reverse of insertion.
        assertEquals(Arrays.asList("文化中心", "中央公園站"), Arrays.asList(favorites.get(0).stopName, favorites.get(1).stopName));
        for (JieBusFavorite favorite : favorites) {
            assertTrue(favorite.stopStatus, favorite.stopStatus.matches(STATUS));
        }

        // Removed here, it is gone from the server too: the server no longer reports it.
        JieBusFavoriteDAO.remove(park);
        settle();
        assertEquals(1, JieBusFavoriteDAO.getList().size());
        Answers after = new Answers();
        // Asks for the removed favourite together with the remaining one. The removed one gets the
        // fixed two-line text and the other still gets a live arrival text.
        JieBusFavoriteDAO.getFavoriteStatus(new ArrayList<>(Arrays.asList(park, JieBusFavoriteDAO.getList().get(0))), after);
        favorites = (List<JieBusFavorite>) after.await(1);
        assertEquals("路線已更新\n請移除重加", favorites.get(0).stopStatus);
        assertTrue(favorites.get(1).stopStatus, favorites.get(1).stopStatus.matches(STATUS));
    }

    @Test
    public void minutesToStatus() {
        // Of the tested values, 2 and 3 become 將進站, while 4 and 25 show the minutes with 分.
        assertEquals("將進站", JieBusKaohsiungTableDAO.getStatus(3));
        assertEquals("將進站", JieBusKaohsiungTableDAO.getStatus(2));
        assertEquals("4分", JieBusKaohsiungTableDAO.getStatus(4));
        assertEquals("25分", JieBusKaohsiungTableDAO.getStatus(25));
    }
}
