/*
 * Checks the vp_log plugin. A FILE-level line logged while auto_update answers getPlatformVersion
 * reaches Dart on "vp_log/event" until Dart cancels. vp_log_set_level silences the "flutter"
 * logcat tag, and the p2p file methods write and truncate a file. VPLogApi's level and listener
 * decide which lines reach logcat and which the listener hears. The level is static and outlives a
 * test, so restoreLevel puts it back to VP_LOG_INFO after each one.
 */
package com.lorbevex.vp_log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evvivo.vpaiandroid.Start;

import io.flutter.embedding.engine.FlutterEngine;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VPLogPluginTest {
    /**
     * The pattern matches a timestamp with six fractional digits, the " FILE" label, the source
     * file and line in brackets, one word, then the "[OTA]" tag and the logged method name.
     */
    private static final String LINE =
            "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{6} \\[ FILE\\] \\[\\w+\\.java:\\d+\\] \\w+ :\\[OTA\\] method:getPlatformVersion";

    @After
    public void restoreLevel() {
        VPLogApi.setLogLevel(VPLogApi.VP_LOG_INFO);
    }

    private static List<String> logcat() {
        List<String> lines = new ArrayList<>();
        // ShadowLog records every android.util.Log call; only messages under the "flutter" tag are
        // read.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("flutter")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void fileLogsReachDartUntilCancelAndSetLevelHidesLogcat() {
        FlutterEngine engine = Start.launch(new Intent(Intent.ACTION_MAIN)).get().getFlutterEngine();
        List<Object> events = engine.getDartExecutor().listen("vp_log/event", null);
        Start.call(engine, "auto_update", "getPlatformVersion", null);
        assertEquals(1, events.size());
        assertTrue(events.get(0).toString(), events.get(0).toString().matches(LINE));

        // The new level is passed as a one-element list argument.
        assertEquals(true, Start.call(engine, "vp_log/method", "vp_log_set_level", Arrays.asList(VPLogApi.VP_LOG_MAX)).value());
        ShadowLog.clear();
        Start.call(engine, "auto_update", "getPlatformVersion", null);
        // At VP_LOG_MAX the file line still reaches Dart, making two events, while logcat stays
        // empty.
        assertEquals(2, events.size());
        assertEquals("[]", logcat().toString());

        engine.getDartExecutor().cancel("vp_log/event", null);
        Start.call(engine, "auto_update", "getPlatformVersion", null);
        // After cancel the count stays at two.
        assertEquals(2, events.size());
        assertTrue(Start.call(engine, "vp_log/method", "nope", null).isNotImplemented());
    }

    @Test
    public void p2pFileHoldsJsonUntilReset() throws Exception {
        FlutterEngine engine = Start.launch(new Intent(Intent.ACTION_MAIN)).get().getFlutterEngine();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "p2p.log");
        String json = "{\"uid\":\"u1\"}";
        assertEquals(true, Start.call(engine, "vp_log/method", "vp_p2p_file_path", Arrays.asList(file.getPath(), json)).value());
        // The json is written with a trailing newline as soon as the path is set, and flash leaves
        // the content unchanged.
        assertEquals(json + "\n", new String(Files.readAllBytes(file.toPath())));
        assertEquals(true, Start.call(engine, "vp_log/method", "vp_p2p_file_flash", null).value());
        assertEquals(json + "\n", new String(Files.readAllBytes(file.toPath())));
        assertEquals(true, Start.call(engine, "vp_log/method", "vp_p2p_file_reset", null).value());
        assertEquals(0, file.length());
    }

    @Test
    public void printfDropsBelowLevelExceptFileLogsWithListener() {
        List<String> heard = new ArrayList<>();
        VPLogApi.setLogListener(heard::add);
        VPLogApi.info("i");
        VPLogApi.debugTag("T", "d");
        VPLogApi.warn("w");
        VPLogApi.errorTag("T", "e");
        VPLogApi.file("f");
        String[] labels = {"[ INFO]", "[DEBUG]", "[ WARN]", "[ERROR]", "[ FILE]"};
        for (int i = 0; i < labels.length; i++) {
            // At the restored VP_LOG_INFO level all five calls reach logcat in call order, debug
            // included, while only the file line goes to the listener.
            assertTrue(logcat().get(i), logcat().get(i).contains(labels[i]));
        }
        // A tag is printed in brackets ahead of the message.
        assertTrue(logcat().get(1).endsWith(":[T] d"));
        assertEquals(1, heard.size());

        ShadowLog.clear();
        VPLogApi.setLogLevel(VPLogApi.VP_LOG_ERROR);
        VPLogApi.warn("w");
        VPLogApi.error("e");
        // At VP_LOG_ERROR warn is dropped and error kept, giving one line.
        assertEquals(1, logcat().size());
        VPLogApi.setLogLevel(VPLogApi.VP_LOG_MAX);
        VPLogApi.fileTag("T", "f");
        // At VP_LOG_MAX even the file line skips logcat, but the listener still hears it.
        assertEquals(1, logcat().size());
        assertEquals(2, heard.size());
        VPLogApi.setLogListener(null);
        VPLogApi.file("f");
        assertEquals(2, heard.size());
    }
}
