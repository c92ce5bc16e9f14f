/*
 * Runs the app under Robolectric and checks the Dart side of the push bridge. It checks the init
 * and token answers, and that tokens, messages and notification taps reach the event channel in
 * order. It also checks that events sent while no listener is attached are kept until one
 * attaches. The bridge singleton outlives each test, so it is drained before and after every test.
 */
package com.dorbebex.push.honor_push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evvivo.vpaiandroid.MainActivity;
import com.evvivo.vpaiandroid.Start;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class HonorPushTest {

    /** The bridge outlives each test's app: flush what others left buffered and drop their sink. */
    @Before
    @After
    public void drain() {
        Start.drain(HonorPushBridge.getInstance());
    }

    /**
     * extras is a JSON object whose fields become extras on the launch intent.
     */
    private static ActivityController<MainActivity> launch(String extras) throws Exception {
        return Start.launch(Start.intent(new Intent(Intent.ACTION_MAIN), extras));
    }

    private static DartExecutor.Reply call(ActivityController<MainActivity> main, String method) {
        // This call has no arguments, so null is passed.
        return Start.call(main.get().getFlutterEngine(), "honor_push", method, null);
    }

    private static void deliver(String extras) throws Exception {
        Start.deliver(HonorPushService.class, extras);
    }

    @Test
    public void initTokenMessagesAndTapsReachDart() throws Exception {
        // Setting the brand makes onInit answer true and requestToken return a token. Without it,
        // as in the second test, both fail.
        ShadowBuild.setBrand("HONOR");
        // The launch intent carries content "tap", which must later appear as an
        // onActionNotification event.
        ActivityController<MainActivity> main = launch("{\"content\":\"tap\"}");
        assertEquals(true, call(main, "onInit").value());
        // The returned token must be 32 lowercase hex digits.
        assertTrue(((String) call(main, "requestToken").value()).matches("[0-9a-f]{32}"));
        // These two deliveries come before any Dart listener exists, so the bridge must buffer
        // them.
        deliver("{\"token\":\"t-1\"}");
        deliver("{\"data\":\"d-1\",\"msgId\":\"5\",\"type\":\"1\",\"version\":\"2\"}");
        List<Object> events = main.get().getFlutterEngine().getDartExecutor().listen("honor_push/event", null);
        // The events list is read only after Start.idle(), which lets the buffered events reach
        // it.
        Start.idle();
        // This message arrives after listen, so it goes straight through. Its missing id, type and
        // version show up as 0.
        deliver("{\"data\":\"d-2\"}");
        // The order must be: buffered token, buffered message, launch tap, then the live message.
        assertEquals("[{method=onNewToken, token=t-1}, "
                + "{RemoteMessage={data=d-1, message_id=5, message_type=1, message_version=2}, method=onMessageReceived}, "
                + "{method=onActionNotification, ActionNotification=tap}, "
                + "{RemoteMessage={data=d-2, message_id=0, message_type=0, message_version=0}, method=onMessageReceived}]",
                events.toString());
        // an event posted just before Dart cancels waits for the next listener
        HonorPushBridge.getInstance().sendToken("t-2");
        DartExecutor dart = main.get().getFlutterEngine().getDartExecutor();
        // A token sent just before cancel is not lost. It is delivered to the next listener, which
        // is why the new list holds only t-2.
        dart.cancel("honor_push/event", null);
        Start.idle();
        events = dart.listen("honor_push/event", null);
        Start.idle();
        assertEquals("[{method=onNewToken, token=t-2}]", events.toString());
    }

    @Test
    public void elsewhereInitFailsAndMessageIdTapsAreSkipped() throws Exception {
        // The launch content contains messageId, and the test expects no event for it.
        ActivityController<MainActivity> main = launch("{\"content\":\"{messageId:1}\"}");
        // No brand is set, so onInit is false and requestToken fails with code "1".
        assertEquals(false, call(main, "onInit").value());
        DartExecutor.Reply token = call(main, "requestToken");
        assertTrue(token.isError());
        assertEquals("1", token.value());
        // getToken is not a method of this channel, so it must be reported as not implemented.
        assertTrue(call(main, "getToken").isNotImplemented());
        List<Object> events = main.get().getFlutterEngine().getDartExecutor().listen("honor_push/event", null);
        // A tap whose content is "messageId" is skipped as well. Only the following "tap" must
        // produce an event.
        main.newIntent(Start.intent(new Intent(), "{\"content\":\"messageId\"}"));
        main.newIntent(Start.intent(new Intent(), "{\"content\":\"tap\"}"));
        Start.idle();
        assertEquals("[{method=onActionNotification, ActionNotification=tap}]", events.toString());
    }
}
