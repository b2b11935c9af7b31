/*
 * Robolectric tests that call the Tainan bus DAOs against a local HTTP server, which is started
 * once for the class. Each test first sets the current activity and the current city, and an
 * @After step resets the static failure flags so that no test leaves the server down or the DAO in
 * backup mode. Arrival texts are checked against regex vocabularies: SITE for the Tainan server,
 * and PTX, taken from the statically imported BusJobs, for the backups. The last three tests turn
 * those failure flags on to drive the DAOs onto their bundled lists and PTX paths.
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
import com.evsafen.bus.data.Tainan.JieBusTainanRouteDAO;
import com.evsafen.bus.data.Tainan.JieBusTainanTableDAO;
import com.evsafen.bus.data.city.JieBusTainanBackupDAO;
import com.evsafen.bus.data.city.JieBusTainanDAO;
import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.stubs.StubServer;
import com.evsafen.stubs.TainanStub;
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
 * Tainan through the app's DAOs against the 2384.tainan.gov.tw stand-in, and its PTX backups (City/Tainan) when that
 * server fails; both answer from the Tainan assets and stubs/server/data/bus-timing.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class TainanBusTest {

    /** Arrival texts of the Tainan server: TimeId codes, or a clock time (the first bus, or an hour or more away). */
    private static final String SITE = "進站中|將到站|\\d+分|\\d\\d:\\d\\d|末班駛離|未營運";

    /**
     * A point by the station: nearStops expects 臺南火車站 to be the first stop returned for it.
     */
    private static final JieLocation TAINAN_STATION = new JieLocation(22.9971, 120.2126);

    @BeforeClass
    public static void startStubs() throws Exception {
        // Runs once, before any test in the class, so every DAO call below has a server to reach.
        StubServer.start();
    }

    @Before
    public void setUp() {
        // The HTTP clients and the asset reader work through the current activity.
        JieActivity.currentActivity = Robolectric.buildActivity(JieActivity.class).setup().get();
        // The city is a static field; it is set before each test because other test classes set
        // other cities.
        JieBusCityDAO.currentCity = JieBusCityDAO.TAINAN;
    }

    @After
    public void serverUp() {
        // All three fields are static, so a test that breaks the server would otherwise push later
        // tests onto the backup path.
        TainanStub.down = false;
        TainanStub.truncated = false;
        JieBusTainanDAO.backupMode = false;
    }

    @Test
    public void searchRoutes() throws Exception {
        List<JieBusRoute> routes = routes();
        assertEquals(Arrays.asList("1", "2"), names(routes));
        assertEquals("1001", routes.get(0).id);
        assertEquals("臺南火車站-安平古堡", routes.get(0).desc);
        assertTrue(routes.get(0).info.contains("pathInfo.jsp?pathId=1001"));
        Answers answers = new Answers();
        // Only route 1 comes back; its route name lacks the query text, which appears in its
        // description 臺南火車站-安平古堡.
        JieBusRouteDAO.queryRouteList("安平", answers);
        assertEquals(Arrays.asList("1"), names((List<JieBusRoute>) answers.await(1)));
    }

    @Test
    public void routeTable() throws Exception {
        Answers answers = new Answers();
        new JieBusTableDAO().getTable(route("1"), answers);
        // The Tainan server fills the table in one answer; the PTX path in
        // serverDownUsesPtxBackups waits for two, the stops first and then their estimates.
        JieBusTable table = (JieBusTable) answers.await(1);
        assertEquals(Arrays.asList(3, 3), Arrays.asList(table.goStopList.size(), table.backStopList.size()));
        assertEquals("安平古堡", table.goStopList.get(2).name);
        assertEquals("1001103", table.goStopList.get(2).id);
        // Stops of the return list carry direction 1.
        assertEquals(1, table.backStopList.get(0).direction);
        assertStatuses(SITE, table.goStopList);
        assertStatuses(SITE, table.backStopList);
        // Route 1 runs round the clock every 12 minutes, so a bus is always coming up to some stop.
        HashSet<String> plates = new HashSet<>();
        for (JieBusStop stop : table.goStopList) {
            plates.add(stop.plateNumber);
        }
        // Stops with no bus coming carry an empty plate, so what remains is the set of real
        // plates.
        plates.remove("");
        assertFalse(plates.isEmpty());
    }

    @Test
    public void routesPassingStop() throws Exception {
        routes();
        JieBusStop stop = new JieBusStop();
        stop.name = "臺南火車站";
        Answers answers = new Answers();
        JieBusPassDAO.getPassList(stop, answers);
        HashSet<String> seen = new HashSet<>();
        for (JieBusPass pass : (List<JieBusPass>) answers.await(1)) {
            seen.add(pass.route.name + "/" + pass.stopDirection);
            assertTrue(pass.stopStatus, pass.stopStatus.matches(SITE));
        }
        // Each entry is route name and direction, so both directions of both routes must pass the
        // station.
        assertEquals(new HashSet<>(Arrays.asList("1/0", "1/1", "2/0", "2/1")), seen);
    }

    @Test
    public void nearStops() throws Exception {
        Answers answers = new Answers();
        JieBusStopDAO.getNearStopList(TAINAN_STATION, answers);
        List<JieBusStop> stops = (List<JieBusStop>) answers.await(1);
        assertEquals("臺南火車站", stops.get(0).name);
        for (JieBusStop stop : stops) {
            // Every stop found must lie within a distance of 1 of the given point.
            assertTrue(stop.name + " " + stop.distance, stop.distance <= 1);
        }
    }

    @Test
    public void favourites() throws Exception {
        JieBusStop anping = new JieBusStop();
        anping.id = "1001103";
        anping.name = "安平古堡";
        // The stop id 1001103 is the one routeTable reads for 安平古堡 on route 1.
        ArrayList<JieBusFavorite> favorites = new ArrayList<>(Arrays.asList(new JieBusFavorite(route("1"), anping)));
        Answers answers = new Answers();
        JieBusFavoriteDAO.getFavoriteStatus(favorites, answers);
        answers.await(1);
        assertTrue(favorites.get(0).stopStatus, favorites.get(0).stopStatus.matches(SITE));
    }

    @Test
    public void timeIdToStatus() {
        String[] expected = {"進站中", "將到站", "將到站", "4分", "未發車", "交管不停", "末班駛離", "未營運", "請查看\n時刻表"};
        int[] timeIds = {0, 1, 3, 4, -1, -2, -3, -4, -6};
        // For example, codes 1 and 3 both give 將到站, 4 is the first to show minutes as "4分", each
        // negative code has its own text, and -6 gives a two-line text.
        for (int i = 0; i < timeIds.length; i++) {
            assertEquals(expected[i], JieBusTainanTableDAO.getStatus(timeIds[i]));
        }
    }

    @Test
    public void cityDaoTruncatedRoutesUseBackup() throws Exception {
        // A cut route list is no list: the city DAO answers from the bundled one.
        TainanStub.truncated = true;
        Answers answers = new Answers();
        JieBusTainanDAO.getRouteList(answers);
        assertEquals(Arrays.asList("1", "2"), names((List<JieBusRoute>) answers.await(1)));
    }

    @Test
    public void cityBackupRouteWithoutStopsFails() {
        // A route the shared stop data does not hold has no table to show.
        JieBusRoute route = new JieBusRoute();
        route.id = "9999";
        Answers answers = new Answers();
        new JieBusTainanBackupDAO().getTable(route, answers);
        // A failure comes with no result delivered at all.
        assertEquals(Arrays.asList(), answers.results);
        assertEquals("無法取得公車動態", answers.failure);
    }

    @Test
    public void serverDownUsesPtxBackups() throws Exception {
        // With the server down, every call below must be answered through the PTX backups.
        TainanStub.down = true;
        // Routes: the bundled PTX list, with the same ids.
        Answers routeAnswers = new Answers();
        JieBusTainanRouteDAO.getRouteList(routeAnswers);
        List<JieBusRoute> routes = (List<JieBusRoute>) routeAnswers.await(1);
        assertEquals(Arrays.asList("1", "2"), names(routes));
        // The bundled list keeps the server's ids, so route 2 is still 1002.
        assertEquals("1002", routes.get(1).id);

        // Table: the stops of the asset, then PTX estimates and plates.
        Answers tableAnswers = new Answers();
        new JieBusTableDAO().getTable(route("1"), tableAnswers);
        JieBusTable table = (JieBusTable) tableAnswers.await(2);
        assertEquals("安平古堡", table.goStopList.get(2).name);
        assertStatuses(PTX, table.goStopList);
        assertStatuses(PTX, table.backStopList);
        HashSet<String> plates = new HashSet<>();
        for (JieBusStop stop : table.goStopList) {
            plates.add(stop.plateNumber);
        }
        plates.remove("");
        assertFalse(plates.isEmpty());

        // The routes through a stop and favourites (by route and stop id) from PTX.
        JieBusStop stop = new JieBusStop();
        stop.name = "臺南火車站";
        Answers passAnswers = new Answers();
        JieBusPassDAO.getPassList(stop, passAnswers);
        List<JieBusPass> passes = (List<JieBusPass>) passAnswers.await(1);
        // Two routes in two directions give four passes.
        assertEquals(4, passes.size());
        for (JieBusPass pass : passes) {
            assertTrue(pass.stopStatus, pass.stopStatus.matches(PTX));
        }
        ArrayList<JieBusFavorite> favorites = new ArrayList<>(Arrays.asList(new JieBusFavorite(table.route, table.backStopList.get(1))));
        Answers favouriteAnswers = new Answers();
        JieBusFavoriteDAO.getFavoriteStatus(favorites, favouriteAnswers);
        favouriteAnswers.await(1);
        // The favourite is built from the second stop of the return list, which is 赤崁樓.
        assertEquals("赤崁樓", favorites.get(0).stopName);
        assertTrue(favorites.get(0).stopStatus, favorites.get(0).stopStatus.matches(PTX));
    }
}
