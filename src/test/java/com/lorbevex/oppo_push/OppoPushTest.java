/*
 * Exercises the oppo_push plugin under Robolectric: method calls go to the "oppo_push" channel of
 * the launched MainActivity's engine, push payloads enter through OppoPushService as intent
 * extras, and Dart events are collected from "oppo_push/event". The expected strings fix both the
 * order of events and the map shape that each kind of push produces. The first test listens before
 * pushing; the second pushes first and shows what survives buffering.
 */
package com.lorbevex.oppo_push;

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
public class OppoPushTest {

    /** The channel outlives each test's app: flush what others left buffered and drop their sink. */
    @Before
    @After
    public void drain() {
        Start.drain(OppoPushChannel.getInstance());
    }

    private static DartExecutor.Reply call(ActivityController<MainActivity> main, String method) {
        return Start.call(main.get().getFlutterEngine(), "oppo_push", method, null);
    }

    private static void deliver(String extras) throws Exception {
        Start.deliver(OppoPushService.class, extras);
    }

    private static List<Object> listen(ActivityController<MainActivity> main) {
        return main.get().getFlutterEngine().getDartExecutor().listen("oppo_push/event", null);
    }

    @Test
    public void firstRegisterAnswersAndMessagesReachDart() throws Exception {
        // The push manager here accepts a brand or manufacturer of OPPO, OnePlus or realme,
        // ignoring case, so setting the manufacturer alone makes hasOppo true.
        ShadowBuild.setManufacturer("OPPO");
        ActivityController<MainActivity> main = Start.launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(true, call(main, "hasOppo").value());
        // The token is a name-based UUID with its four dashes removed: 36 - 4 = 32 lowercase hex
        // digits.
        assertTrue(((String) call(main, "requestToken").value()).matches("[0-9a-f]{32}"));
        List<Object> events = listen(main);
        // the kept register callback hears this token too; the answered call must not answer again
        deliver("{\"token\":\"o-2\"}");
        deliver("{\"msgId\":\"m9\",\"title\":\"T\",\"content\":\"C\"}");
        // A transmission with no title or content yields a map holding only message_id, whereas a
        // notification keeps title and content even when null, as the second test shows.
        deliver("{\"msgId\":\"m10\",\"kind\":\"transmission\"}");
        // A tap arrives as a new intent on the running activity, and every extra of it, not just
        // key_message, is forwarded.
        main.newIntent(Start.intent(new Intent(), "{\"key_message\":\"km\",\"a\":\"b\"}"));
        Start.idle();
        assertEquals("[{method=onNewToken, token=o-2}, "
                + "{RemoteMessage={message_id=m9, title=T, content=C}, method=onNotificationReceived}, "
                + "{RemoteMessage={message_id=m10}, method=onMessageReceived}, "
                + "{RemoteMessage={a=b, key_message=km}, method=onActionNotificationMessages}]", events.toString());
        // an event posted just before Dart cancels waits for the next listener
        OppoPushChannel.getInstance().sendToken("o-3");
        main.get().getFlutterEngine().getDartExecutor().cancel("oppo_push/event", null);
        Start.idle();
        // The new list holds only o-3, so events that went to the cancelled listener are not
        // replayed.
        events = listen(main);
        Start.idle();
        assertEquals("[{method=onNewToken, token=o-3}]", events.toString());
    }

    @Test
    public void eleventhBufferedMessageEmptiesOnlyItsBuffer() throws Exception {
        // The key_message extras on the launch intent act as a tap that opened the app before any
        // Dart listener existed.
        ActivityController<MainActivity> main = Start.launch(Start.intent(new Intent(Intent.ACTION_MAIN), "{\"key_message\":\"k\"}"));
        assertTrue(call(main, "getToken").isNotImplemented());
        deliver("{\"msgId\":\"m9\"}");
        // With nothing listening, eleven transmissions leave none buffered, yet notification m9
        // and the launch tap still arrive, so each kind is buffered separately.
        for (int i = 0; i < 11; i++) {
            deliver("{\"msgId\":\"t\",\"kind\":\"transmission\"}");
        }
        List<Object> events = listen(main);
        Start.idle();
        // The buffered events flush notification first and tap second, not in arrival order, since
        // the tap came with the launch.
        assertEquals("[{RemoteMessage={message_id=m9, title=null, content=null}, method=onNotificationReceived}, "
                + "{RemoteMessage={key_message=k}, method=onActionNotificationMessages}]", events.toString());
    }
}
