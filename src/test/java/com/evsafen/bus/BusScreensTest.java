/*
 * Drives the bus screens through AppDriver under Robolectric the way a person would: tapping
 * visible texts, waiting for others to appear, and reading titles and stored data. setUp and
 * tearDown reset the shared statics (default, current and last-query city, favourites, user
 * location), because they persist between tests in the same process. assertShows and showsMatch
 * poll until a text shows, and scrollTo walks every shown RecyclerView row by row so off-screen
 * rows count too. press, click and tap differ mainly in how much time they let pass after the
 * click. The tests cover the city picker, route search and table refresh, favourites, nearby stops
 * from a simulated GPS fix, an offline favourites load and the intercity from-to search.
 */
package com.evsafen.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.evsafen.bus.data.JieBusCityDAO;
import com.evsafen.bus.data.JieBusFavoriteDAO;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.util.JieLocalData;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.vo.JieLocation;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The bus screens driven from the main screen as a person would, against the stand-in servers (Taipei: 307, 262,
 * 0東, 紅30; InterCity: 1819, 1833). The data rules behind them are in TaipeiBusTest and InterCityBusTest.
 */
@RunWith(RobolectricTestRunner.class)
public class BusScreensTest {

    /** Every status text a Taipei ETA can give. */
    private static final String STATUS = "進站中|將進站|\\d+分|尚未發車|末班已過|交管不停|未營運|未發車";

    /**
     * Copies the shared userLocation's values when the test instance is built, so tearDown can
     * write each field back onto that same object.
     */
    private final JieLocation userLocation = new JieLocation(JieLocationTools.userLocation.name,
            JieLocationTools.userLocation.city, JieLocationTools.userLocation.lat, JieLocationTools.userLocation.lng);

    @Before
    public void setUp() {
        // App statics outlive a test under Robolectric: start (and leave) each one in Taipei with no favourites. The DAOs read
        // resources and files through the current activity.
        JieActivity.currentActivity = Robolectric.buildActivity(JieActivity.class).setup().get();
        // Resetting these here and again in tearDown means each test starts in Taipei, whatever
        // the previous test in this process left behind.
        JieBusCityDAO.defaultCity = JieBusCityDAO.TAIWAN;
        JieBusCityDAO.currentCity = JieBusCityDAO.TAIPEI;
        // This value is also written to lastQueryCity.data, which
        // cityPickerSwitchesAndRemembersSearchCity reads back.
        JieBusCityDAO.updateLastQueryCity(JieBusCityDAO.TAIPEI);
        JieBusFavoriteDAO.clear();
    }

    @After
    public void tearDown() {
        JieBusCityDAO.defaultCity = JieBusCityDAO.TAIWAN;
        JieBusCityDAO.currentCity = JieBusCityDAO.TAIPEI;
        JieBusCityDAO.updateLastQueryCity(JieBusCityDAO.TAIPEI);
        JieBusFavoriteDAO.clear();
        // Fields are restored one by one because other code holds the userLocation object itself.
        JieLocationTools.userLocation.name = userLocation.name;
        JieLocationTools.userLocation.city = userLocation.city;
        JieLocationTools.userLocation.lat = userLocation.lat;
        JieLocationTools.userLocation.lng = userLocation.lng;
    }

    /** Waits up to 10 s for every text to show (scrolling lists to it), and fails with what is shown. */
    private static void assertShows(AppDriver app, String... texts) {
        // Each text gets its own 10 s deadline, so checking three texts can take up to 30 s.
        for (String text : texts) {
            long end = System.currentTimeMillis() + 10000;
            while (!scrollTo(app, text) && System.currentTimeMillis() < end) {
                app.settle(200);
            }
            // Checked once more after the loop, so a timeout fails with the full list of shown
            // texts in its message.
            assertTrue(text + " in " + app.texts(), app.texts().contains(text));
        }
    }

