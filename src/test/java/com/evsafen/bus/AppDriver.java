package com.evsafen.bus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.evsafen.stubs.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app as a person would under Robolectric: starts activities the app starts, finishes those it finishes,
 * clicks views by their text, and reads what the top screen shows. The stand-in servers serve its requests.
 */
public class AppDriver {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> outside = new ArrayList<>();

    public AppDriver() {
        try {
            StubServer.start();
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public AppDriver start(Class<? extends Activity> activity, Intent intent) {
        push(Robolectric.buildActivity(activity, intent));
        return settle(1500);
    }

    public AppDriver start(Class<? extends Activity> activity) {
        return start(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    /**
     * Starts the main screen and, once the remote config has had time to load, closes its unread message if one
     * shows (a message already set not to show again stays away).
     */
    public AppDriver startMain() {
        start(com.evsafen.bus.activity.JieBusMainActivity.class).settle(1500);
        return texts().contains("關閉訊息") ? click("關閉訊息") : this;
    }

    private void push(ActivityController<? extends Activity> controller) {
        if (!stack.isEmpty()) {
            top().getWindow().getDecorView();
            stack.get(stack.size() - 1).pause().stop();
        }
        stack.add(controller);
        controller.setup();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Lets the main looper and the app's worker threads run for about ms milliseconds, following starts and finishes. */
    @SuppressWarnings("unchecked")
    public AppDriver settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                outside.add(next);
                continue;
            }
            if (next != null) {
                try {
                    push(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next));
                }
                catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
                continue;
            }
            if (!stack.isEmpty() && top().isFinishing()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                if (!stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().start().resume();
                }
                continue;
            }
            try {
                Thread.sleep(20);
            }
            catch (InterruptedException e) {
                return this;
            }
        } while (System.currentTimeMillis() < end);
        return this;
    }

    /** Clicks the shown view whose text (or content description) is text, or its nearest clickable parent. */
    public AppDriver click(String text) {
        outside.clear();
        View view = look(text);
        if (view == null && closeAd()) {
            view = look(text);
        }
        for (int i = 0; view == null && i < 40 && scrollDown(screen()); i++) {
            settle(100);
            view = look(text);
        }
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\" on " + top().getClass().getSimpleName() + ": " + texts());
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                // An item of a list, such as a chooser dialog's
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return settle(1500);
            }
            view = (View) view.getParent();
        }
        view.performClick();
        return settle(1500);
    }

    /** The intent the last click started for another app or a web page, if any (the driver follows only the app's own screens). */
    public Intent outsideIntent() {
        return outside.isEmpty() ? null : outside.get(outside.size() - 1);
    }

    /** The shown view with the text, or with it but for padding spaces. */
    private View look(String text) {
        View view = find(screen(), text, false);
        return view != null ? view : find(screen(), text.trim(), true);
    }

    /** Closes an interstitial of the ad stand-in that covers the screen, as a person would; false when none shows. */
    public boolean closeAd() {
        if (!texts().contains("Placeholder ad") || ShadowDialog.getLatestDialog() == null) {
            return false;
        }
        ShadowDialog.getLatestDialog().dismiss();
        settle(500);
        return true;
    }

    public AppDriver back() {
        top().onBackPressed();
        return settle(1000);
    }

    /** Scrolls the first shown list that can go further down by half its height; false when none can. */
    private boolean scrollDown(View view) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof RecyclerView && view.canScrollVertically(1)) {
            view.scrollBy(0, view.getHeight() / 2);
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (scrollDown(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The showing dialog's window, or else the top activity's. */
    private View screen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return top().getWindow().getDecorView();
    }

    private View find(View view, String text, boolean trimmed) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(trimmed ? ((TextView) view).getText().toString().trim() : ((TextView) view).getText().toString())
                || text.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, trimmed);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public String title() {
        Toolbar toolbar = top().findViewById(com.evsafen.ui.R.id.toolbar);
        return toolbar == null || toolbar.getTitle() == null ? "" : toolbar.getTitle().toString();
    }

    /** Every text the top screen shows, in layout order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(screen(), texts);
        return texts;
    }

    private void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
