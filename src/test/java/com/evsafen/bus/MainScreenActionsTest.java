package com.evsafen.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.evsafen.bus.activity.JieBusMainActivity;
import com.evsafen.ui.activity.JieUIReferenceActivity;
import com.evsafen.ui.util.EvsaFenTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * Jobs 2 and 3 on the main screen: the quit dialog with its exit ad (Vpon stand-in), and the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenActionsTest {

    /** The main screen, its remote config message closed. */
    private static AppDriver startMain() {
        return new AppDriver().startMain();
    }

    @Test
    public void backAsksToQuitAndQuitShowsTheExitAdThenFinishes() {
        AppDriver app = startMain();
        Activity main = app.top();
        app.back();
        assertEquals(Arrays.asList("離開 台灣公車通?", "問題回報", "給我們評分", "離開"), app.texts());

        // No ad was shown in the last minute, so the exit ad may show.
        EvsaFenTools.resetAdShowTime();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        app.settle(500);
        assertEquals("Placeholder ad", app.texts().get(0));
        assertFalse(main.isFinishing());

        // Closing the ad ends the app after a short wait.
        app.click("OK");
        for (int i = 0; i < 10 && !main.isFinishing(); i++) {
            app.settle(500);
        }
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerOpensReferencesAndOutsideIntents() {
        AppDriver app = startMain();
        openDrawer(app);
        app.click("參考資料來源");
        assertTrue(app.top() instanceof JieUIReferenceActivity);
        assertEquals("參考資料來源", app.title());
        assertTrue(app.texts().containsAll(Arrays.asList("臺北市公車動態資訊", "https://ebus.gov.taipei")));

        app.back();
        assertTrue(app.top() instanceof JieBusMainActivity);
        slideDrawer(app);
        Intent report = tapInDrawer(app, "問題回報");
        assertEquals(Intent.ACTION_VIEW, report.getAction());
        assertEquals("https://report.example/bus", report.getDataString());

        Intent share = tapInDrawer(app, "分享給朋友");
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("分享 \"台灣公車通\" 給朋友", share.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://report.example/bus", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Taps the toolbar's menu button, as a person opens the drawer. */
    private static void openDrawer(AppDriver app) {
        app.click("開啟選單");
        slideDrawer(app);
        DrawerLayout drawer = app.top().findViewById(com.evsafen.ui.R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    /** Robolectric draws no frames, so the drawer's slide is run to its end here, as the next frame would. */
    private static void slideDrawer(AppDriver app) {
        DrawerLayout drawer = app.top().findViewById(com.evsafen.ui.R.id.drawer_layout);
        drawer.computeScroll();
        app.settle(300);
    }

    /** Opens the drawer and taps an item that leaves the app, giving the intent it started. */
    private static Intent tapInDrawer(AppDriver app, String text) {
        openDrawer(app);
        Intent intent = app.click(text).outsideIntent();
        assertNotNull(text, intent);
        slideDrawer(app);
        return intent;
    }
}
