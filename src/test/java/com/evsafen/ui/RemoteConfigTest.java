/*
 * Starts the bus main screen against the config server and checks what the fetched config does:
 * extra menus joined to the main list, an unread message dialog, update and forced-update prompts,
 * and the HTTP, parsing and image-loading helpers the config path uses. Start builds an activity
 * and pumps the main looper until the config menus appear, keeping only the dialogs shown during
 * that start; Answer collects one JieResponse callback and pumps the looper until it arrives.
 * ConfigStub fields set in a test change what the server returns and are reset after each test.
 * Some tests start the screen more than once because whether the message shows depends on what was
 * clicked in an earlier start.
 */
package com.evsafen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.evsafen.bus.AppDriver;
import com.evsafen.bus.activity.JieBusMainActivity;
import com.evsafen.stubs.ConfigStub;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.activity.JieUIMenuActivity;
import com.evsafen.stubs.StubServer;
import com.evsafen.ui.content.JieUIMainListContent;
import com.evsafen.ui.data.JieConfigDAO;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieImageLoader;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieMenu;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 21: the remote config the main screen fetches at start, against the config.example stand-in
 * (stubs/server/data/config.txt): update prompt, unread message, extra menus.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @BeforeClass
    public static void startStubs() throws Exception {
        StubServer.start();
    }

    @After
    public void resetVersions() {
        // Puts the version, redirect and wrapping fields back, so one test's server behaviour does
        // not reach the next.
        ConfigStub.reset();
    }

    /** The main screen once the config's menus have joined its list, and the dialogs shown meanwhile. */
    private static class Start {
        JieBusMainActivity activity;
        List<String> titles = new ArrayList<>();
        List<AlertDialog> dialogs = new ArrayList<>();

        Start() throws Exception {
            // Counts dialogs already shown, so only those opened by this start are collected at
            // the end.
            int shown = ShadowDialog.getShownDialogs().size();
            activity = Robolectric.buildActivity(JieBusMainActivity.class).setup().get();
            JieUIMainListContent list = null;
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof JieUIMainListContent) {
                    list = (JieUIMainListContent) fragment;
                }
            }
            // The config arrives asynchronously, so the loop pumps the main looper until the list
            // holds 台灣YouBike, failing after 15 seconds.
            long deadline = System.currentTimeMillis() + 15000;
            while (titles.isEmpty() || !titles.contains("台灣YouBike")) {
                assertTrue("no config menus", System.currentTimeMillis() < deadline);
                // idleFor runs queued main-thread work, and the short sleep lets the background
                // request make progress before the next check.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
                titles.clear();
                for (JieMenu menu : list.menuList) {
                    titles.add(menu.title);
                }
            }
            // The list content's item count must match its menu list once the config menus have
            // joined.
            assertEquals(list.menuList.size(), list.getItemListSize());
            List<android.app.Dialog> all = ShadowDialog.getShownDialogs();
            for (int i = shown; i < all.size(); i++) {
                // Each new dialog is cast, so this expects only AlertDialogs to open during a
                // start.
                dialogs.add((AlertDialog) all.get(i));
            }
        }

        /** The only dialog of this start. */
        AlertDialog dialog() {
            // Fails unless exactly one dialog opened during this start.
            assertEquals(1, dialogs.size());
            return dialogs.get(0);
        }
    }

    /** The answer of one request, once the main looper has delivered it (at most 15 s). */
    private static class Answer extends JieResponse {
        /**
         * Set by either callback, so await stops on a failure as well as a success.
         */
        boolean answered;
        Object result;
        String failure;

        @Override
        public void onSuccess(Object result, JiePassObject passObject) {
            this.result = result;
            answered = true;
        }

        @Override
        public void onFailure(String message, JiePassObject passObject) {
            failure = message;
            answered = true;
        }

        /**
         * Polls the main looper for up to 15 seconds; returns this so a caller can read result or
         * failure in one expression.
         */
        Answer await() throws Exception {
            long deadline = System.currentTimeMillis() + 15000;
            while (!answered && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
            assertTrue("no answer", answered);
            return this;
        }
    }

    private static final String CONFIG_URL = "http://config.example/bus/config";

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The Play Store page the activity opened, if any. */
    private static String storePage(JieBusMainActivity activity) {
        // Each getNextStartedActivity call removes an intent from the queue, so this drains
        // started activities until the first market: page.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getDataString() != null && intent.getDataString().startsWith("market:")) {
                return intent.getDataString();
            }
        }
        return null;
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling the main looper runs the handlers the click posted before the test checks their
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsRemoteMenusAndAnUnreadMessageUntilNotShownAgain() throws Exception {
        Start start = new Start();
        assertTrue(start.titles.containsAll(Arrays.asList("路線搜尋", "最愛站牌", "公車動態資訊網", "交通工具箱", "台灣YouBike")));
        // The shared list names this app too; that entry is left out.
        assertFalse(start.titles.contains("台灣公車通"));
        // Config menus come before the global ones.
        assertTrue(start.titles.indexOf("交通工具箱") < start.titles.indexOf("台灣YouBike"));

        // The message, commas turned into lines; closing it leaves it unread.
        AlertDialog dialog = start.dialog();
        assertEquals("已新增全臺二十個縣市的公車動態\n天氣資訊改為每小時更新\n", message(dialog));
        assertEquals("不再顯示", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Closing with the positive button does not mark the message read, so the next start shows
        // it again.
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        dialog = new Start().dialog();
        // The negative button marks the message as not to be shown, so the third start opens no
        // dialog.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);

        assertEquals(0, new Start().dialogs.size());
    }

    @Test
    public void menuTypeEntryOpensItsSubMenu() throws Exception {
        AppDriver app = new AppDriver().startMain();
        for (Fragment fragment : ((JieBusMainActivity) app.top()).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof JieUIMainListContent) {
                for (JieMenu menu : ((JieUIMainListContent) fragment).menuList) {
                    if (menu.title.equals("交通工具箱")) {
                        ((JieUIMainListContent) fragment).openMenu(menu);
                    }
                }
            }
        }
        app.settle(1500).closeAd();
        // A menu-type entry opens a menu screen listing its own sub-entries.
        assertTrue(app.top() instanceof JieUIMenuActivity);
        assertTrue(app.texts().containsAll(Arrays.asList("交通工具箱", "台灣捷運通", "台鐵時刻表", "高鐵時刻表")));
    }

    @Test
    public void newerVersionPromptsUpdateInsteadOfTheMessage() throws Exception {
        // Raising the config's version makes the update prompt replace the unread message as the
        // single dialog.
        ConfigStub.version = 100;
        Start start = new Start();
        AlertDialog dialog = start.dialog();
        assertTrue(message(dialog).startsWith("是否前往更新"));
        assertEquals("下次提醒", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.evsafen.bus", storePage(start.activity));
        // An ordinary update leaves the activity running after opening the store.
        assertFalse(start.activity.isFinishing());
    }

    @Test
    public void versionBelowForceUpdateVersionMustUpdate() throws Exception {
        ConfigStub.version = 100;
        // With the forced-update version also raised, the prompt offers no way to postpone.
        ConfigStub.forceUpdateVersion = 100;
        Start start = new Start();
        AlertDialog dialog = start.dialog();
        assertEquals("舊版本已無法使用，請先前往更新", message(dialog));
        Button later = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(later == null || later.getVisibility() != View.VISIBLE);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.evsafen.bus", storePage(start.activity));
        // After opening the store the activity finishes, so the old version cannot be used.
        assertTrue(start.activity.isFinishing());
    }

    @Test
    public void requestsFollowRedirectsAfterARedirectLookup() throws Exception {
        // An activity is set up before any request, since the HTTP client depends on one being
        // present.
        Robolectric.buildActivity(JieActivity.class).setup();
        ConfigStub.httpsOnly = true;
        Answer location = new Answer();
        // TYPE_REDIRECT_URL makes the answer the redirect target instead of a page body; with
        // https-only the target is the https form of the same path.
        JieHttpClient.get(CONFIG_URL, null, location, JieHttpClient.ENCODING_UTF8, JieHttpClient.TYPE_REDIRECT_URL, JieHttpClient.DEFAULT_TIMEOUT);
        assertEquals("https://config.example/bus/config", location.await().result);

        Answer page = new Answer();
        // A plain get follows the same redirect and answers with the page body, which starts with
        // the config tag.
        JieHttpClient.get(CONFIG_URL, page);
        assertTrue(String.valueOf(page.await().result), String.valueOf(page.result).startsWith("<config>"));
    }

    @Test
    public void configWithoutItsTagsIsAFailure() throws Exception {
        Robolectric.buildActivity(JieActivity.class).setup();
        // The server answers without the config's surrounding tags, and parsing that must end in
        // onFailure.
        ConfigStub.unwrapped = true;
        Answer answer = new Answer();
        JieConfigDAO.getConfig(answer);
        assertNotNull(answer.await().failure);
    }

    @Test
    public void aMenuEntryWithoutItsDataLeavesTheNextOnes() {
        Robolectric.buildActivity(JieActivity.class).setup();
        ArrayList<JieJSONObject> entries = new ArrayList<>(Arrays.asList(
                new JieJSONObject("{\"type\":\"url\",\"title\":\"公車動態資訊網\",\"desc\":\"\"}"),
                new JieJSONObject("{\"type\":\"app\",\"title\":\"台灣YouBike\",\"desc\":\"\",\"data\":\"com.evsafen.taiwanubike\"}")));
        // The url entry lacks data and is dropped; the app entry after it still becomes a menu, so
        // one bad entry does not stop the rest.
        List<JieMenu> menus = JieConfigDAO.parseMenuList(entries);
        assertEquals(1, menus.size());
        assertEquals("台灣YouBike", menus.get(0).title);
    }

    @Test
    public void anIconThatIsNoImageIsFetchedAgain() throws Exception {
        // With invalid image data rejected, decoding bytes that are not an image fails instead of
        // producing a placeholder bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ImageView icon = new ImageView(Robolectric.buildActivity(JieActivity.class).setup().get());
        // The config page answers, but it is no image.
        Answer first = new Answer();
        JieImageLoader.load(icon, CONFIG_URL, first);
        first.await();

        // A cached image answers before load returns; this one goes back to the server.
        Answer again = new Answer();
        JieImageLoader.load(icon, CONFIG_URL, again);
        // Checked straight after load returns: no answer yet means the cache did not answer, so
        // the failed decode was not cached.
        assertFalse(again.answered);
        assertNull(again.await().failure);
    }
}