    /** Scrolls the shown lists until a row shows text, as a person looking for it would. */
    private static boolean scrollTo(AppDriver app, String text) {
        // Ads are closed before each look, because an interstitial covering the screen would hide
        // its texts.
        app.closeAd();
        if (app.texts().contains(text)) {
            return true;
        }
        List<RecyclerView> lists = new ArrayList<>();
        all(app.top().getWindow().getDecorView(), RecyclerView.class, lists);
        for (RecyclerView list : lists) {
            // A list with no adapter counts as empty.
            int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            for (int i = 0; i < count; i++) {
                // Rows are scrolled to one at a time, and settle(0) runs the layout, because only
                // rows near the visible area are bound and can show text.
                list.scrollToPosition(i);
                app.settle(0);
                if (app.texts().contains(text)) {
                    return true;
                }
            }
            // After a miss, each list is scrolled back to the top so later lookups start from the
            // same state.
            list.scrollToPosition(0);
            app.settle(0);
        }
        return false;
    }

    /**
     * Clicks text and lets only 0.3 s pass, so a snackbar it raises is still up (AppDriver.click lets more time
     * pass on the looper clock than a snackbar stays).
     */
    private static void press(AppDriver app, String text) {
        // Waiting first ensures the target row is bound and shown before the view search.
        assertShows(app, text);
        List<TextView> views = new ArrayList<>();
        all(app.top().getWindow().getDecorView(), TextView.class, views);
        for (TextView view : views) {
            if (view.getText().toString().equals(text)) {
                View clickable = view;
                // The matching TextView often has no listener itself, so the climb goes up to the
                // first ancestor that has one, or to the root.
                while (!clickable.hasOnClickListeners() && clickable.getParent() instanceof View) {
                    clickable = (View) clickable.getParent();
                }
                clickable.performClick();
                // A 300 ms settle leaves a snackbar raised by the click still on screen for the
                // next step.
                app.settle(300);
                // Only the first matching view in layout order is clicked.
                return;
            }
        }
    }

    /** Clicks text once it shows. */
    private static AppDriver click(AppDriver app, String text) {
        assertShows(app, text);
        return app.click(text);
    }

