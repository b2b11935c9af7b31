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
import com.evsafen.bus.data.Taichung.JieBusTaichungBackupPassDAO;
import com.evsafen.bus.data.PTX.JieBusPTXTableDAO;
import com.evsafen.bus.data.Taichung.JieBusTaichungBackupTableDAO;
import com.evsafen.bus.data.city.JieBusTaichungDAO;
import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.stubs.RelayStub;
import com.evsafen.stubs.StubServer;
import com.evsafen.stubs.TaichungCityBusStub;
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
 * Taichung through the app's DAOs: routes and stops from the Taichung PTX assets, estimates from the PTX relays and,
 * when those fail, from the citybus.taichung.gov.tw stand-in; all with stubs/server/data/bus-timing.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class TaichungBusTest {

    /** Arrival texts of the city API's minutes (or its next bus time). */
    private static final String CITY = "進站中|將進站|\\d+分|末班已過|未發車|\\d\\d:\\d\\d";

    private static final JieLocation STATION = new JieLocation(24.1372, 120.6866);

    @BeforeClass
    public static void startStubs() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() {
        // The HTTP clients and the asset reader work through the current activity.
        JieActivity.currentActivity = Robolectric.buildActivity(JieActivity.class).setup().get();
        JieBusCityDAO.currentCity = JieBusCityDAO.TAICHUNG;
    }

    @After
    public void relaysUp() {
        RelayStub.down.clear();
        RelayStub.missing.clear();
    }

    /** A route's table: the asset's stops, then their estimates. */
    private static JieBusTable table(String name) throws Exception {
        Answers answers = new Answers();
        new JieBusTableDAO().getTable(route(name), answers);
        return (JieBusTable) answers.await(2);
    }

    private static JieBusStop stop(String name) {
        JieBusStop stop = new JieBusStop();
        stop.name = name;
        return stop;
    }

    private static HashSet<String> passes(String vocabulary) throws Exception {
        Answers answers = new Answers();
        JieBusPassDAO.getPassList(stop("臺中車站"), answers);
        HashSet<String> seen = new HashSet<>();
        for (JieBusPass pass : (List<JieBusPass>) answers.await(1)) {
            seen.add(pass.route.name + "/" + pass.stopDirection);
            assertTrue(pass.stopStatus, pass.stopStatus.matches(vocabulary));
        }
        return seen;
    }

    private static JieBusFavorite favourite(JieBusTable table, String vocabulary) throws Exception {
        ArrayList<JieBusFavorite> favorites = new ArrayList<>(Arrays.asList(new JieBusFavorite(table.route, table.backStopList.get(1))));
        Answers answers = new Answers();
        JieBusFavoriteDAO.getFavoriteStatus(favorites, answers);
        answers.await(1);
        assertTrue(favorites.get(0).stopStatus, favorites.get(0).stopStatus.matches(vocabulary));
        return favorites.get(0);
    }

    @Test
    public void searchRoutes() throws Exception {
        List<JieBusRoute> routes = routes();
        assertEquals(2, routes.size());
        assertEquals("300", routes.get(0).id);
        assertEquals("臺中車站-靜宜大學", routes.get(0).desc);
        Answers answers = new Answers();
        JieBusRouteDAO.queryRouteList("逢甲", answers);
        List<JieBusRoute> found = (List<JieBusRoute>) answers.await(1);
        assertEquals(1, found.size());
        assertEquals("35", found.get(0).name);
    }

    @Test
    public void routeTable() throws Exception {
        JieBusTable table = table("35");
        assertEquals(Arrays.asList(4, 4), Arrays.asList(table.goStopList.size(), table.backStopList.size()));
        assertEquals("中友百貨", table.goStopList.get(2).name);
        assertEquals("臺中車站", table.backStopList.get(3).name);
        assertStatuses(PTX, table.goStopList);
        assertStatuses(PTX, table.backStopList);
        // Route 35 runs round the clock, so a bus is always coming up to some stop.
        HashSet<String> plates = new HashSet<>();
        for (JieBusStop stop : table.goStopList) {
            plates.add(stop.plateNumber);
        }
        plates.remove("");
        assertFalse(plates.isEmpty());
    }

    @Test
    public void routesPassingStop() throws Exception {
        routes();
        assertEquals(new HashSet<>(Arrays.asList("300/0", "300/1", "35/0", "35/1")), passes(PTX));
    }

    @Test
    public void nearStops() throws Exception {
        Answers answers = new Answers();
        JieBusStopDAO.getNearStopList(STATION, answers);
        List<JieBusStop> stops = (List<JieBusStop>) answers.await(1);
        assertEquals(Arrays.asList("臺中車站", "臺中公園"), Arrays.asList(stops.get(0).name, stops.get(1).name));
        assertEquals(2, stops.size());
    }

    @Test
    public void favourites() throws Exception {
        assertEquals("市政府", favourite(table("300"), PTX).stopName);
    }

    @Test
    public void relaysDownUseCityApi() throws Exception {
        RelayStub.down.addAll(Arrays.asList("bus-relay.example", "transit-relay.example"));
        // The table's estimates fail with 無法取得公車動態, so the city API fills the same table.
        JieBusTable table = table("300");
        assertStatuses(CITY, table.goStopList);
        assertStatuses(CITY, table.backStopList);
        // The routes through a stop (asked by its name as bytes) and favourites come from the city API too.
        assertEquals(new HashSet<>(Arrays.asList("300/0", "300/1", "35/0", "35/1")), passes(CITY));
        assertEquals("市政府", favourite(table, CITY).stopName);
    }

    @Test
    public void cityApiAsksStopNamesWithAscii() throws Exception {
        // Both city API callers send every byte of a name mixing Chinese with ASCII, leading text and spaces too.
        for (String name : new String[] {"7-11臺中2店(公園路)", "臺中 車站"}) {
            Answers backup = new Answers();
            JieBusTaichungBackupPassDAO.getPassList(stop(name), backup);
            backup.await(1);
            assertEquals(name, TaichungCityBusStub.askedStopName);
            Answers city = new Answers();
            JieBusTaichungDAO.getPassList(stop(name), city);
            city.await(1);
            assertEquals(name, TaichungCityBusStub.askedStopName);
        }
    }

    @Test
    public void stopLeavingFeed() throws Exception {
        // Route 35 runs round the clock, so the stop had an estimate.
        assertStopLeavingFeed(() -> table("35"), RelayStub.missing);
    }

    @Test
    public void sameRouteIdInTainan() throws Exception {
        JieBusRoute route = new JieBusRoute();
        route.city = JieBusCityDAO.TAINAN;
        route.id = table("300").route.id;
        // Tainan's stop asset has no route 300, so not Taichung's table but a failure.
        Answers answers = new Answers();
        JieBusPTXTableDAO.getTableStop(route.city, route, answers);
        assertEquals("載入公車路線失敗", answers.awaitFailure());
        assertTrue(answers.results.isEmpty());
    }

    @Test
    public void cityMinutesToStatus() {
        String[] expected = {"進站中", "進站中", "將進站", "將進站", "4分", "末班已過", "未發車"};
        int[] minutes = {0, 1, 2, 3, 4, -3, -1};
        for (int i = 0; i < minutes.length; i++) {
            assertEquals(expected[i], JieBusTaichungBackupTableDAO.getStatus(minutes[i]));
        }
    }
}
