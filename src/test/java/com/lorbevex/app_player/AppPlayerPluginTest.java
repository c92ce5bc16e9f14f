/*
 * Checks the player plugin's method channel against a launched app's engine, with its events
 * collected from the app_player/event stream. setUp launches MainActivity, listens on the event
 * channel so events accumulate in one list, and picks the cache directory for output files; call
 * goes through Start.call and returns the reply's value. made creates a player and returns its map
 * of result, textureId and playerId; playing also sets a source and starts it, returning the
 * texture id by which later calls address the player. Several tests pin down argument shapes: some
 * methods take a bare id, others a list.
 */
package com.lorbevex.app_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evvivo.vpaiandroid.Start;
import com.lorbevex.AppPlayerApi;

import io.flutter.embedding.engine.FlutterEngine;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPlayerPluginTest {
    private FlutterEngine engine;
    /**
     * The list returned by listen keeps growing across calls, so lastEvent reads the newest entry.
     */
    private List<Object> events;
    /**
     * Ends with a slash so file names can be appended directly.
     */
    private String dir;

    @Before
    public void setUp() {
        engine = Start.launch(new Intent(Intent.ACTION_MAIN)).get().getFlutterEngine();
        events = engine.getDartExecutor().listen("app_player/event", null);
        dir = RuntimeEnvironment.getApplication().getCacheDir() + "/";
    }

    private Object call(String method, Object args) {
        return Start.call(engine, "app_player", method, args).value();
    }

    private static ArrayList<Object> l(Object... values) {
        // Builds the ArrayList shape the Dart codec gives a list, with values of mixed types.
        return new ArrayList<>(Arrays.asList(values));
    }

    private Map<?, ?> made() {
        // Three arguments are what create accepts; wrongCountsAnswerFalse shows that two fail.
        return (Map<?, ?>) call("app_player_create", l(0, 0, 0));
    }

    private int playing(Object source) {
        int t = ((Number) made().get("textureId")).intValue();
        // The source kind follows the argument's type: 0 for a URL string, 1 for anything else,
        // such as a list of two numbers.
        assertEquals(true, call("app_player_source", l(t, source instanceof String ? 0 : 1, source)));
        assertEquals(true, call("app_player_start", t));
        return t;
    }

    private List<?> lastEvent() {
        // Takes the last element, so at least one event must have arrived.
        return (List<?>) events.get(events.size() - 1);
    }

    @Test
    public void createdPlayerPlaysReportsAndIsDestroyed() {
        Map<?, ?> made = made();
        assertEquals(true, made.get("result"));
        int t = ((Number) made.get("textureId")).intValue();
        assertEquals(true, call("app_player_source", l(t, 0, "rtsp://cam/job")));
        assertEquals(true, call("app_player_start", t));
        // After start, the last event is a ten-element list led by the playerId, whose last two
        // values are longs.
        assertEquals(Arrays.asList(made.get("playerId"), 0, 1, 0, 0, 0, 0, 0, 0L, 0L), lastEvent());
        // Resume answers false while playing and true only after a pause.
        assertEquals(false, call("app_player_resume", t));
        assertEquals(true, call("app_player_pause", t));
        assertEquals(true, call("app_player_resume", t));
        assertEquals(true, call("app_player_destroy", t));
        // Destroy releases the texture, and later calls on that id answer false.
        assertFalse(engine.getRenderer().hasTexture(t));
        assertEquals(false, call("app_player_change", l(t, 640, 480)));
        // A player that was never started can be destroyed as well.
        int unstarted = ((Number) made().get("textureId")).intValue();
        assertEquals(true, call("app_player_destroy", unstarted));
        assertFalse(engine.getRenderer().hasTexture(unstarted));
        assertEquals(false, call("app_player_change", l(unstarted, 640, 480)));
    }

    @Test
    public void gpsAndHeadEventsReachDart() {
        long p = ((Number) made().get("playerId")).longValue();
        // Reports made from the Java side reach Dart only once the main looper is idled; float
        // values stay Float in the event list.
        assertTrue(AppPlayerApi.reportGps(p, 1, 2, 3.5f, 4.5f, 5f, 6f));
        Start.idle();
        assertEquals(Arrays.asList(p, 1, 2, 3.5f, 4.5f, 5f, 6f), lastEvent());
        assertTrue(AppPlayerApi.reportHead(p, 10, 20, 30));
        Start.idle();
        assertEquals(Arrays.asList(p, 10, 20, 30), lastEvent());
    }

    @Test
    public void sourceStopsOnlyPlayersOnTheSameSource() {
        // a plays the source [5, 6] and other a separate URL.
        int a = playing(l(5, 6)), other = playing("rtsp://cam/other");
        int b = ((Number) made().get("textureId")).intValue();
        // Giving b the source a is playing stops a, so a can start again, while other keeps
        // playing and answers false to a second start.
        assertEquals(true, call("app_player_source", l(b, 1, l(5, 6))));
        assertEquals(true, call("app_player_start", a));
        assertEquals(false, call("app_player_start", other));
    }

    @Test
    public void callsReachThePlayerWithTheirArgumentsInPlace() throws Exception {
        // s is a second playing player, used below as t's sub player.
        int t = playing("rtsp://cam/calls"), s = playing("rtsp://cam/sub");
        assertEquals(true, call("app_player_change", l(t, 640, 480)));
        assertEquals(true, call("app_player_progress", l(t, 40)));
        // Elements 4 and 5 of the latest event carry the size set by change.
        assertEquals(Arrays.asList(640, 480), lastEvent().subList(4, 6));
        assertEquals(true, call("app_player_speed", l(t, 2.5)));
        assertEquals(false, call("app_player_soundTouch", l(t, 13)));
        assertEquals(true, call("flip_camera", l(t, 1)));
        assertEquals(true, call("isFrontCamera", l(t)));
        assertEquals(false, call("changeCameraFrameRate", l(t, 90)));
        assertEquals(true, call("app_player_start_voice", t));
        assertEquals(true, call("app_player_stop_voice", t));
        assertEquals(true, call("app_player_start_record", l(t, 50)));
        assertEquals(true, call("app_player_stop_record", t));
        assertEquals(true, call("app_player_start_down", l(t, "http://cam/down")));
        // clear answers false while a download runs and true once it is stopped.
        assertEquals(false, call("app_player_clear", l(t)));
        assertEquals(true, call("app_player_stop_down", l(t)));
        assertEquals(true, call("app_player_clear", l(t)));
        // The screenshot takes seven values, one of them a double, and its file is checked below.
        assertEquals(true, call("app_player_screenshot", l(t, dir + "shot", 0, 0, 640.0, 360, 1)));
        assertEquals(true, call("app_player_save", l(t, dir + "save", 0, 10)));
        assertEquals(true, call("app_player_save_nvr", l(t, dir + "nvr", 0, 10, 7)));
        // The nvr file's text starts with nvr followed by the last argument, 7.
        assertTrue(Files.readString(new File(dir + "nvr").toPath()).startsWith("nvr 7 "));
        // mp4 and wave read the file that save wrote, so they must come after it.
        assertEquals(true, call("app_player_save_mp4", l(dir + "save", dir + "mp4", 640, 480, 1000, 25)));
        assertEquals(true, call("app_player_save_wave", l(dir + "save", dir + "wav", 1, 2, 64)));
        assertTrue(new File(dir + "shot").isFile() && new File(dir + "mp4").isFile() && new File(dir + "wav").isFile());
        assertEquals(true, call("app_player_enable_sub_player", l(t, s)));
        // While s is attached as a sub player, sub2 answers false; after it is detached, sub3
        // answers true.
        assertEquals(false, call("app_player_enable_sub2_player", l(t, s)));
        assertEquals(true, call("app_player_disable_sub_player", s));
        assertEquals(true, call("app_player_enable_sub3_player", l(t, s)));
    }

    @Test
    public void bareNumberAndListAreNotInterchangeable() {
        int t = playing("rtsp://cam/shape");
        // stop, destroy and isFrontCamera take a bare id while clear takes a one-element list; the
        // wrong shape answers false without acting, so the correctly shaped calls after it still
        // succeed.
        assertEquals(false, call("app_player_stop", l(t)));
        assertEquals(false, call("app_player_destroy", l(t)));
        assertEquals(false, call("isFrontCamera", t));
        assertEquals(false, call("app_player_clear", t));
        assertEquals(true, call("app_player_clear", l(t)));
        assertEquals(true, call("app_player_stop", t));
    }

    @Test
    public void wrongCountsAnswerFalse() {
        Map<?, ?> failed = (Map<?, ?>) call("app_player_create", l(0, 0));
        // A failed create still answers a map, with result false and zero for both ids.
        assertEquals(Arrays.asList(false, 0, 0), Arrays.asList(failed.get("result"), failed.get("textureId"), failed.get("playerId")));
        int t = playing("rtsp://cam/count");
        // An extra argument fails just as a missing one does: save takes exactly four.
        assertEquals(false, call("app_player_save", l(t, dir + "a", 0, 10, 1)));
        assertEquals(true, call("app_player_save", l(t, dir + "a", 0, 10)));
        assertEquals(false, call("app_player_save_mp4", l(dir + "a", dir + "b", 640, 480, 1000)));
        assertEquals(false, call("app_player_screenshot", l(t, dir + "c", 0, 0, 640, 360)));
        assertEquals(false, call("app_player_change", l(t, 640)));
        assertEquals(false, call("app_player_source", l(t, 0)));
        // Failed calls leave no output files behind.
        assertFalse(new File(dir + "b").exists() || new File(dir + "c").exists());
    }

    @Test
    public void progressOptionalValuesDefaultToZero() {
        int t = playing("rtsp://cam/progress");
        // progress needs at least a position; the third and fourth values are optional and default
        // to zero.
        assertEquals(false, call("app_player_progress", l(t)));
        assertEquals(true, call("app_player_progress", l(t, 30, 1)));
        assertEquals(true, call("app_player_progress", l(t, 70, 1, 1)));
        // Element 9 of the latest event holds the position, 70, as a long.
        assertEquals(70L, lastEvent().get(9));
    }
}
