/*
 * Drives the Taoyuan bus DAOs under Robolectric against the stub server, first with the GraphQL
 * server answering and, in the last test, with it down so the DAOs fall back to PTX data. Each
 * test sets the current activity and city before it runs and clears the stub's down flag after it,
 * so a failing test cannot leave the server down for the next. Helpers from BusJobs build routes,
 * collect names and check statuses; answers arrive through Answers collectors awaited for a
 * counted number of callbacks. SITE and PTX are the patterns each status must match for the two
 * sources.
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
import com.evsafen.bus.data.Taoyuan.JieBusTaoyuanRouteDAO;
import com.evsafen.bus.data.Taoyuan.JieBusTaoyuanTableDAO;
import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.stubs.StubServer;
import com.evsafen.stubs.TaoyuanStub;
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
 * Taoyuan through the app's DAOs against the ebus.tycg.gov.tw GraphQL stand-in, and its PTX backups (City/Taoyuan)
 * when that server fails; both answer from the Taoyuan assets and stubs/server/data/bus-timing.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class TaoyuanBusTest {

    /** Arrival texts of the Taoyuan server: etaTime, comeTime (the first bus), suspended, no service. */
    private static final String SITE = "進站中|將進站|\\d+分|\\d\\d:\\d\\d|末班已過|未營運";

    /**
     * The point passed to the nearby-stop search in two tests; the station 2003 is the only stop
     * found near it.
     */
    private static final JieLocation TAOYUAN_STATION = new JieLocation(24.9892, 121.3134);

    @BeforeClass
    public static void startStubs() throws Exception {
        StubServer.start();
    }

    /**
     * Runs before each test; the city is set here because the generic DAOs take no city argument.
     */
    @Before
    public void setUp() {
        // The HTTP clients and the asset reader work through the current activity.
        JieActivity.currentActivity = Robolectric.buildActivity(JieActivity.class).setup().get();
        JieBusCityDAO.currentCity = JieBusCityDAO.TAOYUAN;
    }

    /**
     * Clears the down flag after each test, including one whose assertion failed while the server
     * was down.
     */
    @After
    public void serverUp() {
        TaoyuanStub.down = false;
    }

    @Test
    public void searchRoutes() throws Exception {
        // Route 5 is the second entry; its info links the timetable page by the same id as
        // route.id.
        List<JieBusRoute> routes = routes();
        assertEquals(Arrays.asList("1", "5"), names(routes));
        assertEquals("10050", routes.get(1).id);
        assertEquals("大溪", routes.get(1).destinationStopName);
        assertTrue(routes.get(1).info.contains("GetTimeTable1.php?useXno=1&route=10050"));
        Answers answers = new Answers();
        // 大溪 is route 5's destination, not part of either name, so a query also matches
        // destination stop names.
        JieBusRouteDAO.queryRouteList("大溪", answers);
        assertEquals(Arrays.asList("5"), names((List<JieBusRoute>) answers.await(1)));
    }

    @Test
    public void routeTable() throws Exception {
        Answers answers = new Answers();
        new JieBusTableDAO().getTable(route("1"), answers);
        // First the stations, then the same table with estimates.
        JieBusTable table = (JieBusTable) answers.await(2);
        assertEquals(Arrays.asList("中壢火車站", "內壢", "桃園火車站"), Arrays.asList(table.goStopList.get(0).name,
                table.goStopList.get(1).name, table.goStopList.get(2).name));
        assertEquals("桃園火車站", table.backStopList.get(0).name);
        assertEquals(1, table.backStopList.get(0).direction);
        // Every stop in both directions must carry a status text the site can produce.
        assertStatuses(SITE, table.goStopList);
        assertStatuses(SITE, table.backStopList);
        // Route 1 runs round the clock every 15 minutes, so a bus is always coming up to some stop.
        HashSet<String> plates = new HashSet<>();
        for (JieBusStop stop : table.goStopList) {
            plates.add(stop.plateNumber);
        }
        // Stops without an approaching bus carry an empty plate, so it is dropped before checking
        // that at least one real plate exists.
        plates.remove("");
        assertFalse(plates.isEmpty());
    }

    @Test
    public void routesPassingStation() throws Exception {
        // Called for its effect before the pass query; the returned list is not used here.
        routes();
        JieBusStop station = new JieBusStop();
        station.id = "2003";
        station.name = "桃園火車站";
        Answers answers = new Answers();
        JieBusPassDAO.getPassList(station, answers);
        // First the routes, then them with estimates: both routes end here, in both directions.
        List<JieBusPass> passes = (List<JieBusPass>) answers.await(2);
        HashSet<String> seen = new HashSet<>();
        for (JieBusPass pass : passes) {
            // Keys combine route name and direction, so one route passing in both directions
            // counts twice; four keys are expected.
            seen.add(pass.route.name + "/" + pass.stopDirection);
            assertTrue(pass.stopStatus, pass.stopStatus.matches(SITE));
        }
        assertEquals(new HashSet<>(Arrays.asList("1/0", "1/1", "5/0", "5/1")), seen);
    }

    @Test
    public void nearStations() throws Exception {
        Answers answers = new Answers();
        JieBusStopDAO.getNearStopList(TAOYUAN_STATION, answers);
        List<JieBusStop> stops = (List<JieBusStop>) answers.await(1);
        // Only the station 2003 lies near this point.
        assertEquals(1, stops.size());
        assertEquals("2003", stops.get(0).id);
        assertEquals("桃園火車站", stops.get(0).name);
    }

    @Test
    public void favourites() throws Exception {
        JieBusRoute route = route("5");
        JieBusStop gone = new JieBusStop();
        gone.id = "2999";
        gone.name = "已裁撤站";
        JieBusStop daxi = new JieBusStop();
        daxi.id = "2005";
        daxi.name = "大溪";
        // Direction 1 selects 大溪 on the way back.
        daxi.direction = 1;
        ArrayList<JieBusFavorite> favorites = new ArrayList<>(Arrays.asList(new JieBusFavorite(route, daxi), new JieBusFavorite(route, gone)));
        Answers answers = new Answers();
        // One request a favourite, each answered with the whole list.
        JieBusFavoriteDAO.getFavoriteStatus(favorites, answers);
        answers.await(2);
        // Statuses are written into the favourites passed in, so the assertions read the input
        // list rather than the awaited answer.
        assertTrue(favorites.get(0).stopStatus, favorites.get(0).stopStatus.matches(SITE));
        // The stop id 2999 matches no stop on route 5, so that favourite gets the text asking to
        // remove and re-add it.
        assertEquals("路線已更新\n請移除重加", favorites.get(1).stopStatus);
    }

    @Test
    public void etaMinutesToStatus() {
        // Unlike Taipei's codes, these are whole minutes: 0 is arriving, 1 and 2 are about to
        // arrive, and from 3 the count is shown.
        assertEquals("進站中", JieBusTaoyuanTableDAO.getStatus(0));
        assertEquals("將進站", JieBusTaoyuanTableDAO.getStatus(1));
        assertEquals("將進站", JieBusTaoyuanTableDAO.getStatus(2));
        assertEquals("3分", JieBusTaoyuanTableDAO.getStatus(3));
    }

    @Test
    public void serverDownUsesPtxBackups() throws Exception {
        // Every request to the GraphQL server now fails, so each call below must take its PTX
        // path.
        TaoyuanStub.down = true;
        // Routes: the bundled PTX list, with the same ids.
        Answers routeAnswers = new Answers();
        JieBusTaoyuanRouteDAO.getRouteList(routeAnswers);
        List<JieBusRoute> routes = (List<JieBusRoute>) routeAnswers.await(1);
        assertEquals(Arrays.asList("1", "5"), names(routes));
        // The backup list keeps the same ids as the server, so favourites and tables built from
        // either source still line up.
        assertEquals("10010", routes.get(0).id);

        // Table: the stops of the asset, then PTX estimates.
        Answers tableAnswers = new Answers();
        new JieBusTableDAO().getTable(route("5"), tableAnswers);
        JieBusTable table = (JieBusTable) tableAnswers.await(2);
        assertEquals("大溪", table.goStopList.get(2).name);
        // Statuses now come from PTX, which has its own set of texts, hence the PTX pattern
        // instead of SITE.
        assertStatuses(PTX, table.goStopList);
        assertStatuses(PTX, table.backStopList);

        // Near stops from the asset, the routes through them and favourites from PTX.
        Answers nearAnswers = new Answers();
        JieBusStopDAO.getNearStopList(TAOYUAN_STATION, nearAnswers);
        JieBusStop station = ((List<JieBusStop>) nearAnswers.await(1)).get(0);
        assertEquals("桃園火車站", station.name);
        Answers passAnswers = new Answers();
        JieBusPassDAO.getPassList(station, passAnswers);
        List<JieBusPass> passes = (List<JieBusPass>) passAnswers.await(1);
        // Four passes: the same two routes in both directions as in routesPassingStation, now from
        // the backup source.
        assertEquals(4, passes.size());
        for (JieBusPass pass : passes) {
            assertTrue(pass.stopStatus, pass.stopStatus.matches(PTX));
        }
        ArrayList<JieBusFavorite> favorites = new ArrayList<>(Arrays.asList(new JieBusFavorite(table.route, table.backStopList.get(1))));
        Answers favouriteAnswers = new Answers();
        JieBusFavoriteDAO.getFavoriteStatus(favorites, favouriteAnswers);
        favouriteAnswers.await(1);
        // The favourite is built from the second stop on the way back, and its stop name is filled
        // in as 八德.
        assertEquals("八德", favorites.get(0).stopName);
        assertTrue(favorites.get(0).stopStatus, favorites.get(0).stopStatus.matches(PTX));
    }
}
