package com.evsafen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsafen.bus.vo.JieBusQuery;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.data.JieTaiwanCityLocationDAO;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieAnimation;
import com.evsafen.ui.util.JieLocalData;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTextCounter;
import com.evsafen.ui.vo.JieLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Rules the jobs rest on in the ui helpers: objects passed to screens, the persisted lists behind
 * favourites and recent queries, and the city table behind locations.
 */
@RunWith(RobolectricTestRunner.class)
public class UiRulesTest {

    @Before
    public void setUp() {
        // JieLocalData reads and writes its file through the current activity.
        JieActivity.currentActivity = Robolectric.buildActivity(JieActivity.class).setup().get();
    }

    @Test
    public void passObjectCopiesItsMapAndTreatsNullSlotsAsAbsent() {
        // As JieActivity.onCreate does: the source map is cleared right after.
        Map<Integer, Object> map = new HashMap<>();
        map.put(0, "307");
        map.put(1, -1);
        map.put(2, null);
        JiePassObject passObject = new JiePassObject(map);
        map.clear();

        assertEquals("307", passObject.getString(0));
        assertEquals(-1, passObject.getInt(1));
        // A table opened without a stop to scroll to passes null there.
        assertFalse(passObject.contains(2));
        assertFalse(passObject.contains(3));
        assertNull(passObject.getObject(3));
    }

    /** A screen that keeps the objects handed back to it. */
    public static class ReturnScreen extends JieActivity {
        JiePassObject returned = null;

        @Override
        protected void returnView(JiePassObject data) {
            super.returnView(data);
            returned = data;
        }
    }

    @Test
    public void backActivityHandsItsObjectsToTheScreenItGoesBackTo() {
        ActivityController<ReturnScreen> below = Robolectric.buildActivity(ReturnScreen.class).setup();
        below.get().openActivity(JieActivity.class);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        below.pause().stop();
        JieActivity top = Robolectric.buildActivity(JieActivity.class, open).setup().get();
        top.backActivity(ReturnScreen.class, "臺中市");

        // As Android does with CLEAR_TOP and SINGLE_TOP: the screen below is given the intent and comes back.
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        below.restart().start().newIntent(back).resume();
        assertEquals("臺中市", below.get().returned.getString(0));
        assertTrue(JieActivity.openActivityPassObject.getObjectMap().isEmpty());
    }

    @Test
    public void localDataKeepsOrderAndPersists() {
        JieLocalData cities = new JieLocalData("uiRulesCities.data");
        cities.insert("Taipei");
        cities.insert("Kaohsiung");
        cities.add("Keelung");
        assertEquals(Arrays.asList("Kaohsiung", "Taipei", "Keelung"), cities.getDataList());
        assertEquals(cities.getDataList(), new JieLocalData("uiRulesCities.data").getDataList());

        // JieBusQuery has no equals; the stored JSON decides.
        JieLocalData queries = new JieLocalData("uiRulesQueries.data");
        queries.insert(new JieBusQuery("臺北市", "新竹市"));
        assertTrue(queries.contains(new JieBusQuery("臺北市", "新竹市")));
        assertFalse(queries.contains(new JieBusQuery("新竹市", "臺北市")));
        assertEquals("新竹市", new JieLocalData("uiRulesQueries.data").getDataList(JieBusQuery.class).get(0).toCity);
        queries.remove(new JieBusQuery("臺北市", "新竹市"));
        assertEquals(0, new JieLocalData("uiRulesQueries.data").size());
    }

    @Test
    public void cityLocations() {
        assertEquals("臺北市", JieTaiwanCityLocationDAO.getNearestTaiwanCityLocation(new JieLocation(25.0330, 121.5654)).city);
        assertEquals("金門縣", JieTaiwanCityLocationDAO.getNearestTaiwanCityLocation(new JieLocation(24.4300, 118.3200)).city);
        // Callers use the result without a check, even for a point far from Taiwan.
        assertNotNull(JieTaiwanCityLocationDAO.getNearestTaiwanCityLocation(new JieLocation(0, 0)));

        // The user location is changed in place, so each lookup by name gives a new copy.
        JieLocation taichung = JieTaiwanCityLocationDAO.getTaiwanCityLocationByName("臺中市");
        double lat = taichung.lat;
        taichung.lat = 0;
        JieLocation again = JieTaiwanCityLocationDAO.getTaiwanCityLocationByName("臺中市");
        assertNotSame(taichung, again);
        assertEquals(lat, again.lat, 0);
    }

    @Test
    public void missingFieldAndClipWithoutTextReadAsNull() {
        assertNull(JieObjectTools.getValueByKey("routeId", new JieLocation(25.0330, 121.5654)));
        ClipboardManager clipboard = JieActivity.currentActivity.getSystemService(ClipboardManager.class);
        clipboard.setPrimaryClip(ClipData.newRawUri("stop", Uri.parse("https://ebus.gov.taipei/")));
        assertNull(EvsaFenTools.getCopyText());
    }

    @Test
    public void textCounterShowsEachStepAndAlwaysEnds() throws Exception {
        TextView textView = new TextView(JieActivity.currentActivity);
        JieActivity.currentActivity.addContentView(textView, new ViewGroup.LayoutParams(100, 100));
        JieTextCounter counter = new JieTextCounter();
        CountDownLatch done = new CountDownLatch(3);
        JieCallback callback = new JieCallback() {
            @Override
            public void onComplete(Object result, JiePassObject passObject) {
                done.countDown();
            }
        };
        counter.count(textView, 3, "", "%", 1, callback);
        final List<String> shown = new ArrayList<>();
        textView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        // The steps reach the screen after the counting thread has gone on.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("1%", "2%", "3%"), shown);

        // A rain probability of 0, and a count down that starts at its end, end at once.
        counter.count(textView, 0, "", "%", 1, callback);
        counter.countDown(textView, 5, 5, "", "%", 1, callback);
        assertTrue(done.await(2, TimeUnit.SECONDS));
        assertFalse(counter.isCounting);
    }

    @Test
    public void fadeInAndOutAlternate() {
        View view = new View(JieActivity.currentActivity);
        long start = SystemClock.uptimeMillis();
        // In, in again, out, then in: during the fourth second the view grows more visible.
        JieAnimation.playFadeInAndOut(view, 1000);
        float alpha = alphaAt(view, start + 3400), later = alphaAt(view, start + 3600);
        assertTrue(alpha + " then " + later, later > alpha);
    }

    /** Runs the main looper's tasks one at a time until the clock reaches time (the fades never stop). */
    private static float alphaAt(View view, long time) {
        while (SystemClock.uptimeMillis() < time) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return view.getAlpha();
    }
}
