/*
 * These tests drive MainActivity under Robolectric and check what it does only through the log
 * lines written under each tag, which ShadowLog gives back in order. Every activity comes from
 * start(), which keeps its controller so that destroyAll can end any activity still alive when a
 * test finishes. Whether the SKU counts as bought lives in the shared bfgPurchase instance, so
 * unpaid resets it before each test. Notifications sent with post() reach their observers before
 * post() returns, so a test can assert right after it. Most tests clear ShadowLog after start() so
 * that events() holds only what the later steps caused.
 */
package com.dorrelio.sacredgrove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.bigfishgames.bfglib.NSNotificationCenter;
import com.bigfishgames.bfglib.bfgpurchase.bfgPurchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String SKU = "com.dorrelio.sacredgrove.fullgame";

    /**
     * Holds every controller that start() built, in order, so the cleanup after each test can
     * reach the ones the test left running.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @Before
    public void unpaid() {
        bfgPurchase.sharedInstance().setBought(SKU, false);
    }

    @After
    public void destroyAll() {
        for (ActivityController<MainActivity> controller : started) {
            // Tests such as startAndRun and restoreDoesNotCarryOver destroy their own activity, so
            // a controller already destroyed is not driven through destroy a second time.
            if (!controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
    }

    private ActivityController<MainActivity> start() {
        // setup() takes the activity through create, start and resume before the test touches it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        return controller;
    }

    private static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** The user events that reached the engine's view since the log was last cleared. */
    private static List<String> events() {
        return log(KanjiView.TAG).stream().filter(msg -> msg.startsWith("onUserEvent ")).collect(Collectors.toList());
    }

    private static void screen(MainActivity activity) {
        // sendBroadcast only queues the broadcasts on the main looper, and idle() delivers both of
        // them before screen() returns.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void post(String name, Object object) {
        NSNotificationCenter.defaultCenter().postNotificationName(name, object);
    }

    @Test
    public void startAndRun() {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        screen(activity);
        // The request code 7 and result code 1 must reach the billing service unchanged, as the
        // assertion on "handleActivityResult 7 1" expects.
        activity.onActivityResult(7, 1, null);
        activity.finish();
        controller.pause().stop().destroy();
        // The "bfg" log below expects each screen line only once, so nothing may receive these
        // broadcasts after destroy.
        screen(activity);

        // Each bridge call must happen exactly once, and in lifecycle order.
        assertEquals(Arrays.asList("bridge onCreate MainActivity", "bridge onStart view", "bridge onResume",
                "bridge onPause", "bridge onStop", "bridge onDestroy"),
                log(KanjiView.TAG).stream().filter(msg -> msg.startsWith("bridge")).collect(Collectors.toList()));
        assertEquals(Arrays.asList("activityCreated", "initializeWithActivity", "resume",
                "screen receiver android.intent.action.SCREEN_ON", "screen receiver android.intent.action.SCREEN_OFF",
                "activityFinished", "pause", "stop", "destroy"), log("bfg"));
        List<String> billing = log("bfgPurchase");
        // containsAll ignores order and any extra lines, such as the notifications logged by the
        // billing service.
        assertTrue(billing.containsAll(Arrays.asList("startUsingService true", "resumeUsingService true",
                "handleActivityResult 7 1", "stopUsingService", "cleanupService")));
        List<String> main = log("Kanji::SacredGrove::MainActivity");
        assertTrue(main.contains("notification_application_resumed"));
        assertTrue(main.contains("notification_application_resigned"));
    }

    @Test
    public void restoreAtStart() {
        start();
        assertEquals(Arrays.asList("onUserEvent 300004"), events());
        // The product request lists only the SKU, and List.toString writes it as "[sku]".
        assertTrue(log("bfgPurchase").contains("NOTIFICATION_PURCHASE_PRODUCTINFORMATION [" + SKU + "]"));
    }

    @Test
    public void restoreDoesNotCarryOver() {
        // With the SKU bought at start, the single event expected is 300003 rather than the 300004
        // seen in restoreAtStart.
        bfgPurchase.sharedInstance().setBought(SKU, true);
        start().destroy();
        assertEquals(Arrays.asList("onUserEvent 300003"), events());

        ShadowLog.clear();
        bfgPurchase.sharedInstance().setBought(SKU, false);
        // The second activity is started with the SKU unbought and must send 300004, so the bought
        // result of the first activity must not carry over to it.
        start();
        assertEquals(Arrays.asList("onUserEvent 300004"), events());
    }

    @Test
    public void buyFullGame() {
        MainActivity activity = start().get();
        ShadowLog.clear();
        activity.purchase();
        bfgPurchase.sharedInstance().setBought(SKU, true);
        // The first purchase happens while the SKU is unbought and is expected to send 300002. The
        // second happens after setBought(SKU, true) and is expected to send 300001.
        activity.purchase();
        assertEquals(Arrays.asList("onUserEvent 300002", "onUserEvent 300001"), events());
    }

    @Test
    public void promotions() {
        start();
        ShadowLog.clear();
        post("BFGPROMODASHBOARD_NOTIFICATION_CONTINUE", null);
        // This placement notification is expected to send the same 300002 as a purchase of an
        // unbought SKU.
        post("BFG_NOTIFICATION_PLACEMENT_CONTENT_START_PURCHASE", null);
        assertTrue(log("Kanji::SacredGrove::MainActivity").contains("_handleColdStart"));
        assertEquals(Arrays.asList("onUserEvent 300002"), events());
    }

    @Test
    public void purchaseOutcomes() {
        ActivityController<MainActivity> controller = start();
        ShadowLog.clear();
        post("NOTIFICATION_PURCHASE_FAILED", SKU);
        // A failed purchase sends no event to the engine.
        assertEquals(Arrays.asList(), events());

        // A success notification for another SKU does not count, and it sends the same 300002 as
        // an unbought purchase.
        post("NOTIFICATION_PURCHASE_SUCCEEDED", "com.dorrelio.sacredgrove.other");
        assertEquals(Arrays.asList("onUserEvent 300002"), events());

        ShadowLog.clear();
        // After pause the billing service is no longer in use, so beginPurchase is refused and the
        // event list stays as it was.
        controller.pause().get().purchase();
        assertTrue(log("bfgPurchase").contains("beginPurchase refused " + SKU));
        assertEquals(Arrays.asList("onUserEvent 300002"), events());
    }
}