    /** Waits up to 10 s for a text matching regex to show. */
    private static boolean showsMatch(AppDriver app, String regex) {
        long end = System.currentTimeMillis() + 10000;
        // The do-while checks at least once, even when the deadline has already passed.
        do {
            app.closeAd();
            for (String text : app.texts()) {
                if (text.matches(regex)) {
                    return true;
                }
            }
            app.settle(200);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /**
     * Returns null when no shown view of the type exists; the callers below use the result
     * directly.
     */
    private static <T extends View> T first(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        all(view, type, found);
        return found.isEmpty() ? null : found.get(0);
    }

    private static <T extends View> void all(View view, Class<T> type, List<T> found) {
        // A view that is not shown is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so matches come out in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    private static void tap(AppDriver app, View view) {
        view.performClick();
        app.settle(1500);
    }

    /** Main → 路線搜尋 → keypad 3, 0, 7 → the 307 row → its arrival table. */
    private static AppDriver openTable307() {
        AppDriver app = new AppDriver().startMain().click("路線搜尋").settle(1500);
        app.click("3").click("0").click("7");
        // The row is labelled by the route's two ends, not by its number.
        return click(app, "莒光新城-撫遠街").settle(3000);
    }

    @Test
    public void cityPickerSwitchesAndRemembersSearchCity() {
        AppDriver app = new AppDriver().startMain().click("路線搜尋").settle(1500);
        assertShows(app, "目前城市：大臺北");
        click(app, "   切換城市   ");
        // The title tells which screen is on top.
        assertEquals("請選擇城市", app.title());
        click(app, "南投縣").settle(3000);

        assertEquals("路線搜尋", app.title());
        assertShows(app, "目前城市：南投縣", "南投縣路線搜尋");
        app.click("6");
        assertShows(app, "6670");
        // Remembered: stored, and favourites (with the same footer in its header) open in it.
        assertEquals("NantouCounty", new JieLocalData("lastQueryCity.data").getDataList().get(0));
        app.back();
        // Setting the current city back to Taipei shows that favourites open in the remembered
        // search city, not in currentCity.
        JieBusCityDAO.currentCity = JieBusCityDAO.TAIPEI;
        app.click("最愛站牌").settle(1500);
        assertShows(app, "目前城市：南投縣", "目前沒有最愛站牌");
    }

    @Test
    public void routeSearchTableAndStop() {
        AppDriver app = new AppDriver().startMain().click("路線搜尋").settle(1500);
        assertShows(app, "大臺北路線搜尋");
        app.click("3");
        assertShows(app, "307", "紅30");
        app.click("0").click("7");
        // After 0 and 7 are typed, only routes starting with 307 remain.
        assertFalse(app.texts().contains("紅30"));

        click(app, "莒光新城-撫遠街").settle(3000);
        assertEquals("307", app.title());
        assertShows(app, "往撫遠街", "往莒光新城", "交管不停");
        assertTrue(app.texts().toString(), showsMatch(app, "\\d+秒後更新"));
        String updated = "";
        for (String text : app.texts()) {
            if (text.startsWith("最後更新時間：")) {
                updated = text;
            }
        }
        // An empty string means no "last updated" label was found.
        assertFalse(updated.isEmpty());
        // The footer timer reloads the table after 15 s.
        app.settle(17000);
        boolean refreshed = false;
        for (String text : app.texts()) {
            refreshed |= text.startsWith("最後更新時間：") && !text.equals(updated);
        }
        assertTrue(app.texts().toString(), refreshed);

        click(app, "臺北車站");
        app.click("路線站牌資訊");
        assertEquals("路線站牌資訊", app.title());
        assertShows(app, "臺北車站", "按此加入最愛站牌", "站牌其他行經路線");
        assertTrue(app.texts().toString(), showsMatch(app, STATUS));
    }

    @Test
    public void favouritesAddListDeleteAndKeep() {
        AppDriver app = openTable307();
        // ♥ from the table.
        click(app, "臺北車站");
        app.click("加入最愛站牌");
        assertShows(app, "♥ 臺北車站");
        // ♥ from the stop screen.
        click(app, "西門");
        app.click("路線站牌資訊");
        // press is used so the snackbar raised by adding a favourite is still up for its button to
        // be tapped.
        press(app, "按此加入最愛站牌");
        // The snackbar's button, while it shows
        app.click("   查看最愛站牌   ").settle(3000);

        assertEquals("最愛站牌", app.title());
        assertShows(app, "西門", "臺北車站", "307 → 往撫遠街");
        assertTrue(app.texts().toString(), showsMatch(app, STATUS));
        // Kept in the store; a drag swaps them there and a new screen shows the new order.
        List<String> stored = new JieLocalData("TaipeiFavorite.data").getDataList();
        // One stored entry for each of the two favourites added above.
        assertEquals(2, stored.size());
        // Swaps the two favourites through the DAO, which is what a drag does.
        JieBusFavoriteDAO.swap(0, 1);
        assertEquals("臺北車站", JieBusFavoriteDAO.getList().get(0).stopName);
        // Four backs return to the main screen, so the favourites screen is built anew and reads
        // the new order.
        app.back().back().back().back().click("最愛站牌").settle(3000);
        assertShows(app, "目前城市：大臺北");
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.indexOf("臺北車站") < texts.indexOf("西門"));

        // Delete mode removes one.
        app.click("取消最愛站牌");
        press(app, "西門");
        click(app, "   取消最愛   ").settle(3000);
        // An interstitial may come first; the favourite goes once it is closed.
        app.closeAd();
        // Checked after closeAd, since the favourite only disappears once any interstitial is
        // closed.
        assertFalse(app.texts().contains("西門"));
        List<JieBusFavorite> left = JieBusFavoriteDAO.getList();
        assertEquals(1, left.size());
        assertEquals("臺北車站", left.get(0).stopName);
    }

    @Test
    public void nearStopsListDistanceAndPassingRoutes() {
        Context context = RuntimeEnvironment.getApplication();
        // Grants location permission and supplies a GPS fix near 臺北車站, so the nearby list has
        // something to measure distance from.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(25.0467);
        location.setLongitude(121.5170);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);

        AppDriver app = new AppDriver().startMain().click("附近站牌");
        assertEquals("附近站牌", app.title());
        // The person allows location.
        ShadowActivity.PermissionsRequest request = shadowOf(app.top()).getLastRequestedPermission();
        // The permission request gets no answer of its own under Robolectric, so the test delivers
        // a grant for each requested permission.
        app.top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        app.settle(3000);
        assertTrue(app.texts().toString(), showsMatch(app, "距離約.*步行.*分鐘.*"));

        click(app, "臺北車站").settle(3000);
        assertEquals("站牌行經路線", app.title());
        assertShows(app, "307", "262", "0東");
        // The routes carry their ads among them, in place of the banner below.
        assertShows(app, "Placeholder ad");
        // The banner is hidden because the ads are placed among the route rows instead.
        assertEquals(View.GONE, ((JieUIActivity) app.top()).bodyBannerAdLayout.getVisibility());
    }

