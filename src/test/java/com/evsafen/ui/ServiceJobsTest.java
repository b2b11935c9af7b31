/*
 * Drives the app through Robolectric with AppDriver, clicking shown texts, to check that route
 * pages, nearby services, directions, hotel lists and ads open the right screens or outside
 * intents, and then calls the nearby-app, bus-app and hotel-city lookups directly. Jobs that begin
 * on the main screen go through openFromMain, which clears the ad show time so an interstitial
 * dialog appears and is dismissed before the target screen is used. Rows that leave the app are
 * checked through tap, which returns the started intent. Static state such as
 * JieLocationTools.userLocation, JieActivity.openActivityPassObject and VponBanner.failLoads is
 * set by some tests before the screen that reads it starts.
 */
package com.evsafen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.evsafen.bus.AppDriver;
import com.evsafen.bus.activity.JieBusRouteStopActivity;
import com.evsafen.bus.activity.JieBusSearchRouteActivity;
import com.evsafen.gms.util.JieAdMobLoader;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.activity.JieUIDirectionsActivity;
import com.evsafen.ui.activity.JieUIHotelSiteActivity;
import com.evsafen.ui.activity.JieUINearbyActivity;
import com.evsafen.ui.activity.JieUIWebActivity;
import com.evsafen.ui.data.JieHotelSiteCityURLDAO;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieAdLoader;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.view.JieUINativeAdViewHolder;
import com.evsafen.ui.vo.JieHotelSite;
import com.evsafen.ui.vo.JieLocation;
import com.evsafen.ui.vo.JieWeb;
import com.evsafen.vpon.util.JieVponLoader;
import com.vpon.ads.VponBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 17-20 and 23: route info pages, nearby services, directions, hotel booking and ads, from the screens that open
 * them; then the nearby-service and hotel-city rules. A tall screen keeps every list row shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ServiceJobsTest {

    /**
     * Expected search page of the third hotel site for Taipei, shared by the stop's hotel list and
     * the city table checks, so both ways of reaching that city must give the same link.
     */
    private static final String TAIPEI_BOOKING = "https://www.booking.com/searchresults.zh-tw.html?ss=Taipei%2C%20Taiwan";

    /** Main → 路線搜尋 → keypad 3, 0, 7 → the 307 row → its arrival table. */
    private static AppDriver table307() {
        // The search screen is usable only after openFromMain has dismissed the interstitial shown
        // with it.
        AppDriver app = openFromMain(new AppDriver().startMain(), "路線搜尋");
        // The keypad clicks narrow the route list until the row clicked last is shown.
        app.click("3").click("0").click("7").click("莒光新城-撫遠街");
        // Arrival data loads asynchronously; waitFor does not fail on timeout, so a table that
        // never loads shows up as a failure in the caller's next step.
        return waitFor(app, "臺北車站");
    }

    /** Opens a screen from the main screen and closes the interstitial shown with it. */
    private static AppDriver openFromMain(AppDriver app, String text) {
        // Clears the recorded ad show time so that this click may show an interstitial, which the
        // assertions below require.
        EvsaFenTools.resetAdShowTime();
        app.click(text);
        // The interstitial is a platform AlertDialog, so the latest one recorded is taken, and its
        // title confirms it is the ad and not another dialog.
        AlertDialog interstitial = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(interstitial.isShowing());
        assertEquals("Placeholder ad", shadowOf(interstitial).getTitle().toString());
        // Pressing the positive button dismisses the ad; settle then lets the opened screen start
        // before the caller reads app.top().
        interstitial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return app.settle(300);
    }

    @Test
    public void routeInfoOpensItsPageInTheWebScreen() {
        // The info row of the arrival table opens the shared web screen with the route number as
        // subtitle.
        AppDriver app = table307().click("路線時刻表資訊");
        assertTrue(app.top() instanceof JieUIWebActivity);
        Toolbar toolbar = app.top().findViewById(R.id.toolbar);
        assertEquals("路線簡圖/時刻表", app.title());
        assertEquals("307", toolbar.getSubtitle().toString());

        WebView webView = app.top().findViewById(R.id.webView);
        String url = shadowOf(webView).getLastLoadedUrl();
        // Only the prefix is checked, since the rest of the address carries the route's own query.
        assertTrue(url, url.startsWith("https://ebus.gov.taipei/MapOverview"));
        // The opener lets images load with the page.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        assertFalse(webView.getSettings().getBlockNetworkImage());
        // While the page loads, the toolbar title shows the loading message in place of the route
        // title.
        assertEquals("正在載入中，請稍候...", app.title());
    }

    @Test
    public void aPageWithoutATitleIsNamedByItsAddress() {
        // The web screen reads its JieWeb from the static pass object when it starts, so it is set
        // before start; the empty first field is the missing title.
        JieActivity.openActivityPassObject.setPassObjects(new JieWeb("", "307", "https://ebus.gov.taipei/MapOverview", ""));
        AppDriver app = new AppDriver().start(JieUIWebActivity.class);
        WebView webView = app.top().findViewById(R.id.webView);
        String url = shadowOf(webView).getLastLoadedUrl();
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        // Progress 100 makes the screen ask the page for its source; the callback fetched next is
        // then fed by hand.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        // The page's source, read back from the page, has no <title>.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"<html><body>307</body></html>\"");
        // With no title in the returned source, the toolbar title falls back to the loaded
        // address.
        assertEquals(url, app.title());
    }

    @Test
    public void nearbyServicesWithoutLocationFromTheMainScreen() {
        AppDriver app = openFromMain(new AppDriver().startMain(), "大眾運輸工具搭乘建議路徑與規劃系統");
        assertTrue(app.top() instanceof JieUINearbyActivity);
        assertEquals("導航/街景與周邊服務", app.title());
        assertTrue(app.texts().containsAll(Arrays.asList("路線規劃", "▼ 目前位置的導航、街景與周邊服務",
                "Google 街景", "Google 地圖", "微笑單車", "捷運", "台鐵", "高鐵", "公車", "預訂飯店住宿")));

        // No location was set, so the street view link uses whatever JieLocationTools.userLocation
        // holds; reading it here keeps the expected address in step with it.
        JieLocation user = JieLocationTools.userLocation;
        assertEquals("https://www.google.com/maps/@?api=1&map_action=pano&viewpoint=" + user.lat + "," + user.lng
                + "&heading=-45&pitch=38&fov=80", tap(app, "開啟街景").getDataString());
        // Without a place the map row opens the plain map, unlike the directions link a stop gets
        // below.
        assertEquals("http://maps.google.com/maps", tap(app, "開啟地圖").getDataString());
        assertEquals("market://details?id=com.jiecode.taiwanrailway", tap(app, "查詢台鐵").getDataString());

        app.click("規劃路線");
        assertTrue(app.top() instanceof JieUIDirectionsActivity);
    }

    @Test
    public void nearbyServicesOfAStopAndItsHotels() {
        AppDriver app = table307().click("臺北車站");
        // Clicking a stop on the table shows a chooser; item 1 leads to the stop's own screen
        // after the 2 s settle.
        choose(1);
        app.settle(2000);
        assertTrue(app.top() instanceof JieBusRouteStopActivity);
        app.click("查詢服務");
        assertTrue(app.top() instanceof JieUINearbyActivity);
        assertTrue(app.texts().containsAll(Arrays.asList("臺北車站", "▼ 此地點的導航、街景與周邊服務", "查看此地點周邊的街景")));
        // With a place, the map row asks for transit directions to the stop's coordinates.
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=25.0465,121.5171&travelmode=transit",
                tap(app, "開啟地圖").getDataString());

        // The stop's hotels: Booking.com first, each site's page for Taipei.
        app.click("查詢訂房");
        assertTrue(app.top() instanceof JieUIHotelSiteActivity);
        assertTrue(app.texts().containsAll(Arrays.asList("臺北車站", "▼ 查詢此地點周邊的飯店住宿")));
        // The stop's coordinates fall in Taipei, so each site opens its Taipei search page.
        assertEquals(TAIPEI_BOOKING, tap(app, "Booking.com").getDataString());
        assertEquals("https://www.agoda.com/zh-tw/search?textToSearch=Taipei%2C%20Taiwan", tap(app, "Agoda").getDataString());
    }

    @Test
    public void hotelSitesWithoutLocationOpenTheirHomePages() {
        AppDriver app = openFromMain(new AppDriver().startMain(), "全球飯店搜尋引擎讓您輕鬆訂房比價");
        assertTrue(app.top() instanceof JieUIHotelSiteActivity);
        assertEquals("飯店訂房比價查詢", app.title());
        assertTrue(app.texts().containsAll(Arrays.asList("預訂飯店住宿", "HotelsCombined", "Agoda", "Booking.com")));
        // With no place given, each site opens its home page instead of a city search.
        assertEquals("https://www.hotelscombined.com.tw/", tap(app, "HotelsCombined").getDataString());
        assertEquals("https://www.booking.com/index.zh-tw.html", tap(app, "Booking.com").getDataString());
    }

    @Test
    public void directionsLocateTheUserThenLoadTheMapsPage() {
        AppDriver app = new AppDriver().start(JieUIDirectionsActivity.class);
        Activity activity = app.top();
        // Started directly, the screen shows its padded title and a waiting message in the status
        // footer while the footer layout stays hidden.
        assertEquals("   路線規劃", app.title());
        JieUIDirectionsActivity directions = (JieUIDirectionsActivity) activity;
        assertEquals("正在查詢路線規劃中，請稍候...", directions.statusFooter.descTextView.getText().toString());
        assertEquals(View.GONE, directions.footerLayout.getVisibility());

        // Granting in the shadow application makes permission checks agree with the granted answer
        // handed to the screen later.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) activity.getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.0330);
        fix.setLongitude(121.5654);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The last known GPS fix becomes the origin; it must be in place before the permission
        // answer triggers the lookup.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        answerLocationRequest(app, PackageManager.PERMISSION_GRANTED);

        WebView webView = activity.findViewById(R.id.webView);
        // The origin prints 25.0330 as 25.033, since the double's trailing zero is dropped.
        assertEquals("https://www.google.com/maps/dir/?api=1&origin=25.033,121.5654&dir_action=navigate",
                shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void directionsShowTheErrorLayoutWhenLocatingFails() {
        AppDriver app = new AppDriver().start(JieUIDirectionsActivity.class);
        // A denied answer shows the error layout; the web view stays hidden and loads nothing, so
        // its last loaded URL is null.
        answerLocationRequest(app, PackageManager.PERMISSION_DENIED);
        assertEquals(View.VISIBLE, app.top().findViewById(R.id.defaultLayout).getVisibility());
        assertEquals(View.GONE, app.top().findViewById(R.id.webView).getVisibility());
        assertTrue(app.texts().containsAll(Arrays.asList("定位失敗", "無法取得目前所在位置")));
        assertEquals(null, shadowOf((WebView) app.top().findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void adsRunThroughTheStandIns() {
        AppDriver app = new AppDriver().startMain();
        // The main screen carries a banner or a header ad.
        assertTrue(app.texts().toString(), app.texts().toString().contains("Placeholder"));

        // Opening a screen from the main screen shows an interstitial (closed in openFromMain).
        openFromMain(app, "路線搜尋");
        assertTrue(app.top() instanceof JieBusSearchRouteActivity);

        // The results carry a native ad row before the routes.
        app.click("3").settle(2000);
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("Placeholder ad") && texts.contains("307"));
        // A lower index means the ad row comes before the route row in shown order.
        assertTrue(texts.indexOf("Placeholder ad") < texts.indexOf("307"));
    }

    @Test
    public void anInterstitialShowsOnceAndIsReadyOnlyOnceLoaded() {
        AppDriver app = new AppDriver().start(JieUIDirectionsActivity.class);
        JieVponLoader vpon = new JieVponLoader();
        // Both loader types run the same sequence through the JieAdLoader interface.
        for (JieAdLoader loader : new JieAdLoader[] {new JieAdMobLoader(), vpon}) {
            loader.loadInterstitialAd();
            app.settle(100);
            // Reset before each show so that only the loaded state decides whether showing
            // succeeds.
            EvsaFenTools.resetAdShowTime();
            assertTrue(loader.showInterstitialAd());
            // closeAd dismisses the shown ad over the started screen so the next steps run without
            // it.
            assertTrue(app.closeAd());
            // The shown ad is used up until the next load.
            EvsaFenTools.resetAdShowTime();
            assertFalse(loader.isInterstitialAdLoaded());
            assertFalse(loader.showInterstitialAd());
        }
        // A load that replaces a loaded ad is not ready before it has loaded.
        vpon.loadInterstitialAd();
        app.settle(100);
        vpon.loadInterstitialAd();
        assertFalse(vpon.isInterstitialAdLoaded());
    }

    @Test
    public void failedAndReplacedBannersLeaveOneLiveAd() {
        AppDriver app = new AppDriver().start(JieUIDirectionsActivity.class);
        // Each failed Vpon banner falls back to a native ad: it replaces the last one, and without a layout it goes
        // to the caller alone.
        final List<Object> ads = new ArrayList<>();
        RelativeLayout layout = new RelativeLayout(app.top());
        JieVponLoader vpon = new JieVponLoader();
        // The static switch makes each VponBanner load fail; the finally block resets it so later
        // tests get normal banners.
        VponBanner.failLoads = true;
        try {
            // Two failed loads into one layout must leave a single child: the second fallback ad
            // replaces the first.
            vpon.loadBannerAd(layout, null);
            vpon.loadBannerAd(layout, null);
            // With a null layout the fallback ad is handed only to the response's onSuccess.
            vpon.loadBannerAd(null, new JieResponse() {
                @Override
                public void onSuccess(Object result, JiePassObject passObject) {
                    ads.add(result);
                }

                @Override
                public void onFailure(String message, JiePassObject passObject) {
                }
            });
            app.settle(100);
        } finally {
            VponBanner.failLoads = false;
        }
        // One child despite two failed loads into this layout.
        assertEquals(1, layout.getChildCount());
        assertTrue(ads.get(0) instanceof JieUINativeAdViewHolder);

        // An AdMob banner replaced by the one its click loads is destroyed, so it reports no more clicks.
        layout = new RelativeLayout(app.top());
        // Clicking an AdMob banner loads a replacement into the same layout.
        new JieAdMobLoader().loadBannerAd(layout, null);
        app.settle(100);
        View first = layout.getChildAt(0);
        first.performClick();
        app.settle(100);
        View second = layout.getChildAt(0);
        assertNotSame(first, second);
        // The first banner, clicked again after being replaced, must not load another; the layout
        // still holds the second.
        first.performClick();
        app.settle(100);
        assertSame(second, layout.getChildAt(0));
    }

    @Test
    public void aSecondLookupLeavesOneLocationListener() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Each of the two directions screens requests location and is answered with a grant.
        for (int i = 0; i < 2; i++) {
            answerLocationRequest(new AppDriver().start(JieUIDirectionsActivity.class), PackageManager.PERMISSION_GRANTED);
        }
        // After both lookups only one listener is registered, so the second lookup leaves none
        // behind from the first.
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
    }

    // --- rules ---

    @Test
    public void nearbyAppServicesAimAtTheGivenPlaceElseTheUser() {
        // Without a place the MRT row looks at the user (Taipei); with a place in Tainan, which has no MRT app, it
        // offers the maker's other apps.
        JieLocationTools.userLocation.lat = 25.0478;
        // The screen reads the shared user location in place when no place is passed, so these
        // fields are set before it starts.
        JieLocationTools.userLocation.lng = 121.5170;
        AppDriver app = new AppDriver().start(JieUINearbyActivity.class);
        assertEquals("market://details?id=com.evsafen.taiwanmetro", tap(app, "查詢捷運").getDataString());

        // A JieLocation in the static pass object becomes the place the next screen aims at.
        JieActivity.openActivityPassObject.setPassObjects(new JieLocation("臺南火車站", 22.9971, 120.2126));
        app = new AppDriver().start(JieUINearbyActivity.class);
        assertEquals("market://search?q=pub:Example Studio", tap(app, "查詢捷運").getDataString());
    }

    @Test
    public void busAppOpensInTheRegionOfThePlace() {
        // A set-up JieActivity lets the launch made by openBusApp be read from its shadow.
        Activity activity = Robolectric.buildActivity(JieActivity.class).setup().get();
        ComponentName busApp = new ComponentName("com.evsafen.ebustaiwan", "com.evsafen.ebustaiwan.MainActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The bus app is registered with a launcher filter so that it can be found as an app that
        // can be launched.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(busApp);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(busApp, launcher);

        // Only the place carries data; the four empty strings leave the other arguments blank.
        EvsaFenTools.openBusApp(new JieLocation("新竹火車站", 24.8016, 120.9716), "", "", "", "");
        // The region comes from the place's coordinates and travels in the extra keyed "4".
        assertEquals("Hsinchu", shadowOf(activity).getNextStartedActivity().getStringExtra("4"));
    }

    @Test
    public void hotelCityURLTable() {
        // Site indexes 0, 1 and 2 pick the three sites, each with its own home url field.
        JieHotelSite hotelscombined = new JieHotelSite(0), agoda = new JieHotelSite(1), booking = new JieHotelSite(2);
        // 台 and 臺, with or without 市/縣, name the same city.
        assertEquals(TAIPEI_BOOKING, JieHotelSiteCityURLDAO.getHotelSiteCityURL(booking, "台北市"));
        assertEquals(TAIPEI_BOOKING, JieHotelSiteCityURLDAO.getHotelSiteCityURL(booking, "臺北"));
        assertEquals("https://www.hotelscombined.com.tw/Hotels/Search?destination=Keelung%2C%20Taiwan",
                JieHotelSiteCityURLDAO.getHotelSiteCityURL(hotelscombined, "基隆市"));
        // A city not in the table gives the site's home page.
        assertEquals(agoda.url, JieHotelSiteCityURLDAO.getHotelSiteCityURL(agoda, "東京"));
        // A place without a city name is placed in its nearest city.
        assertEquals(TAIPEI_BOOKING, booking.getHotelSiteCityURL(new JieLocation("臺北車站", 25.0465, 121.5171)));
    }

    // --- helpers ---

    /** Lets the app run until the screen shows text, for at most 15 s. */
    private static AppDriver waitFor(AppDriver app, String text) {
        // Thirty rounds of 500 ms give the 15 s bound; the loop stops early once the text is shown
        // and returns either way without failing.
        for (int i = 0; i < 30 && !app.texts().contains(text); i++) {
            app.settle(500);
        }
        return app;
    }

    /** Picks an item of the shown chooser. */
    private static void choose(int index) {
        // The chooser is an androidx AlertDialog, unlike the platform dialog of the interstitial,
        // so it is fetched through ShadowDialog and cast.
        androidx.appcompat.app.AlertDialog chooser = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The index serves as both position and id; idling the main looper then runs what the item
        // listener posted.
        chooser.getListView().performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void answerLocationRequest(AppDriver app, int result) {
        // The screen must already have asked for permissions; the same answer is given for every
        // requested permission and passed straight to onRequestPermissionsResult.
        ShadowActivity.PermissionsRequest request = shadowOf(app.top()).getLastRequestedPermission();
        assertNotNull(request);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        app.top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // One second of settling lets the location lookup and the screen's response to it finish.
        app.settle(1000);
    }

    /** Taps a shown text of a row that leaves the app and gives the intent it started. */
    private static Intent tap(AppDriver app, String text) {
        // A click that started no outside intent fails the assertion with the tapped text as its
        // message.
        Intent intent = app.click(text).outsideIntent();
        assertNotNull(text, intent);
        return intent;
    }
}
