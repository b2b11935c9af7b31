/*
 * Static helpers that work through JieActivity.currentActivity. They read app and device details,
 * convert units, show or hide the keyboard, open URLs, app stores, maps and other apps, share
 * content, use the clipboard and check connectivity. The permission-gated actions (phone calls,
 * location and image sharing) each follow the same pattern: store the pending input in a static
 * field, request the permission with one of the three request codes, and finish when
 * requestPermissionsResult or settingPermissionsResult is later called with that code. An
 * ad-throttle timestamp lives on one private shared instance. Most helpers need currentActivity to
 * be set before they are called.
 */
package com.evsafen.ui.util;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.data.JieTaiwanCityLocationDAO;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.vo.JieLocation;

import java.util.Date;

public class EvsaFenTools {
    /**
     * Each request code is used twice: once with requestPermissions and once with
     * startActivityForResult for the matching settings screen. The result handlers switch on these
     * values, so every code must stay unique.
     */
    public static final int PERMISSION_CALL_PHONE_REQUEST_CODE = 100;
    public static final int PERMISSION_LOCATION_REQUEST_CODE = 101;
    public static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 102;

    /**
     * 單例模式
     */
    private static EvsaFenTools sharedInstance = new EvsaFenTools();

    /**
     * Holds the number passed to call() while the CALL_PHONE permission is pending; the grant
     * branches call call() again with it.
     */
    public static String currentCallPhone = "";
    /**
     * Set by enableLocation and read by both result handlers under the location code; each later
     * call to enableLocation replaces it.
     */
    private static JieResponse enableLocationResponse = null;
    /**
     * Holds the bitmap from a shareImage call that is still waiting for storage permission, so a
     * later grant can share it.
     */
    private static Bitmap currentShareImage = null;
    /**
     * Chooser title stored together with currentShareImage and passed back to shareImage on grant.
     */
    private static String currentShareImageIntentTitle = "";

    /**
     * Epoch milliseconds of the last allowed ad; 0 means no ad has been allowed since start or
     * since resetAdShowTime.
     */
    private long adShowedTime = 0;

    /**
     * Returns whether enough seconds have passed since the last allowed ad. isResetTimer controls
     * whether an allowed check restarts the timer, so a caller can check without using up the
     * slot.
     */
    public static boolean isAllowShowAd(boolean isResetTimer) {
        // The interval comes from a string resource and is parsed as a whole number; a value that
        // is not an integer makes parseInt throw here.
        int interval = Integer.parseInt(JieResource.getString(R.string.showAdTimeInterval));

        boolean isAllow = false;
        // The first check always allows the ad and starts the timer, even when isResetTimer is
        // false.
        if (EvsaFenTools.sharedInstance.adShowedTime == 0) {
            isAllow = true;
            EvsaFenTools.sharedInstance.adShowedTime = new Date().getTime();
        } else {
            Date checkTime = new Date();
            checkTime.setTime(EvsaFenTools.sharedInstance.adShowedTime);

            // The helper's result is negated before the comparison. With an interval of 60 and a
            // negated value of 90, the check passes; with 45 it fails, and the timer is left
            // unchanged.
            if (-JieDateTools.timeIntervalSinceNowSecond(checkTime) >= interval) {
                isAllow = true;

                // When this is false, the timer keeps its old start time, so later checks keep
                // passing until some call resets it.
                if (isResetTimer) {
                    EvsaFenTools.sharedInstance.adShowedTime = new Date().getTime();
                }
            }
        }

        return isAllow;
    }

    /**
     * Setting the timer to 0 makes the next isAllowShowAd call take the first-check branch and
     * allow at once.
     */
    public static void resetAdShowTime() {
        EvsaFenTools.sharedInstance.adShowedTime = 0;
    }

    /**
     * 取得目前應用程式 Package Name
     *
     * @return
     */
    public static String getPackageName() {
        // Reads the name from the current activity, so it returns the running app's own package.
        // openMoreApp, openMRTApp and openBusApp compare this value to pick their target app.
        return JieActivity.currentActivity.getPackageName();
    }

    /**
     * 取得目前應用程式名稱
     *
     * @return
     */
    public static String getAppName() {
        return JieResource.getString(R.string.appName);
    }

