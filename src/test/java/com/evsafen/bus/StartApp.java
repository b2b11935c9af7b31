package com.evsafen.bus;

import com.evsafen.bus.activity.JieBusMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): launches the launcher activity under Robolectric with the stand-in servers, optionally
 * clicks the texts given in -Dclicks="a,b,c" one after another, and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppDriver app = new AppDriver().start(JieBusMainActivity.class).settle(3000);
        print(app);
        String clicks = System.getProperty("clicks", "");
        for (String text : clicks.isEmpty() ? new String[0] : clicks.split(",")) {
            System.out.println(">>> click " + text);
            print(app.click(text).settle(3000));
        }
    }

    private void print(AppDriver app) {
        System.out.println("=== " + app.top().getClass().getSimpleName() + " | " + app.title());
        for (String text : app.texts()) {
            System.out.println("  " + text.replace("\n", " / "));
        }
    }
}
