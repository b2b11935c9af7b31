package com.evsafen.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evsafen.bus.activity.JieBusPassActivity;
import com.evsafen.bus.activity.JieBusRouteStopMapActivity;
import com.evsafen.bus.activity.JieBusTableActivity;
import com.evsafen.bus.data.JieBusCityDAO;
import com.evsafen.bus.data.JieBusStopDAO;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.activity.JieUILocationMapActivity;
import com.evsafen.ui.activity.JieUINearbyActivity;
import com.evsafen.ui.content.JieUIMapContent;
import com.evsafen.ui.vo.JieLocation;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The map jobs (13 near stops map, 14 route map, 15 stop map) in city Taipei, from their openers, against the
 * ebus.gov.taipei stand-in (stubs/server/data/taipei.txt) and the Google Maps stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    @Before
    public void setUp() {
        // The city list reads its resources through the current activity.
        JieActivity.currentActivity = Robolectric.buildActivity(JieActivity.class).setup().get();
        JieBusCityDAO.currentCity = JieBusCityDAO.TAIPEI;
    }

    private static JieBusStop stop(String id, String name, double lat, double lng) {
        JieBusStop stop = new JieBusStop();
        stop.id = id;
        stop.name = name;
        stop.lat = lat;
        stop.lng = lng;
        return stop;
    }

    /** What the screen shows once an interstitial of the ad stand-in, if one came up, is closed. */
    private static List<String> texts(AppDriver app) {
        app.closeAd();
        return app.texts();
    }

    /** The text of the title's marker with its info window open. */
    private static String infoWindow(AppDriver app, String title) {
        for (String text : texts(app)) {
            if (text.startsWith(title + "\n")) {
                return text;
            }
        }
        throw new AssertionError("no info window of " + title + " in " + texts(app));
    }

    private static MapView mapView(AppDriver app) {
        return app.top().findViewById(com.evsafen.ui.R.id.mapView);
    }

    /** The titles of the markers shown, in the order added. */
    private static List<String> markers(AppDriver app) {
        List<String> titles = new ArrayList<>();
        MapView view = mapView(app);
        for (int i = 0; i < view.getChildCount(); i++) {
            titles.add(((TextView) view.getChildAt(i)).getText().toString().split("\n")[0]);
        }
        return titles;
    }

    private static GoogleMap map(AppDriver app) {
        final GoogleMap[] map = new GoogleMap[1];
        mapView(app).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** Drags the map with a finger from a blank corner so that its centre comes to lat/lng. */
    private static void dragTo(AppDriver app, double lat, double lng) {
        CameraPosition camera = map(app).getCameraPosition();
        MapView view = mapView(app);
        double pixelsPerDegree = 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom) / 360;
        float dx = (float) ((camera.target.longitude - lng) * pixelsPerDegree);
        float dy = (float) ((lat - camera.target.latitude) * pixelsPerDegree);
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 5 + dx, 5 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, 5 + dx, 5 + dy, 0));
        app.settle(500);
    }

    @Test
    public void nearStopsMap() {
        AppDriver app = new AppDriver().startMain().click("站牌地圖");
        assertEquals("站牌地圖", app.title());

        // The user stands by 西門 and allows locating when the app asks.
        Activity activity = app.top();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) activity.getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.0425);
        fix.setLongitude(121.5085);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        app.settle(3000);

        // The map is at the user and shows the stops around, then the search marker.
        CameraPosition camera = map(app).getCameraPosition();
        assertEquals(25.0425, camera.target.latitude, 1e-9);
        assertEquals(121.5085, camera.target.longitude, 1e-9);
        assertEquals(Arrays.asList("西門", "西門", "目前搜尋位置"), markers(app));
        assertTrue(texts(app).toString(), texts(app).contains("以目前地圖位置為中心搜尋"));

        // A tap on a stop marker opens its info window with the distance and walk time; a tap on that, its pass list.
        String window = infoWindow(app.click("西門"), "西門");
        assertTrue(window, window.matches("西門\n約\\d+\\.\\d公尺\\(步行\\d+分鐘\\)"));
        app.click(window);
        assertTrue(app.top() instanceof JieBusPassActivity);
        app.back();

        // Moving the map to 善導寺 moves the search there; the distance is still from the user.
        dragTo(app, 25.0449, 121.5231);
        app.click("     搜尋附近站牌     ").settle(3000);
        assertEquals(Arrays.asList("善導寺", "善導寺", "目前搜尋位置"), markers(app));
        window = infoWindow(app.click("善導寺"), "善導寺");
        assertTrue(window, window.matches("善導寺\n約1\\.\\d\\d公里\\(步行2\\d分鐘\\)"));

        // The search marker leads to nearby services.
        app.click("目前搜尋位置").click("目前搜尋位置");
        assertTrue(app.top() instanceof JieUINearbyActivity);
    }

    @Test
    public void routeMap() throws Exception {
        JieBusRoute route = new JieBusRoute();
        route.city = "Taipei";
        route.id = "0100030700";
        route.name = "307";
        JieActivity.openActivityPassObject.setPassObjects(route);
        AppDriver app = new AppDriver().start(JieBusTableActivity.class).settle(2000).click("路線站牌地圖");

        // The outbound stops with their line; the first stop is the target, its info window open.
        assertEquals("路線站牌地圖", app.title());
        assertTrue(texts(app).contains("307 → 往撫遠街"));
        assertEquals(Arrays.asList("莒光新城", "板橋車站", "西門", "臺北車站", "忠孝新生", "忠孝復興", "撫遠街"), markers(app));
        Field polylines = MapView.class.getDeclaredField("polylines");
        polylines.setAccessible(true);
        assertEquals(1, ((List<?>) polylines.get(mapView(app))).size());
        CameraPosition camera = map(app).getCameraPosition();
        assertEquals(25.00310, camera.target.latitude, 1e-9);

        // A tap on the open info window leads to nearby services of that stop.
        app.click("莒光新城");
        assertTrue(app.top() instanceof JieUINearbyActivity);

        // A route without coordinates has no map.
        JieBusTable table = new JieBusTable();
        table.route = route;
        table.goStopList.add(stop("1", "甲站", 0, 0));
        table.goStopList.add(stop("2", "乙站", 0, 0));
        JieActivity.openActivityPassObject.setPassObjects(table, 0, null);
        Activity map = app.start(JieBusRouteStopMapActivity.class).top();
        assertTrue(texts(app).contains("此路線不支援站牌地圖"));
        app.click("返回");
        assertTrue(map.isFinishing());
    }

    @Test
    public void stopMap() {
        JieActivity.openActivityPassObject.setPassObjects(stop("1000131", "臺北車站", 25.04650, 121.51710));
        AppDriver app = new AppDriver().start(JieBusPassActivity.class).click("站牌地圖");
        assertTrue(app.top() instanceof JieUILocationMapActivity);
        assertEquals("站牌地圖", app.title());
        assertTrue(texts(app).contains("臺北車站"));
        assertEquals(Arrays.asList("臺北車站"), markers(app));

        app.click("導航/街景與周邊服務");
        assertTrue(app.top() instanceof JieUINearbyActivity);

        // A place at 0,0 is refused.
        JieActivity.openActivityPassObject.setPassObjects(new JieLocation("無座標", 0, 0), "站牌地圖");
        Activity map = app.start(JieUILocationMapActivity.class).top();
        assertTrue(texts(app).contains("此地點不支援地圖"));
        app.click("返回");
        assertTrue(map.isFinishing());
    }

    @Test
    public void markerOfStopIsFoundByPosition() {
        JieBusStop stop = stop("1000131", "臺北車站", 25.04650, 121.51710);
        JieActivity.openActivityPassObject.setPassObjects(JieBusStopDAO.getStopLocation(stop));
        AppDriver app = new AppDriver().start(JieUILocationMapActivity.class);
        JieUIMapContent content = null;
        for (Fragment fragment : ((FragmentActivity) app.top()).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof JieUIMapContent) {
                content = (JieUIMapContent) fragment;
            }
        }
        assertEquals("臺北車站", content.getMarker(stop).getTitle());
        // The same name across the road is another stop.
        assertNull(content.getMarker(stop("1000132", "臺北車站", 25.04670, 121.51730)));
    }
}
