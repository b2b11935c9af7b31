package com.evsafen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evsafen.bus.vo.JieBusQuery;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.data.JieTaiwanCityLocationDAO;
import com.evsafen.ui.util.JieLocalData;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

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
}
