/*
 * Starts JieBusMainActivity with a route given in intent extras and checks where it lands: the
 * route's table for a known name, a not-found dialog for an unknown one, and a Kaohsiung route
 * found by its name without the 號 suffix.
 */
package com.evsafen.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.evsafen.bus.activity.JieBusMainActivity;
import com.evsafen.bus.activity.JieBusTableActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Job 22: the launcher started with a route (extras "0".."4") opens that route's table in the given city
 * (Taipei stand-in), or says the route is unknown.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * Extra "0" is the route, "1" its label, "2" and "3" its two ends, and "4" the city key.
     */
    private static Intent link(String route) {
        return new Intent(RuntimeEnvironment.getApplication(), JieBusMainActivity.class)
                .putExtra("0", route).putExtra("1", "莒光新城-撫遠街").putExtra("2", "莒光新城").putExtra("3", "撫遠街")
                .putExtra("4", "Taipei");
    }

    @Test
    public void linkOpensTheRouteTableOrSaysNotFound() {
        AppDriver app = new AppDriver().start(JieBusMainActivity.class, link("307")).settle(2000);
        assertTrue(app.top() instanceof JieBusTableActivity);
        assertEquals("307", app.title());
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("往撫遠街", "往莒光新城", "莒光新城")));

        app = new AppDriver().start(JieBusMainActivity.class, link("999")).settle(2000);
        Activity main = app.top();
        // The dialog shows exactly three texts: title, message and button.
        assertEquals(Arrays.asList("很抱歉", "查無此路線資料：999", "返回"), app.texts());
        app.click("返回");
        // Tapping 返回 finishes the launcher itself.
        assertTrue(main.isFinishing());
    }

    @Test
    public void linkFindsARouteNamedWithoutItsSuffix() {
        // Extra "4" is replaced with Kaohsiung; "50號" opens the route titled 50.
        AppDriver app = new AppDriver().start(JieBusMainActivity.class, link("50號").putExtra("4", "Kaohsiung")).settle(2000);
        assertTrue(app.top() instanceof JieBusTableActivity);
        assertEquals("50", app.title());
    }
}
