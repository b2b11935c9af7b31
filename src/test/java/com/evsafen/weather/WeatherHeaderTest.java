/*
 * Starts the bus main screen against a local stub server and waits for its weather header to show
 * a city's tip, temperature and rain chance, then opens the weather selector from the header, taps
 * another county row and checks the header switches to that city after the main screen resumes.
 * Expected temperature and rain values are not fixed: they are parsed from the tip text shown on
 * screen, so the check holds for whatever forecast the server data gives.
 */
package com.evsafen.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evsafen.bus.R;
import com.evsafen.bus.activity.JieBusMainActivity;
import com.evsafen.stubs.StubServer;
import com.evsafen.weather.activity.JieWeatherSelectorActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Jobs 4 and 5: the main screen's weather header against the opendata.cwb.gov.tw stand-in (stubs/server/data/weather.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherHeaderTest {

    /** The first period of a tip text: "…多雲，降雨機率10%，氣溫14至16度，…". */
    private static final Pattern FIRST_PERIOD = Pattern.compile("降雨機率(\\d+)%，氣溫(-?\\d+)至(-?\\d+)度");

    /**
     * The server must be up before any activity starts fetching forecasts.
     */
    @BeforeClass
    public static void startStubs() throws Exception {
        StubServer.start();
    }

    /** Runs the main looper (and its clock) until done, for at most 15 s. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // A wall-clock deadline is used because the loop itself advances the Robolectric clock;
        // replies arrive on other threads, hence the short real sleep each round.
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the header shows the city's forecast: the tip of the city's own document, and the temperature
     * (the middle of the first period's range) and the rain chance of that same period from the county list.
     */
    private static void assertHeaderShows(final View root, final String city) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A tip starting with the city name marks that this city's own document has
                // arrived.
                return text(root, R.id.weatherTipsTextView).startsWith(city + "今天");
            }
        });
        assertEquals(city, text(root, R.id.locationTextView));
        Matcher matcher = FIRST_PERIOD.matcher(text(root, R.id.weatherTipsTextView));
        assertTrue(matcher.find());
        final String rain = matcher.group(1) + "%";
        int min = Integer.parseInt(matcher.group(2));
        int max = Integer.parseInt(matcher.group(3));
        // Midpoint rounded toward the minimum by integer division: 14 to 16 gives 15℃, 14 to 17
        // gives 14 + 3/2 = 15℃, and -3 to 2 gives -1℃.
        final String temperature = (min + (max - min) / 2) + "℃";
        // A second wait, since the county values may be shown later than the tip.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(root, R.id.temperatureTextView).equals(temperature) && text(root, R.id.rainTextView).equals(rain);
            }
        });
    }

    @Test
    public void headerShowsDefaultCityAndTheCityPickedInTheSelector() throws Exception {
        ActivityController<JieBusMainActivity> main = Robolectric.buildActivity(JieBusMainActivity.class).setup();
        final View root = main.get().getWindow().getDecorView();
        assertHeaderShows(root, "臺北市");

        // Tap the place: the selector opens with the county list and returns the tapped city.
        root.findViewById(R.id.locationLayout).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(JieWeatherSelectorActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<JieWeatherSelectorActivity> selector = Robolectric.buildActivity(JieWeatherSelectorActivity.class, intent).setup();
        final RecyclerView list = selector.get().findViewById(R.id.recyclerView);
        final View[] row = new View[1];
        // Rows appear only once the county list has loaded, so the search repeats until a row
        // titled with the target city is bound.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView title = list.getChildAt(i).findViewById(R.id.titleTextView);
                    if (title != null && title.getText().toString().equals("基隆市")) {
                        row[0] = list.getChildAt(i);
                    }
                }
                return row[0] != null;
            }
        });
        row[0].performClick();
        // Tapping the row finishes the selector, which hands the city back.
        assertTrue(selector.get().isFinishing());

        // The picked city reaches the header only once the main screen resumes.
        main.pause().resume();
        assertHeaderShows(root, "基隆市");
    }
}
