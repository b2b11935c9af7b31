package com.evsafen.bus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JiePassObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Answers of one request to the app's DAOs; onSuccess may come more than once. */
class Answers extends JieResponse {
    final List<Object> results = new ArrayList<>();
    String failure = null;

    @Override
    public void onSuccess(Object result, JiePassObject passObject) {
        results.add(result);
    }

    @Override
    public void onFailure(String message, JiePassObject passObject) {
        failure = message;
    }

    /** Runs the main looper until count answers arrived (failures allowed), and gives the last one. */
    Object await(int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (results.size() < count && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("answers " + results.size() + " of " + count + ", failure " + failure, results.size() >= count);
        return results.get(results.size() - 1);
    }

    /** Runs the main looper until a failure arrived, and gives it. */
    String awaitFailure() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (failure == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("no failure, answers " + results.size(), failure != null);
        return failure;
    }
}
