/*
 * Runs a callback on the UI thread every given number of seconds and passes it a tick count
 * starting at 1. It keeps running only while the activity it was made for stays current.
 */
package com.evsafen.ui.util;

import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.handler.JieCallback;

import java.util.Timer;
import java.util.TimerTask;

public class JieTimer {

    private Timer timer = new Timer();
    private int currentRoop = 0;
    private JieActivity currentActivity = null;

    public JieTimer(JieActivity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public void start(double seconds, final JieCallback callback) {
        // A cancelled Timer can't schedule again, so each start cancels the old one and creates a
        // new one.
        timer.cancel();
        currentRoop = 0;

        timer = new Timer();
        // Both the delay and the period are seconds in ms, cut to int: 1.5 gives 1500 ms. The
        // result must be at least 1 ms, or schedule throws.
        timer.schedule(new TimerTask() {
            @Override public void run() {
                currentRoop++;
                if (currentActivity == JieActivity.currentActivity) {
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onComplete(currentRoop);
                        }
                    });
                } else {
                    // Once another activity is current, ticking stops and no callback is made.
                    timer.cancel();
                }
            }
        }, (int)(seconds * 1000), (int)(seconds * 1000));
    }

    public void stop() {
        timer.cancel();
    }

}