    /**
     * 取得版本名稱
     *
     * @return
     */
    public static String getAppVersionName() {
        String versionName = "";

        try {
            // On NameNotFoundException the error is printed and the empty default is returned, so
            // callers must accept "".
            versionName = JieActivity.currentActivity.getPackageManager().getPackageInfo(EvsaFenTools.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            JiePrint.print(e);
        }

        return versionName;
    }

    /**
     * 取得版本號碼
     *
     * @return
     */
    public static int getAppVersionCode() {
        int versionCode = 0;

        try {
            // On NameNotFoundException the error is printed and 0 is returned.
            versionCode = JieActivity.currentActivity.getPackageManager().getPackageInfo(EvsaFenTools.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            JiePrint.print(e);
        }

        return versionCode;
    }

    /**
     * 取得裝置 Android ID
     *
     * @return
     */
    public static String getAndroidId() {
        // Reads Settings.Secure.ANDROID_ID through the current activity's content resolver.
        return Settings.Secure.getString(JieActivity.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 取得螢幕高度
     *
     * @return
     */
    public static int getScreenHeight() {
        // Fills a fresh DisplayMetrics from the default display of the current activity's window
        // manager and returns its pixel height.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        JieActivity.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }

    /**
     * 取得螢幕寬度
     *
     * @return
     */
    public static int getScreenWidth() {
        // Same lookup as getScreenHeight, returning the width in pixels.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        JieActivity.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    /**
     * 取得狀態列高度
     *
     * @return
     */
    public static int getStatusbarHeight() {
        // Stays 0 when the platform has no dimen resource with this name.
        int result = 0;

        // Looks up the dimen by name in the "android" package at runtime; getIdentifier returns 0
        // when no such resource exists, which the check below catches.
        int resourceId = JieActivity.currentActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = JieActivity.currentActivity.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * 將 DP 轉換為 PX
     *
     * @param dp
     * @return
     */
    public static int dpToPx(int dp) {
        // The float result is truncated, not rounded. At density 2.0, 16 dp gives 32 px; at
        // density 1.5, 15 dp gives 22.5, which becomes 22.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, JieActivity.currentActivity.getResources().getDisplayMetrics());

        return px;
    }

    /**
     * 將 SP 轉換為 PX
     *
     * @param sp
     * @return
     */
    public static int spToPx(int sp) {
        // Same conversion as dpToPx, but scaled-pixel units also apply the user's font scale, and
        // the result is truncated toward zero.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, JieActivity.currentActivity.getResources().getDisplayMetrics());

        return px;
    }

    /**
     * 打開鍵盤
     */
    public static void showKeyboard(EditText editText) {
        // The request is sent only when some view already has focus; otherwise the call does
        // nothing, even if editText itself could take focus.
        if (JieActivity.currentActivity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) JieActivity.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 關閉鍵盤
     */
    public static void closeKeyboard() {
        // The window token of the focused view is needed to hide the keyboard; without a focused
        // view nothing is hidden.
        View view = JieActivity.currentActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) JieActivity.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 開啟 URL 連結
     * 預設使用 Chrome Custom Tab
     *
     * @param url
     */
    public static void openURL(String url) {
        // The default path uses a Custom Tab rather than the system browser.
        EvsaFenTools.openURL(url, false);
    }

    /**
     * 開啟 URL 連結
     * isUseSystem 為 true 時使用系統瀏覽器開啟網址，否則使用 Chrome Custom Tab
     *
     * @param url
     * @param isUseSystem
     */
    public static void openURL(String url, boolean isUseSystem) {
        // The system path sends a plain ACTION_VIEW intent, so the URI scheme decides which app
        // handles it.
        if (isUseSystem) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            JieActivity.currentActivity.startActivity(intent);
        } else {
            // The Custom Tab uses the app's primary color for its toolbar, shows the page title
            // and adds the default share item.
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(JieColor.primary);
            builder.setShowTitle(true);
            builder.addDefaultShareMenuItem();

            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(JieActivity.currentActivity, Uri.parse(url));
        }
    }

    /**
     * 是否有安裝 App
     *
     * @param packageName
     * @return 是否有安裝 App
     */
    public static boolean isAppInstalled(String packageName) {
        // Any exception from the lookup counts as "not installed"; GET_ACTIVITIES only widens what
        // the unused result would hold.
        try {
            JieActivity.currentActivity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * 開啟 App
     *
     * @param packageName
     */
    public static void openApp(String packageName, Object... params) {
        // Any exception while building or starting the intent is treated as the app being absent,
        // including the case where getLaunchIntentForPackage returns null.
        try {
            Intent appIntent = JieActivity.currentActivity.getPackageManager().getLaunchIntentForPackage(packageName);

            // Extras are keyed by position as strings "0", "1", "2" and so on, so the receiving
            // app must read them by index in the order they were passed.
            for (int i = 0; i < params.length; i++) {
                if (params[i] instanceof Integer) {
                    // Integer, Double and Float values keep their numeric extra type by
                    // round-tripping through toString and parse. Any other type is stored as its
                    // toString text, and a null element throws and falls into the catch.
                    appIntent.putExtra(i + "", Integer.parseInt(params[i].toString()));
                } else if (params[i] instanceof Double) {
                    appIntent.putExtra(i + "", Double.parseDouble(params[i].toString()));
                } else if (params[i] instanceof Float) {
                    appIntent.putExtra(i + "", Float.parseFloat(params[i].toString()));
                } else {
                    appIntent.putExtra(i + "", params[i].toString());
                }
            }

            JieActivity.currentActivity.startActivity(appIntent);
        } catch (Exception e) {
            // The fallback shows an orange tip and then sends the user to a store page for the
            // same package name.
            JieTips.show("請先安裝App\n安裝後即可自動連結查詢", JieColor.orange);
            EvsaFenTools.openGooglePlay(packageName);
        }
    }

    /**
     * 開啟 App 的設定頁面
     *
     * @param packageName
     */
    public static void openAppSetting(String packageName) {
        // Keeps only the part before the first colon, so "com.app:remote" becomes "com.app".
        if (packageName.contains(":")) {
            packageName = packageName.split(":")[0];
        }

        // Tries the detail screen for this one package first; if no activity handles it, the
        // general application list is opened instead.
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + packageName));
            JieActivity.currentActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            JieActivity.currentActivity.startActivity(intent);
        }
    }

    /**
     * Starts the system uninstall flow for the given package; nothing is caught, so a missing
     * handler throws to the caller.
     */
    public static void uninstallApp(String packageName) {
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse("package:" + packageName));
        JieActivity.currentActivity.startActivity(intent);
    }

    public static String getDeviceManufacture() {
        return Build.MANUFACTURER;
    }

    /**
     * Case-insensitive substring test on Build.MANUFACTURER, which decides the AppGallery route in
     * openGooglePlay and openMoreApp.
     */
    public static boolean isHWDevice() {
        return EvsaFenTools.getDeviceManufacture().toLowerCase().contains("huawei");
    }

    /**
     * 開啟 GooglePlay 上的應用程式
     *
     * @param packageName
     */
    public static void openGooglePlay(String packageName) {
        // The first attempt uses the store's market scheme; the fallbacks below run only when no
        // activity handles that intent.
        try {
            JieActivity.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            // On devices whose manufacturer matches isHWDevice, the AppGallery route replaces the
            // web store page.
            if (EvsaFenTools.isHWDevice()) {
                EvsaFenTools.openAppGallery(packageName);
            } else {
                // Otherwise the same details page is tried as a web URL, first through any app
                // that can view it, then through a Custom Tab.
                String url = "http://play.google.com/store/apps/details?id=" + packageName;

                try {
                    JieActivity.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (android.content.ActivityNotFoundException anfex) {
                    EvsaFenTools.openURL(url);
                }
            }
        }
    }

    /**
     * 開啟 AppGallery 上的應用程式
     *
     * @param packageName
     */
    public static void openAppGallery(String packageName) {
        // Uses the AppGallery's own scheme; when nothing handles it, a tip with a button is shown
        // instead of opening anything.
        try {
            JieActivity.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("appmarket://details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            // The button callback opens a fixed web page for the user to install the store app;
            // nothing opens until the tip is tapped.
            JieTips.show("請先下載 App Gallery", "按此下載", JieColor.orange, new JieCallback() {
                @Override
                public void onComplete(Object object, JiePassObject passObject) {
                    EvsaFenTools.openURL("https://appgallery.huawei.com/#/app/C102732351");
                }
            });
        }
    }

    /**
     * 開啟更多 APP
     */
    public static void openMoreApp() {
        // On those devices it links to one of two fixed apps, picking the one that is not the
        // running package; otherwise it runs a store search by publisher.
        if (EvsaFenTools.isHWDevice()) {
            if (EvsaFenTools.getPackageName().equals("com.jiecode.taiwanrailway")) {
                EvsaFenTools.openAppGallery("com.jiecode.taiwanhighspeedrail");
            } else {
                EvsaFenTools.openAppGallery("com.jiecode.taiwanrailway");
            }
        } else {
            try {
                // If the store app cannot take the search, a fixed web page is opened in a Custom
                // Tab instead.
                JieActivity.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Studio")));
            } catch (android.content.ActivityNotFoundException anfe) {
                EvsaFenTools.openURL("https://play.google.com/store/apps/dev?id=0000000000000000000");
            }
        }
    }

    /**
     * 開啟意見回報
     */
    public static void openReport() {
        // The target URL comes from a string resource, so it can be changed without touching code.
        EvsaFenTools.openURL(JieResource.getString(R.string.reportURL));
    }

    /**
     * 開啟粉絲專頁
     */
    public static void openFanPage() {
        // The fixed ID contains no underscore, so openFacebook takes the page form.
        EvsaFenTools.openFacebook("000000000000000");
    }

    /**
     * 開啟 Facebook
     *
     * @param postID
     */
    public static void openFacebook(String postID) {
        try {
            // This call only checks that the Facebook app is present; if it throws, the catch
            // falls back to the web page.
            JieActivity.currentActivity.getPackageManager().getPackageInfo("com.facebook.katana", 0);

            if (postID.indexOf("_") == -1) {
                EvsaFenTools.openURL("fb://page/" + postID); //開啟 FB 粉絲專頁
            } else {
                EvsaFenTools.openURL("fb://post/" + postID); //開啟 FB 發文
            }
        } catch (Exception e) {
            // The web fallback uses the same ID in the path, whether it is a page or a post.
            EvsaFenTools.openURL("https://www.facebook.com/" + postID); //開啟 FB 網頁
        }
    }

    /**
     * 開啟 Google 地圖 APP
     */
    public static void openGoogleMap() {
        EvsaFenTools.openURL("http://maps.google.com/maps");
    }

    /**
     * 開啟 Google 地圖 APP
     *
     * @param lat 緯度
     * @param lng 經度
     */
    public static void openGoogleMap(double lat, double lng) {
        // Coordinates are appended with Java's default double formatting; for example, 25.0 and
        // 121.5 give "daddr=25.0,121.5".
        EvsaFenTools.openURL("http://maps.google.com/maps?daddr=" + lat + "," + lng);
    }

    /**
     * 開啟 Google 地圖 APP
     *
     * @param fromLat 出發地緯度
     * @param fromLng 出發地經度
     * @param lat     目的地緯度
     * @param lng     目的地經度
     */
    public static void openGoogleMap(double fromLat, double fromLng, double lat, double lng) {
        // Sets both a start and an end point in the legacy maps query format; the values are not
        // checked for range.
        EvsaFenTools.openURL("http://maps.google.com/maps?saddr=" + fromLat + "," + fromLng + "&daddr=" + lat + "," + lng);
    }

    /**
     * 開啟 Google 地圖 APP 路線(使用定位點)
     *
     * @param travelMode 路線規劃（大眾運輸：transit，汽車：driving，自行車：bicycling，走路：walking）
     */
    public static void openGoogleMapDirections(String travelMode) {
        // travelMode is appended as-is, with no check against the allowed modes and no encoding.
        EvsaFenTools.openURL("https://www.google.com/maps/dir/?api=1&travelmode=" + travelMode);
    }

    /**
     * 開啟 Google 地圖 APP 路線（使用定位點）
     *
     * @param lat        目的地緯度
     * @param lng        目的地經度
     * @param travelMode 路線規劃（大眾運輸：transit，汽車：driving，自行車：bicycling，走路：walking）
     */
    public static void openGoogleMapDirections(double lat, double lng, String travelMode) {
        // Only a destination is given, so no origin appears in the URL.
        EvsaFenTools.openURL("https://www.google.com/maps/dir/?api=1&destination=" + lat + "," + lng + "&travelmode=" + travelMode);
    }

    /**
     * 開啟 Google 地圖 APP 路線
     *
     * @param fromLat 出發地緯度
     * @param fromLng 出發地經度
     * @param lat     目的地緯度
     * @param lng     目的地經度
     * @param travelMode 路線規劃（大眾運輸：transit，汽車：driving，自行車：bicycling，走路：walking）
     */
    public static void openGoogleMapDirections(double fromLat, double fromLng, double lat, double lng, String travelMode) {
        // Builds the full directions URL with origin, destination and travel mode in that order.
        EvsaFenTools.openURL("https://www.google.com/maps/dir/?api=1&origin=" + fromLat + "," + fromLng + "&destination=" + lat + "," + lng + "&travelmode=" + travelMode);
    }

    /**
     * 開啟 GoogleMap Street View
     *
     * @param lat 緯度
     * @param lng 經度
     */
    public static void openStreetView(double lat, double lng) {
        // The heading, pitch and field-of-view values are fixed; only the viewpoint changes with
        // the arguments.
        EvsaFenTools.openURL("https://www.google.com/maps/@?api=1&map_action=pano&viewpoint=" + lat + "," + lng + "&heading=-45&pitch=38&fov=80");
    }

    /**
     * 開啟台灣鐵路 App 搜尋路線
     *
     * @param startStationName 起點站名稱
     * @param endStationName   終點站名稱
     */
    public static void openRailwayApp(String startStationName, String endStationName) {
        // Both station names are stripped of the listed substrings in order. The two-character
        // suffix is removed before the single character, so both forms of the name end up bare.
        // The cleaned names are passed as extras "0" and "1".
        EvsaFenTools.openApp("com.jiecode.taiwanrailway", startStationName.replace("火", "").replace("車站", "").replace("站", ""), endStationName.replace("火", "").replace("車站", "").replace("站", ""));
    }

    /**
     * 開啟台灣高鐵 App 搜尋路線
     *
     * @param startStationName 起點站名稱
     * @param endStationName   終點站名稱
     */
    public static void openHighSpeedRailwayApp(String startStationName, String endStationName) {
        // Same cleanup as openRailwayApp with a different leading substring; the names go to the
        // high-speed rail app as extras "0" and "1".
        EvsaFenTools.openApp("com.jiecode.taiwanhighspeedrail", startStationName.replace("高鐵", "").replace("車站", "").replace("站", ""), endStationName.replace("高鐵", "").replace("車站", "").replace("站", ""));
    }

    /**
     * 開啟台灣捷運 App 搜尋路線
     *
     * @param currentLocation 目前定位點
     * @param lineName        路線名稱
     * @param startStationName 起點站名稱
     * @param endStationName   終點站名稱
     */
    public static void openMRTApp(JieLocation currentLocation, String lineName, String startStationName, String endStationName) {
        JiePrint.print(lineName);

        // Every occurrence of the suffix is removed and then exactly one is added back, so a name
        // given with or without it ends the same way.
        startStationName = startStationName.replace("捷運", "").replace("站", "") + "站";
        endStationName = endStationName.replace("捷運", "").replace("站", "") + "站";

        // The city is taken from the nearest city location to currentLocation, so the routing
        // below depends on that lookup rather than on the line.
        JieLocation currentTaiwanCityLocation = JieTaiwanCityLocationDAO.getNearestTaiwanCityLocation(currentLocation);

        // A line name containing the airport-line substring is routed before any city check,
        // whatever the current location.
        if (lineName.contains("機場線")) {
            if (EvsaFenTools.getPackageName().equals("com.evsafen.taoyuanmetro")) {
                EvsaFenTools.openApp("com.evsafen.taoyuanmetro", startStationName, endStationName, "Taoyuan");
            } else {
                EvsaFenTools.openApp("com.evsafen.taiwanmetro", startStationName, endStationName, "Taoyuan");
            }
        } else if (currentTaiwanCityLocation.city.contains("臺北") || currentTaiwanCityLocation.city.contains("新北")) {
            if (EvsaFenTools.getPackageName().equals("com.jiecode.taipeimetro")) {
                EvsaFenTools.openApp("com.jiecode.taipeimetro", startStationName, endStationName, "Taipei");
            } else {
                EvsaFenTools.openApp("com.evsafen.taiwanmetro", startStationName, endStationName, "Taipei");
            }
        } else if (currentTaiwanCityLocation.city.contains("高雄")) {
            if (EvsaFenTools.getPackageName().equals("com.evsafen.kaohsiungmetro")) {
                EvsaFenTools.openApp("com.evsafen.kaohsiungmetro", startStationName, endStationName, "Kaohsiung");
            } else {
                EvsaFenTools.openApp("com.evsafen.taiwanmetro", startStationName, endStationName, "Kaohsiung");
            }
        } else {
            // When neither the line nor the city matches, no route is opened; the user is sent to
            // the publisher's app listing instead.
            EvsaFenTools.openMoreApp();
        }
    }

    /**
     * 開啟台灣公車 App 搜尋路線
     *
     * @param currentLocation  目前定位點
     * @param lineName         路線名稱
     * @param startStationName 起點站名稱
     * @param endStationName   終點站名稱
     */
    public static void openBusApp(JieLocation currentLocation, String lineID, String lineName, String startStationName, String endStationName) {
        // These three opening brackets mark where each value is cut by JieStringTools.substringTo.
        String[] specialStrings = new String[]{"(", "[", "（"};
        // For the line ID, a further substring is removed after the cut, so the numeric test below
        // sees the shorter value.
        lineID = JieStringTools.substringTo(lineID, specialStrings).replace("開往", "");
        lineName = JieStringTools.substringTo(lineName, specialStrings);
        startStationName = JieStringTools.substringTo(startStationName, specialStrings);
        endStationName = JieStringTools.substringTo(endStationName, specialStrings);

        // The city is looked up from the current location; the branches below compare it with
        // substring matching, and the first match wins.
        JieLocation currentTaiwanCityLocation = JieTaiwanCityLocationDAO.getNearestTaiwanCityLocation(currentLocation);
        // Intercity lines are detected by ID format alone and routed before any city check. Each
        // city branch then prefers that city's own app when it is the running package, and
        // otherwise uses the general app with a region tag as extra "4".
        if (EvsaFenTools.isTaiwanBusLine(lineID)) {
            // Extras are passed in this order: line ID, line name, start stop, end stop, region
            // tag.
            if (EvsaFenTools.getPackageName().equals("com.evsafen.ebustaiwan")) {
                EvsaFenTools.openApp("com.evsafen.ebustaiwan", lineID, lineName, startStationName, endStationName, "InterCity");
            } else {
                EvsaFenTools.openApp("com.evsafen.taiwanbus", lineID, lineName, startStationName, endStationName, "InterCity");
            }
        } else if (currentTaiwanCityLocation.city.contains("臺北") || currentTaiwanCityLocation.city.contains("新北")) {
            if (EvsaFenTools.getPackageName().equals("com.jiecode.ebustaipei")) {
                EvsaFenTools.openApp("com.jiecode.ebustaipei", lineID, lineName, startStationName, endStationName, "Taipei");
            } else {
                EvsaFenTools.openApp("com.evsafen.ebustaiwan", lineID, lineName, startStationName, endStationName, "Taipei");
            }
        } else if (currentTaiwanCityLocation.city.contains("桃園")) {
            if (EvsaFenTools.getPackageName().equals("com.jiecode.ebustaoyuan")) {
                EvsaFenTools.openApp("com.jiecode.ebustaoyuan", lineID, lineName, startStationName, endStationName, "Taoyuan");
            } else {
                EvsaFenTools.openApp("com.evsafen.ebustaiwan", lineID, lineName, startStationName, endStationName, "Taoyuan");
            }
        } else if (currentTaiwanCityLocation.city.contains("臺中")) {
            if (EvsaFenTools.getPackageName().equals("com.jiecode.ebustaichung")) {
                EvsaFenTools.openApp("com.jiecode.ebustaichung", lineID, lineName, startStationName, endStationName, "Taichung");
            } else {
                EvsaFenTools.openApp("com.evsafen.ebustaiwan", lineID, lineName, startStationName, endStationName, "Taichung");
            }
        } else if (currentTaiwanCityLocation.city.contains("臺南")) {
            if (EvsaFenTools.getPackageName().equals("com.jiecode.ebustainan")) {
                EvsaFenTools.openApp("com.jiecode.ebustainan", lineID, lineName, startStationName, endStationName, "Tainan");
            } else {
                EvsaFenTools.openApp("com.evsafen.ebustaiwan", lineID, lineName, startStationName, endStationName, "Tainan");
            }
        } else if (currentTaiwanCityLocation.city.contains("高雄")) {
            if (EvsaFenTools.getPackageName().equals("com.jiecode.ebuskaohsiung")) {
                EvsaFenTools.openApp("com.jiecode.ebuskaohsiung", lineID, lineName, startStationName, endStationName, "Kaohsiung");
            } else {
                EvsaFenTools.openApp("com.evsafen.ebustaiwan", lineID, lineName, startStationName, endStationName, "Kaohsiung");
            }
        } else if (currentTaiwanCityLocation.city.contains("基隆")) {
            if (EvsaFenTools.getPackageName().equals("com.evsafen.ebuskeelung")) {
                EvsaFenTools.openApp("com.evsafen.ebuskeelung", lineID, lineName, startStationName, endStationName, "Keelung");
            } else {
                EvsaFenTools.openApp("com.evsafen.ebustaiwan", lineID, lineName, startStationName, endStationName, "Keelung");
            }
        } else if (currentTaiwanCityLocation.city.contains("新竹")) {
            if (EvsaFenTools.getPackageName().equals("com.jiecode.ebushsinchu")) {
                EvsaFenTools.openApp("com.jiecode.ebushsinchu", lineID, lineName, startStationName, endStationName, "Hsinchu");
            } else {
                EvsaFenTools.openApp("com.evsafen.ebustaiwan", lineID, lineName, startStationName, endStationName, "Hsinchu");
            }
        } else if (currentTaiwanCityLocation.city.contains("苗栗")) {
            if (EvsaFenTools.getPackageName().equals("com.evsafen.ebusmiaoli")) {
                EvsaFenTools.openApp("com.evsafen.ebusmiaoli", lineID, lineName, startStationName, endStationName, "MiaoliCounty");
            } else {
                EvsaFenTools.openApp("com.evsafen.ebustaiwan", lineID, lineName, startStationName, endStationName, "MiaoliCounty");
            }
        } else if (currentTaiwanCityLocation.city.contains("彰化")) {
            if (EvsaFenTools.getPackageName().equals("com.evsafen.ebuschanghua")) {
                EvsaFenTools.openApp("com.evsafen.ebuschanghua", lineID, lineName, startStationName, endStationName, "ChanghuaCounty");
            } else {
                EvsaFenTools.openApp("com.evsafen.ebustaiwan", lineID, lineName, startStationName, endStationName, "ChanghuaCounty");
            }
        } else if (currentTaiwanCityLocation.city.contains("南投")) {
            if (EvsaFenTools.getPackageName().equals("com.evsafen.ebusnantou")) {
                EvsaFenTools.openApp("com.evsafen.ebusnantou", lineID, lineName, startStationName, endStationName, "NantouCounty");
            } else {
                EvsaFenTools.openApp("com.evsafen.ebustaiwan", lineID, lineName, startStationName, endStationName, "NantouCounty");
            }
        } else if (currentTaiwanCityLocation.city.contains("雲林")) {
            if (EvsaFenTools.getPackageName().equals("com.evsafen.ebusyunlin")) {
                EvsaFenTools.openApp("com.evsafen.ebusyunlin", lineID, lineName, startStationName, endStationName, "YunlinCounty");
            } else {
                EvsaFenTools.openApp("com.evsafen.ebustaiwan", lineID, lineName, startStationName, endStationName, "YunlinCounty");
            }
        } else if (currentTaiwanCityLocation.city.contains("嘉義")) {
            if (EvsaFenTools.getPackageName().equals("com.evsafen.ebuschiayi")) {
                EvsaFenTools.openApp("com.evsafen.ebuschiayi", lineID, lineName, startStationName, endStationName, "Chiayi");
            } else {
                EvsaFenTools.openApp("com.evsafen.ebustaiwan", lineID, lineName, startStationName, endStationName, "Chiayi");
            }
        } else if (currentTaiwanCityLocation.city.contains("屏東")) {
            if (EvsaFenTools.getPackageName().equals("com.evsafen.ebuspingtung")) {
                EvsaFenTools.openApp("com.evsafen.ebuspingtung", lineID, lineName, startStationName, endStationName, "PingtungCounty");
            } else {
                EvsaFenTools.openApp("com.evsafen.ebustaiwan", lineID, lineName, startStationName, endStationName, "PingtungCounty");
            }
        } else if (currentTaiwanCityLocation.city.contains("宜蘭")) {
            if (EvsaFenTools.getPackageName().equals("com.evsafen.ebusyilan")) {
                EvsaFenTools.openApp("com.evsafen.ebusyilan", lineID, lineName, startStationName, endStationName, "YilanCounty");
            } else {
                EvsaFenTools.openApp("com.evsafen.ebustaiwan", lineID, lineName, startStationName, endStationName, "YilanCounty");
            }
        } else if (currentTaiwanCityLocation.city.contains("花蓮")) {
            if (EvsaFenTools.getPackageName().equals("com.evsafen.ebushualien")) {
                EvsaFenTools.openApp("com.evsafen.ebushualien", lineID, lineName, startStationName, endStationName, "HualienCounty");
            } else {
                EvsaFenTools.openApp("com.evsafen.ebustaiwan", lineID, lineName, startStationName, endStationName, "HualienCounty");
            }
        } else if (currentTaiwanCityLocation.city.contains("臺東")) {
            if (EvsaFenTools.getPackageName().equals("com.evsafen.ebustaitung")) {
                EvsaFenTools.openApp("com.evsafen.ebustaitung", lineID, lineName, startStationName, endStationName, "TaitungCounty");
            } else {
                EvsaFenTools.openApp("com.evsafen.ebustaiwan", lineID, lineName, startStationName, endStationName, "TaitungCounty");
            }
        } else if (currentTaiwanCityLocation.city.contains("澎湖")) {
            if (EvsaFenTools.getPackageName().equals("com.evsafen.ebuspenghu")) {
                EvsaFenTools.openApp("com.evsafen.ebuspenghu", lineID, lineName, startStationName, endStationName, "PenghuCounty");
            } else {
                EvsaFenTools.openApp("com.evsafen.ebustaiwan", lineID, lineName, startStationName, endStationName, "PenghuCounty");
            }
        } else if (currentTaiwanCityLocation.city.contains("金門")) {
            if (EvsaFenTools.getPackageName().equals("com.evsafen.ebuskinmen")) {
                EvsaFenTools.openApp("com.evsafen.ebuskinmen", lineID, lineName, startStationName, endStationName, "KinmenCounty");
            } else {
                EvsaFenTools.openApp("com.evsafen.ebustaiwan", lineID, lineName, startStationName, endStationName, "KinmenCounty");
            }
        } else if (currentTaiwanCityLocation.city.contains("連江")) {
            if (EvsaFenTools.getPackageName().equals("com.evsafen.ebuslienchiang")) {
                EvsaFenTools.openApp("com.evsafen.ebuslienchiang", lineID, lineName, startStationName, endStationName, "LienchiangCounty");
            } else {
                EvsaFenTools.openApp("com.evsafen.ebustaiwan", lineID, lineName, startStationName, endStationName, "LienchiangCounty");
            }
        } else {
            // Unmatched cities fall back to the general app with the intercity tag.
            EvsaFenTools.openApp("com.evsafen.ebustaiwan", lineID, lineName, startStationName, endStationName, "InterCity");
        }
    }

    /**
     * 是否為台灣公車路線
     *
     * @param lineID 公車路線ID
     * @return 是否為台灣公車路線
     */
    public static boolean isTaiwanBusLine(String lineID) {
        // The ID must be exactly four characters and numeric: "1815" qualifies, while "307" and
        // "18150" do not.
        return lineID.length() == 4 && JieObjectTools.isNumeric(lineID);
    }

    /**
     * 開啟微笑單車搜尋站牌
     *
     * @param location 查詢定位點
     */
    public static void openUbikeApp(JieLocation location) {
        // The app is checked first, so openApp's own fallback tip is never reached here. Extras
        // "0", "1" and "2" carry the location's lat, lng and name.
        if (EvsaFenTools.isAppInstalled("com.evsafen.taiwanubike")) {
            EvsaFenTools.openApp("com.evsafen.taiwanubike", location.lat, location.lng, location.name);
        } else {
            // The tip's button opens the store page for the app only when tapped.
            JieTips.show("請先安裝台灣微笑單車App\n安裝後即可自動連結查詢", "按此前往安裝", JieColor.orange, new JieCallback() {
                @Override
                public void onComplete(Object object, JiePassObject passObject) {
                    EvsaFenTools.openGooglePlay("com.evsafen.taiwanubike");
                }
            });
        }
    }

    /**
     * Compares the current activity's permission state with PERMISSION_GRANTED; a permission that
     * is not granted returns false.
     */
    public static boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(JieActivity.currentActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for every listed permission under one request code; the answer arrives later through
     * the activity and must be passed on to requestPermissionsResult.
     */
    public static void requestPermissions(int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(JieActivity.currentActivity, permissions, requestCode);
    }

    /**
     * Completes the flow started by call, enableLocation or shareImage. isGrantResult is the
     * caller's summary of the grant, and unknown codes are ignored.
     */
    public static void requestPermissionsResult(int requestCode, boolean isGrantResult) {
        switch (requestCode) {
            // A grant retries call() with the stored number, which now passes the permission check
            // and places the call.
            case PERMISSION_CALL_PHONE_REQUEST_CODE:
                if (isGrantResult) {
                    EvsaFenTools.call(EvsaFenTools.currentCallPhone);
                } else {
                    // When the system will not show a rationale, the tip offers a button to the
                    // app's settings screen; otherwise only a tip is shown.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(JieActivity.currentActivity, Manifest.permission.CALL_PHONE)) {
                        JieTips.show("需要開啟撥打電話權限，\n才能使用撥打電話功能。", "設定開啟權限", JieColor.red, new JieCallback() {
                            @Override
                            public void onComplete(Object object, JiePassObject passObject) {
                                openDetailsSettingsForCallPhone();
                            }
                        });
                    } else {
                        JieTips.show("請先允許撥打電話權限，才能使用撥打電話功能。", JieColor.red);
                    }
                }

                break;
            case PERMISSION_LOCATION_REQUEST_CODE:
                if (isGrantResult) {
                    // A grant resolves the stored location response with true.
                    EvsaFenTools.enableLocationResponse.onSuccess(true);
                } else {
                    // The plain tip is shown only when the rationale flag is set for both location
                    // permissions; otherwise the tip links to settings.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(JieActivity.currentActivity, Manifest.permission.ACCESS_FINE_LOCATION) && ActivityCompat.shouldShowRequestPermissionRationale(JieActivity.currentActivity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        JieTips.show("請先允許位置資訊權限，才能使用定位功能。", JieColor.red);
                    } else {
                        JieTips.show("需要開啟位置資訊權限，\n才能使用定位功能。", "設定開啟權限", JieColor.red, new JieCallback() {
                            @Override
                            public void onComplete(Object object, JiePassObject passObject) {
                                EvsaFenTools.openDetailsSettingsForLocation();
                            }
                        });
                    }
                    // A denial always reports failure to the stored response, whichever tip was
                    // shown.
                    EvsaFenTools.enableLocationResponse.onFailure("請先允許位置資訊權限，才能使用定位功能。");
                }

                break;
            case PERMISSION_WRITE_EXTERNAL_STORAGE:
                if (isGrantResult) {
                    // A grant re-runs shareImage with the bitmap and title stored when the request
                    // was made.
                    EvsaFenTools.shareImage(currentShareImage, currentShareImageIntentTitle);
                } else {
                    // When the rationale flag is set only a tip is shown; otherwise the tip links
                    // to the app's settings screen.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(JieActivity.currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        JieTips.show("請先允許儲存權限，才能使用分享功能。", JieColor.red);
                    } else {
                        JieTips.show("需要開啟儲存權限，\n才能使用分享功能。", "設定開啟權限", JieColor.red, new JieCallback() {
                            @Override
                            public void onComplete(Object object, JiePassObject passObject) {
                                EvsaFenTools.openDetailsSettingsForShareImage();
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * Handles the return from a settings screen opened by startActivityForResult. Because the user
     * may or may not have changed anything there, the permission is checked again. Only the call
     * and location codes are handled.
     */
    public static void settingPermissionsResult(int requestCode) {
        switch (requestCode) {
            case PERMISSION_CALL_PHONE_REQUEST_CODE:
                // If the permission is now granted, the stored number is dialed; if not, the
                // settings tip is shown again.
                if (EvsaFenTools.checkPermission(Manifest.permission.CALL_PHONE)) {
                    EvsaFenTools.call(EvsaFenTools.currentCallPhone);
                } else {
                    JieTips.show("需要開啟撥打電話權限，\n才能使用撥打電話功能。", "設定開啟權限", JieColor.red, new JieCallback() {
                        @Override
                        public void onComplete(Object object, JiePassObject passObject) {
                            EvsaFenTools.openDetailsSettingsForCallPhone();
                        }
                    });
                }

                break;
            case PERMISSION_LOCATION_REQUEST_CODE:
                // Both location permissions must now be granted for success.
                if (EvsaFenTools.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION) && EvsaFenTools.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    EvsaFenTools.enableLocationResponse.onSuccess(true);
                } else {
                    JieTips.show("需要開啟位置資訊權限，\n才能使用定位功能。", "設定開啟權限", JieColor.red, new JieCallback() {
                        @Override
                        public void onComplete(Object object, JiePassObject passObject) {
                            EvsaFenTools.openDetailsSettingsForLocation();
                        }
                    });
                    // Failure is reported right after the tip is shown, without waiting for the
                    // button.
                    EvsaFenTools.enableLocationResponse.onFailure("請先允許位置資訊權限，才能使用定位功能。");
                }

                break;
        }
    }

    /**
     * 開啟電話播打 App
     *
     * @param phone 電話號碼
     */
    public static void call(String phone) {
        // ACTION_CALL dials directly and needs CALL_PHONE; without it, the number is stored and a
        // permission request is sent instead.
        if (EvsaFenTools.checkPermission(Manifest.permission.CALL_PHONE)) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            JieActivity.currentActivity.startActivity(intent);
        } else {
            // This must be stored before the request, because the grant handlers read it to retry
            // the call.
            EvsaFenTools.currentCallPhone = phone;
            EvsaFenTools.requestPermissions(PERMISSION_CALL_PHONE_REQUEST_CODE, Manifest.permission.CALL_PHONE);
        }
    }

    /**
     * 開啟播打電話權限設定
     */
    private static void openDetailsSettingsForCallPhone() {
        // Opens this app's own detail settings page, where the user can turn the phone permission
        // on.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", EvsaFenTools.getPackageName(), null));
        // The request code lets settingPermissionsResult match the return from this screen.
        JieActivity.currentActivity.startActivityForResult(intent, EvsaFenTools.PERMISSION_CALL_PHONE_REQUEST_CODE);
        JieTips.show("請點選『權限』管理 → 開啟『電話』權限。", JieColor.orange);
    }

    /**
     * On API 23 and above, both location permissions are requested and the answer arrives through
     * requestPermissionsResult.
     */
    public static void enableLocation(JieResponse response) {
        // Below API 23, permissions are granted at install time, so success is reported at once
        // without a request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            EvsaFenTools.requestPermissions(PERMISSION_LOCATION_REQUEST_CODE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            // The response is stored after the request is sent; the result callback comes later
            // and reads this field.
            EvsaFenTools.enableLocationResponse = response;
        } else {
            // The response is resolved synchronously on this path, before enableLocation returns.
            response.onSuccess(true);
        }
    }

    /**
     * 開啟位置資訊權限設定
     */
    private static void openDetailsSettingsForLocation() {
        // Uses the location request code so settingPermissionsResult can recognize the return from
        // this screen.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", EvsaFenTools.getPackageName(), null));
        JieActivity.currentActivity.startActivityForResult(intent, EvsaFenTools.PERMISSION_LOCATION_REQUEST_CODE);
        JieTips.show("請點選『權限』管理 → 開啟『位置』或『地點』權限。", JieColor.orange);
    }

    /**
     * With storage permission, the image is shared at once; otherwise the bitmap and title are
     * kept for the grant handler to retry.
     */
    public static void shareImage(Bitmap bitmap, String shareTitle) {
        if (EvsaFenTools.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // insertImage writes the bitmap into the shared image store and returns its content
            // URI as a string, which is parsed back to a Uri for the share intent.
            Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(JieActivity.currentActivity.getContentResolver(), bitmap, null, null));

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/jpeg");
            JieActivity.currentActivity.startActivity(Intent.createChooser(intent, shareTitle));
        } else {
            // Only the latest pending image is kept; a second call before the grant replaces the
            // first.
            EvsaFenTools.currentShareImage = bitmap;
            EvsaFenTools.currentShareImageIntentTitle = shareTitle;
            EvsaFenTools.requestPermissions(PERMISSION_WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Opens this app's settings page with the storage request code.
     */
    private static void openDetailsSettingsForShareImage() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", EvsaFenTools.getPackageName(), null));
        JieActivity.currentActivity.startActivityForResult(intent, PERMISSION_WRITE_EXTERNAL_STORAGE);
        JieTips.show("請點選『權限』管理 → 開啟『儲存』權限。", JieColor.orange);
    }

    /**
     * Sends plain text through a chooser titled shareTitle; no permission is involved.
     */
    public static void shareText(String text, String shareTitle) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        JieActivity.currentActivity.startActivity(Intent.createChooser(intent, shareTitle));
    }

    /**
     * 檢查網路是否連通
     *
     * @return 網路是否連通
     */
    public static boolean isConnectedNetwork() {
        // Without a callback, the offline tip has no retry button.
        return isConnectedNetwork(null);
    }

    /**
     * 檢查網路是否連通
     *
     * @param onClickCallback 提示重新確認按鈕點擊事件
     * @return 網路是否連通
     */
    public static boolean isConnectedNetwork(JieCallback onClickCallback) {
        //檢查網路狀態
        ConnectivityManager connectivityManager = (ConnectivityManager) JieActivity.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which the check below
        // counts as offline.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // Returns true only for a non-null, connected network; every other case shows a tip and
        // returns false.
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } else {
            // With a callback, the tip gets a retry button that calls it.
            if (onClickCallback != null) {
                JieTips.show("目前沒有網路連線", "重試", JieColor.red, onClickCallback);
            } else {
                JieTips.show("目前沒有網路連線", JieColor.red);
            }
        }

        return false;
    }

    /**
     * 複製文字
     *
     * @param text 文字
     */
    public static void copyText(String text) {
        // The text is stored as a plain-text clip under a fixed label, replacing whatever the
        // clipboard held.
        ClipboardManager clipboard = (ClipboardManager) JieActivity.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("label", text));
    }

    /**
     * 取得複製的文字
     *
     * @return 複製的文字
     */
    public static String getCopyText() {
        // Stays null unless a first clip item with text is found.
        String text = null;

        ClipboardManager clipboard = (ClipboardManager) JieActivity.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // This returns null when the clipboard is empty or its first item holds no text. Only the
        // first item is read.
        if (clipboard.getPrimaryClip() != null && clipboard.getPrimaryClip().getItemCount() > 0 && clipboard.getPrimaryClip().getItemAt(0).getText() != null) {
            text = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        }

        return text;
    }

    /**
     * 清除複製的文字
     */
    public static void clearCopyText() {
        // Replaces the primary clip with an empty plain-text clip instead of removing it.
        ClipboardManager clipboard = (ClipboardManager) JieActivity.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
    }

    /**
     * 取得截圖
     *
     * @param v 要截圖的視圖
     * @return 視圖的截圖
     */
    public static Bitmap getScreenshot(View v) {
        // The drawing cache has to be enabled before getDrawingCache can return the view's
        // rendering.
        v.setDrawingCacheEnabled(true);
        // A new bitmap is made from the cache before caching is turned off again, and that new
        // bitmap is returned.
        Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Blocks the calling thread for the given number of seconds; an interruption ends the wait
     * early and returns normally.
     */
    public static void sleep(int secord) {
        try {
            // The multiplication is done in int, so 3 becomes 3000 ms; values above about
            // 2,147,483 seconds overflow.
            Thread.sleep(secord * 1000);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Always returns true.
     */
    public static boolean checkEnableAd() {
        return true;
    }
}