    @Test
    public void favouritesTellWhenTheirCitysRoutesFailToLoad() throws Exception {
        // Kaohsiung, searched last, takes its routes from its server only; none are kept from before, and the phone
        // is offline.
        JieBusCityDAO.updateLastQueryCity(JieBusCityDAO.KAOHSIUNG);
        AppDriver app = new AppDriver().startMain();
        // Empties the static route cache by reflection, so the routes must come from the network.
        Field routeLists = JieBusRouteDAO.class.getDeclaredField("routeHashMap");
        routeLists.setAccessible(true);
        ((Map<?, ?>) routeLists.get(null)).clear();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the route load fails.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // Favourites show the error in place of their loading message.
        click(app, "最愛站牌").settle(3000);
        assertShows(app, "沒有網路連線");
        assertFalse(app.texts().contains("正在載入中"));
    }

    @Test
    public void interCityFromToSearch() {
        JieBusCityDAO.defaultCity = JieBusCityDAO.INTER_CITY;
        // Both cities are set so the main screen starts in intercity mode.
        JieBusCityDAO.currentCity = JieBusCityDAO.INTER_CITY;
        AppDriver app = new AppDriver().startMain().click("起訖縣市搜尋").settle(2000);
        assertEquals("起訖縣市路線搜尋", app.title());
        assertShows(app, "臺北市", "桃園市");

        // The arrow swaps departure and arrival, so 桃園市 now comes before 臺北市.
        tap(app, app.top().findViewById(com.evsafen.ui.R.id.arrowImageView));
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.indexOf("桃園市") < texts.indexOf("臺北市"));
        // Tapping the departure city opens the arrival picker first; picking 南投縣, then 桃園市 and
        // 臺北市, leaves 臺北市 → 南投縣.
        click(app, "臺北市");
        assertEquals("請選擇到達縣市", app.title());
        click(app, "南投縣");
        click(app, "桃園市");
        assertEquals("請選擇出發縣市", app.title());
        click(app, "臺北市");
        assertShows(app, "臺北市", "南投縣");

        tap(app, first(app.top().getWindow().getDecorView(), FloatingActionButton.class));
        app.settle(2000);
        assertEquals("臺北市 → 南投縣", app.title());
        assertShows(app, "1833");
        SearchView search = first(app.top().getWindow().getDecorView(), SearchView.class);
        // The search box filters the results: 1819 hides 1833, and the prefix 183 shows it again.
        search.setQuery("1819", false);
        app.settle(500);
        assertFalse(app.texts().contains("1833"));
        search.setQuery("183", false);
        app.settle(500);
        click(app, "1833").settle(3000);
        assertEquals("1833", app.title());
        assertShows(app, "往日月潭");

        // Two backs close the table and return to the kept result list.
        app.back().back();
        assertShows(app, "臺北市 → 南投縣");
    }
}
