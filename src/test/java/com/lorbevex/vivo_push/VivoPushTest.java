/*
 * Runs the vivo_push plugin through the same path as the oppo_push tests: calls on "vivo_push",
 * payloads delivered to VivoPushService, and events read from "vivo_push/event". Here the pushes
 * arrive before Dart listens, so the first test checks that the buffered token, notification and
 * message flush in delivery order, followed by a tap sent after listening. The second checks that
 * an overflowing notification buffer is dropped on its own.
 */
package com.lorbevex.vivo_push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evvivo.vpaiandroid.MainActivity;
import com.evvivo.vpaiandroid.Start;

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
public class VivoPushTest {

    /** The channel outlives each test's app: flush what others left buffered and drop their sink. */
    @Before
    @After
    public void drain() {
        Start.drain(VivoPushChannel.getInstance());
    }

    private static DartExecutor.Reply call(ActivityController<MainActivity> main, String method) {
        return Start.call(main.get().getFlutterEngine(), "vivo_push", method, null);
    }

    private static void deliver(String extras) throws Exception {
        Start.deliver(VivoPushService.class, extras);
    }

    private static List<Object> listen(ActivityController<MainActivity> main) {
        return main.get().getFlutterEngine().getDartExecutor().listen("vivo_push/event", null);
    }

    @Test
    public void tokenMessagesAndTapsReachDart() throws Exception {
        // hasVivo answers true once the brand is "vivo"; the second test leaves the brand unset
        // and gets an error from requestToken.
        ShadowBuild.setBrand("vivo");
        ActivityController<MainActivity> main = Start.launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(true, call(main, "hasVivo").value());
        assertTrue(((String) call(main, "requestToken").value()).matches("[0-9a-f]{32}"));
        deliver("{\"token\":\"v-1\"}");
        deliver("{\"msgId\":\"7\",\"title\":\"T\",\"content\":\"C\"}");
        deliver("{\"msgId\":\"8\",\"kind\":\"transmission\"}");
        // Listening only after the three deliveries means the channel held each of them until now.
        List<Object> events = listen(main);
        main.newIntent(Start.intent(new Intent(), "{\"key_message\":\"km\",\"a\":\"b\"}"));
        Start.idle();
        assertEquals("[{method=onNewToken, token=v-1}, "
                + "{RemoteMessage={message_id=7, title=T, content=C}, method=onNotificationReceived}, "
                + "{RemoteMessage={message_id=8}, method=onMessageReceived}, "
                + "{RemoteMessage={a=b, key_message=km}, method=onActionNotificationMessages}]", events.toString());
    }

    @Test
    public void eleventhBufferedNotificationEmptiesOnlyItsBuffer() throws Exception {
        ActivityController<MainActivity> main = Start.launch(Start.intent(new Intent(Intent.ACTION_MAIN), "{\"key_message\":\"k\"}"));
        // Without the vivo brand, requestToken answers an error rather than a token.
        assertTrue(call(main, "requestToken").isError());
        assertTrue(call(main, "getToken").isNotImplemented());
        deliver("{\"msgId\":\"8\",\"kind\":\"transmission\"}");
        // Eleven notifications with no listener leave none, while the earlier transmission and the
        // launch tap still arrive.
        for (int i = 0; i < 11; i++) {
            deliver("{\"title\":\"n\"}");
        }
        List<Object> events = listen(main);
        Start.idle();
        assertEquals("[{RemoteMessage={message_id=8}, method=onMessageReceived}, "
                + "{RemoteMessage={key_message=k}, method=onActionNotificationMessages}]", events.toString());
    }
}
