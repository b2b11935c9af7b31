package com.evsafen.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.evsafen.bus.BusJobs.*;


import com.evsafen.bus.data.InterCity.JieBusInterCityBackupTableDAO;
import com.evsafen.bus.data.InterCity.JieBusInterCityRouteDAO;
import com.evsafen.bus.data.InterCity.JieBusInterCityTableDAO;
import com.evsafen.bus.data.JieBusCityDAO;
import com.evsafen.bus.data.JieBusFavoriteDAO;
import com.evsafen.bus.data.JieBusPassDAO;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.data.JieBusStopDAO;
import com.evsafen.bus.data.JieBusTableDAO;
import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.stubs.PtxStub;
import com.evsafen.stubs.StubServer;
import com.evsafen.stubs.TaiwanBusStub;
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
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * InterCity and one county (NantouCounty) through the app's DAOs against the taiwanbus/4125284 and PTX stand-ins,
 * which answer from the InterCity-group assets and stubs/server/data/bus-timing.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class InterCityBusTest {

    /** Arrival texts of taiwanbus (ptime, shown as is). */
    private static final String SITE = "進站中|將到站|\\d+分|\\d\\d:\\d\\d|末班駛離|未營運";
    /** Arrival texts the app makes of PTX EstimateTime / StopStatus codes, and of the timetable. */
    private static final String PTX = "進站中|將進站|\\d+分|\\d+時\\d\\d分|未發車|交管不停|末班已過|未營運|\\d\\d:\\d\\d發車";

    @BeforeClass
    public static void startStubs() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() {
        // The HTTP clients and the asset reader work through the current activity.
        JieActivity.currentActivity = Robolectric.buildActivity(JieActivity.class).setup().get();
        JieBusCityDAO.currentCity = JieBusCityDAO.INTER_CITY;
        // As JieBusMainActivity.onResume does.
        JieBusInterCityTableDAO.currentDomain = JieBusInterCityTableDAO.DOMAIN;
        JieBusInterCityTableDAO.retryCount = 0;
        JieBusInterCityTableDAO.isBackupMode = false;
    }

    @After
    public void serversUp() {
        TaiwanBusStub.down.clear();
        TaiwanBusStub.failing.clear();
        PtxStub.missing.clear();
    }

    private static List<JieBusRoute> routes(String city) throws Exception {
        JieBusCityDAO.currentCity = city;
        Answers answers = new Answers();
        JieBusRouteDAO.getRouteList(answers);
        return (List<JieBusRoute>) answers.await(1);
    }

    private static JieBusRoute route(String city, String name) throws Exception {
        for (JieBusRoute route : routes(city)) {
            if (route.name.equals(name)) {
                return route;
            }
        }
        throw new AssertionError("no route " + name + " in " + city);
    }

    private static JieBusStop stop(String name) {
        JieBusStop stop = new JieBusStop();
        stop.name = name;
        return stop;
    }

    @Test
    public void searchRoutes() throws Exception {
        // InterCity lists its bundled routes; a word asks the server, which leaves out city buses.
        List<JieBusRoute> interCity = routes("InterCity");
        assertEquals(Arrays.asList("1819", "1833"), names(interCity));
        assertEquals("18190", interCity.get(0).id);
        assertEquals("桃園機場", interCity.get(0).destinationStopName);
        Answers word = new Answers();
        JieBusRouteDAO.queryRouteList("日月潭", word);
        List<JieBusRoute> found = (List<JieBusRoute>) word.await(1);
        assertEquals(Arrays.asList("1833"), names(found));
        assertEquals("18330", found.get(0).id);
        // A number that does not start with that word is asked of the server too (a route opened by name).
        Answers byName = new Answers();
        JieBusRouteDAO.getRouteByName("1819", byName);
        assertEquals("18190", ((JieBusRoute) byName.await(1)).id);

        // A county lists its routes (bundled seed first) and searches them locally.
        assertEquals(Arrays.asList("1833", "6670"), names(routes("NantouCounty")));
        Answers number = new Answers();
        JieBusRouteDAO.queryRouteList("6670", number);
        assertEquals(Arrays.asList("6670"), names((List<JieBusRoute>) number.await(1)));
    }

    @Test
    public void routeTable() throws Exception {
        Answers answers = new Answers();
        new JieBusTableDAO().getTable(route("InterCity", "1819"), answers);
        JieBusTable table = (JieBusTable) answers.await(1);
        assertEquals(Arrays.asList(4, 4), Arrays.asList(table.goStopList.size(), table.backStopList.size()));
        assertEquals("臺北車站", table.goStopList.get(0).name);
        assertEquals("臺北車站", table.backStopList.get(3).name);
        assertEquals(1, table.backStopList.get(0).direction);
        assertTrue(table.route.info.contains("TimeTableAPIByWeek.aspx?RouteId=1819&"));
        assertStatuses(SITE, table.goStopList);
        assertStatuses(SITE, table.backStopList);
        // The airport bus runs round the clock, so a bus is always coming up to some stop.
        HashSet<String> plates = new HashSet<>();
        for (JieBusStop stop : table.goStopList) {
            plates.add(stop.plateNumber);
        }
        for (JieBusStop stop : table.backStopList) {
            plates.add(stop.plateNumber);
        }
        plates.remove("");
        assertFalse(plates.isEmpty());

        Answers county = new Answers();
        new JieBusTableDAO().getTable(route("NantouCounty", "6670"), county);
        JieBusTable countyTable = (JieBusTable) county.await(1);
        assertEquals("日月潭", countyTable.goStopList.get(2).name);
        assertEquals("埔里轉運站", countyTable.backStopList.get(2).name);
        assertStatuses(SITE, countyTable.goStopList);
    }

    @Test
    public void routesPassingStop() throws Exception {
        // The routes come from the stop assets, then each one's status from its table (4 routes, two at a time).
        routes("InterCity");
        Answers answers = new Answers();
        JieBusPassDAO.getPassList(stop("臺北車站"), answers);
        List<JieBusPass> passes = (List<JieBusPass>) answers.await(5);
        HashSet<String> seen = new HashSet<>();
        for (JieBusPass pass : passes) {
            seen.add(pass.route.name + "/" + pass.stopDirection);
            assertTrue(pass.stopStatus, pass.stopStatus.matches(SITE));
        }
        assertEquals(new HashSet<>(Arrays.asList("1819/0", "1819/1", "1833/0", "1833/1")), seen);

        // A county adds the intercity routes through the stop.
        routes("NantouCounty");
        Answers county = new Answers();
        JieBusPassDAO.getPassList(stop("埔里轉運站"), county);
        HashSet<String> countySeen = new HashSet<>();
        for (JieBusPass pass : (List<JieBusPass>) county.await(5)) {
            countySeen.add(pass.route.name);
        }
        assertEquals(new HashSet<>(Arrays.asList("1833", "6670")), countySeen);
    }

    @Test
    public void passStatusesInBatches() throws Exception {
        // A route failing on the site is answered by PTX in its place, so each of the four routes answers once.
        routes("InterCity");
        TaiwanBusStub.failing.add("181901");
        Answers failing = new Answers();
        JieBusPassDAO.getPassList(stop("臺北車站"), failing);
        failing.await(5);
        TaiwanBusStub.failing.clear();

        // The stop loading again while it loads (a refresh): both loads get every route's status.
        Answers one = new Answers();
        Answers two = new Answers();
        JieBusPassDAO.getPassList(stop("臺北車站"), one);
        JieBusPassDAO.getPassList(stop("臺北車站"), two);
        for (Answers answers : Arrays.asList(one, two)) {
            for (JieBusPass pass : (List<JieBusPass>) answers.await(5)) {
                assertTrue(pass.stopStatus, pass.stopStatus.matches(SITE));
            }
        }
    }

    @Test
    public void nearStops() throws Exception {
        alsoWithDecimalComma(() -> {
            Answers answers = new Answers();
            JieBusStopDAO.getNearStopList(new JieLocation("台北車站", "臺北市", 25.0475643, 121.5169627), answers);
            List<JieBusStop> stops = (List<JieBusStop>) answers.await(1);
            // Four route directions stop at 臺北車站; it is listed once.
            assertEquals(1, stops.size());
            assertEquals("臺北車站", stops.get(0).name);
            assertTrue(stops.get(0).distance < 0.1);
        });

        // A county merges its own stops with the intercity ones, nearest first.
        JieBusCityDAO.currentCity = "NantouCounty";
        Answers county = new Answers();
        JieBusStopDAO.getNearStopList(new JieLocation(23.9000, 120.9380), county);
        List<JieBusStop> countyStops = (List<JieBusStop>) county.await(1);
        assertEquals(1, countyStops.size());
        assertEquals("魚池", countyStops.get(0).name);
        assertEquals("NantouCounty", countyStops.get(0).city);
        // A city with a county data set tags the county's stops with the county key.
        JieBusCityDAO.currentCity = "Hsinchu";
        Answers withCounty = new Answers();
        JieBusStopDAO.getNearStopList(new JieLocation(24.8391, 121.0091), withCounty);
        JieBusStop countyStop = ((List<JieBusStop>) withCounty.await(1)).get(0);
        assertEquals("竹北火車站", countyStop.name);
        assertEquals("HsinchuCounty", countyStop.city);
    }

    @Test
    public void favourites() throws Exception {
        JieBusRoute route = route("InterCity", "1819");
        Answers table = new Answers();
        new JieBusTableDAO().getTable(route, table);
        JieBusStop airport = ((JieBusTable) table.await(1)).goStopList.get(2);
        JieBusFavorite favorite = new JieBusFavorite(route, airport);
        JieBusFavoriteDAO.insert(favorite);
        assertTrue(JieBusFavoriteDAO.contains(favorite));
        JieBusStop gone = stop("已裁撤站");
        gone.id = "1819999";
        ArrayList<JieBusFavorite> favorites = new ArrayList<>(Arrays.asList(
                JieBusFavoriteDAO.getList().get(0), new JieBusFavorite(route, gone)));
        Answers answers = new Answers();
        JieBusFavoriteDAO.getFavoriteStatus(favorites, answers);
        List<JieBusFavorite> result = (List<JieBusFavorite>) answers.await(2);
        assertEquals("桃園機場第一航廈", result.get(0).stopName);
        assertTrue(result.get(0).stopStatus, result.get(0).stopStatus.matches(SITE));
        assertEquals("資料已過期\n請刪除重加", result.get(1).stopStatus);

        // The first of a batch failing on the site is answered by PTX, while the second comes from the site.
        TaiwanBusStub.failing.add("181901");
        JieBusStop taipei = stop("臺北車站");
        taipei.id = "1833101";
        ArrayList<JieBusFavorite> batch = new ArrayList<>(Arrays.asList(
                JieBusFavoriteDAO.getList().get(0), new JieBusFavorite(route("InterCity", "1833"), taipei)));
        Answers batchAnswers = new Answers();
        JieBusFavoriteDAO.getFavoriteStatus(batch, batchAnswers);
        batchAnswers.await(2);
        assertTrue(batch.get(0).stopStatus, batch.get(0).stopStatus.matches(PTX));

        // Favourites are kept per city.
        JieBusCityDAO.currentCity = "NantouCounty";
        assertTrue(JieBusFavoriteDAO.getList().isEmpty());
    }

    @Test
    public void interCityFromTo() throws Exception {
        Answers answers = new Answers();
        JieBusInterCityRouteDAO.queryRouteListByCity("臺北市", "南投縣", answers);
        List<JieBusRoute> routes = (List<JieBusRoute>) answers.await(1);
        assertEquals(Arrays.asList("1833"), names(routes));
        assertEquals("日月潭", routes.get(0).destinationStopName);

        Answers airport = new Answers();
        JieBusInterCityRouteDAO.queryRouteListByCity("桃園市", "臺北市", airport);
        assertEquals(Arrays.asList("1819"), names((List<JieBusRoute>) airport.await(1)));
    }

    @Test
    public void statusTextFromEstimateSeconds() {
        String[] expected = {"進站中", "進站中", "將進站", "將進站", "4分", "59分", "1時05分", "末班已過"};
        int[] seconds = {0, 119, 150, 239, 240, 3599, 3900, -1};
        for (int i = 0; i < seconds.length; i++) {
            assertEquals(expected[i], JieBusInterCityBackupTableDAO.getStatus(seconds[i]));
        }
    }

    @Test
    public void taiwanbusDownFallsBackToMirrorAndPtx() throws Exception {
        TaiwanBusStub.down.add("www.taiwanbus.tw");
        routes("InterCity");
        // Search and the routes between two cities: the mirror answers, with no failure before it.
        Answers search = new Answers();
        JieBusInterCityRouteDAO.queryRouteList("日月潭", search);
        assertEquals(Arrays.asList("1833"), names((List<JieBusRoute>) search.await(1)));
        assertNull(search.failure);
        Answers between = new Answers();
        JieBusInterCityRouteDAO.queryRouteListByCity("臺北市", "南投縣", between);
        assertEquals(Arrays.asList("1833"), names((List<JieBusRoute>) between.await(1)));
        assertNull(between.failure);

        // Table: PTX answers (stops, status, timetable), and the app moves to the mirror for good.
        Answers answers = new Answers();
        new JieBusTableDAO().getTable(route("InterCity", "1819"), answers);
        answers.await(4);
        assertEquals(JieBusInterCityTableDAO.DOMAIN_BACKUP, JieBusInterCityTableDAO.currentDomain);
        assertFalse(JieBusInterCityTableDAO.isBackupMode);
        // Two tables: the PTX one (answered three times) and the mirror's.
        Set<Object> tables = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        for (Object answer : answers.results) {
            tables.add(answer);
            assertStatuses(SITE + "|" + PTX, ((JieBusTable) answer).goStopList);
        }
        assertEquals(2, tables.size());
    }

    @Test
    public void bothSitesDownUsePtxBackups() throws Exception {
        TaiwanBusStub.down.addAll(Arrays.asList("www.taiwanbus.tw", "www.4125284.tw"));
        JieBusRoute route = route("InterCity", "1819");
        // Each failed table is answered by PTX; the second failure on the mirror turns on backup mode.
        Answers first = new Answers();
        new JieBusTableDAO().getTable(route, first);
        JieBusTable table = (JieBusTable) first.await(6);
        assertStatuses(PTX, table.goStopList);
        assertStatuses(PTX, table.backStopList);
        assertFalse(JieBusInterCityTableDAO.isBackupMode);
        // A stop that PTX has no row for keeps no other stop's sequence.
        PtxStub.missing.add("1819203");
        Answers second = new Answers();
        new JieBusTableDAO().getTable(route, second);
        assertEquals(0, ((JieBusTable) second.await(3)).backStopList.get(2).sequence);
        assertTrue(JieBusInterCityTableDAO.isBackupMode);

        // Pass list and favourites then come straight from PTX.
        Answers passAnswers = new Answers();
        JieBusPassDAO.getPassList(stop("臺北車站"), passAnswers);
        List<JieBusPass> passes = (List<JieBusPass>) passAnswers.await(1);
        assertEquals(4, passes.size());
        for (JieBusPass pass : passes) {
            assertTrue(pass.stopStatus, pass.stopStatus.matches(PTX));
        }
        JieBusFavorite favorite = new JieBusFavorite(route, table.backStopList.get(1));
        JieBusStop gone = stop("已裁撤站");
        gone.id = "1819999";
        gone.direction = 1;
        Answers favouriteAnswers = new Answers();
        JieBusFavoriteDAO.getFavoriteStatus(new ArrayList<>(Arrays.asList(favorite, new JieBusFavorite(route, gone))), favouriteAnswers);
        List<JieBusFavorite> results = (List<JieBusFavorite>) favouriteAnswers.await(1);
        assertEquals(2, results.get(0).stopSequence);
        assertTrue(results.get(0).stopStatus, results.get(0).stopStatus.matches(PTX));
        assertEquals(0, results.get(1).stopSequence);
    }
}
