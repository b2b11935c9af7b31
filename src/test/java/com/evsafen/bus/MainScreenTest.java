/*
 * Robolectric tests that start the main screen through AppDriver and check its title, its four
 * menu entries and its banner ad placement. The second test changes the static flag
 * JieAdTools.onlyShowBodyBannerAd, which every other test in the same run would see, so it
 * restores the flag in a finally block.
 */
package com.evsafen.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.util.JieAdTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void mainScreenShowsToolbarAndMenu() {
        AppDriver app = new AppDriver().startMain();
        assertEquals("台灣公車通", app.title());
        List<String> texts = app.texts();
        for (String menu : new String[] {"路線搜尋", "最愛站牌", "附近站牌", "站牌地圖"}) {
            // The message carries the whole text list, so a failure shows what the screen did
            // show.
            assertTrue(menu + " in " + texts, texts.contains(menu));
        }
    }

    @Test
    public void bannerAdsReportWhereTheyShowAndTakeTheirRoomOnce() {
        AppDriver app = new AppDriver().startMain();
        JieUIActivity main = (JieUIActivity) app.top();
        // With body ads only, no pick reports a header ad (the main screen aligns its button by it).
        JieAdTools.onlyShowBodyBannerAd = true;
        try {
            for (int i = 0; i < 20; i++) {
                // The pick runs twenty times, so a header result from any single pick fails the
                // test.
                assertFalse(main.enableHeaderOrBodyBannerAd());
            }
        }
        finally {
            // This runs even when an assertion above fails, so no later test starts with body ads
            // only.
            JieAdTools.onlyShowBodyBannerAd = false;
        }

        // A header ad shown again, as a list refresh does, keeps the room it took.
        View toolbar = main.findViewById(com.evsafen.ui.R.id.toolbar);
        main.enableHeaderBannerAd();
        app.settle(500);
        // The margin is read after the first show has settled; the second show must leave it
        // unchanged rather than add to it.
        int margin = ((ViewGroup.MarginLayoutParams) toolbar.getLayoutParams()).bottomMargin;
        main.enableHeaderBannerAd();
        app.settle(500);
        assertEquals(margin, ((ViewGroup.MarginLayoutParams) toolbar.getLayoutParams()).bottomMargin);
    }
}
