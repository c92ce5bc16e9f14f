/*
 * Starts SplashActivity over different privacy configs saved in the shared preferences that Dart
 * uses. It checks that the ad shows only with consent, and that each ad result is logged as one
 * JSON line in dos.log in the code_cache directory. It also checks that dismissal waits for resume
 * and that Back and Home keys are ignored.
 */
package com.evvivo.vpaiandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * code_cache is a sibling of the files directory, under the app's data directory.
     */
    private final File codeCache = new File(app.getFilesDir().getParentFile(), "code_cache");

    /** An earlier run saved this privacy config; the app starts again over it. */
    private void startAppWith(String config) {
        // The key uses the flutter. prefix that Dart preferences carry. commit() is used instead
        // of apply() so the value is written before onCreate reads it again.
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("flutter.app_config", config).commit();
        app.onCreate();
    }

    private ActivityController<SplashActivity> splash() {
        // The activity is started the way the splash channel starts it, with userId u1.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class,
                new Intent(app, SplashActivity.class).putExtra("userId", "u1")).setup();
        Start.idle();
        return controller;
    }

    private List<String> logLines(int count) throws Exception {
        File log = new File(codeCache, "dos.log");
        // Logging is asynchronous, so this polls for up to 200 × 10 ms, about 2 s, until the file
        // has count lines.
        for (int i = 0; i < 200 && Files.readAllLines(log.toPath()).size() < count; i++) {
            Thread.sleep(10);
        }
        return Files.readAllLines(log.toPath());
    }

    @Test
    public void consentedAppShowsSplashAdFromDartAndLogsIt() throws Exception {
        startAppWith("{\"showPrivacyDiolog\":false,\"isOpenedPrivacy\":true}");
        // dos.log is created in advance. The last test suggests that lines are added only to a
        // file that already exists.
        codeCache.mkdirs();
        new File(codeCache, "dos.log").createNewFile();
        ActivityController<MainActivity> main = Start.launch(new Intent(Intent.ACTION_MAIN));
        // The splash is started through the Dart channel, and the intent it starts is then built
        // into an activity.
        Start.call(main.get().getFlutterEngine(), "plugin_splash", "jumpToActivity", Start.dart("{\"userId\":\"u1\"}"));
        Intent started = shadowOf(app).getNextStartedActivity();
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, started).setup().get();
        Start.idle();
        ViewGroup container = activity.findViewById(com.beizi.ad.R.id.rl_bg_container);
        // With consent the ad view is placed first in the container.
        assertEquals("amps_ad", container.getChildAt(0).getTag());
        JSONObject line = new JSONObject(logLines(1).get(0));
        assertEquals("AdLoaded", line.get("cevent"));
        assertEquals("u1", line.get("uid"));
        // vstime must be exactly ten digits.
        assertTrue(line.getString("vstime").matches("\\d{10}"));
        assertEquals("", line.get("ceparam"));
    }

    @Test
    public void withoutConsentTheAdFailsLogsAndFinishes() throws Exception {
        codeCache.mkdirs();
        new File(codeCache, "dos.log").createNewFile();
        // Three configs that are not consent: consent set to false, the dialog flag missing, and
        // no config at all. Each must close the splash.
        String[] configs = {"{\"showPrivacyDiolog\":false,\"isOpenedPrivacy\":false}", "{\"isOpenedPrivacy\":true}", null};
        for (String config : configs) {
            startAppWith(config);
            assertTrue(String.valueOf(config), splash().get().isFinishing());
        }
        // Each failure writes exactly one line, so three starts give three lines.
        List<String> lines = logLines(configs.length);
        assertEquals(configs.length, lines.size());
        JSONObject line = new JSONObject(lines.get(2));
        assertEquals("AdFailed", line.get("cevent"));
        // The code is read as a string from the ceparam object.
        assertEquals("1001", line.getJSONObject("ceparam").get("ErrorCode"));
    }

    @Test
    public void dismissalFinishesOnlyWhileResumedAndKeysAreSwallowed() throws Exception {
        startAppWith("{\"showPrivacyDiolog\":true,\"isOpenedPrivacy\":false}");
        codeCache.mkdirs();
        // The skip button is clicked while paused. The activity must not finish until it is
        // resumed.
        ActivityController<SplashActivity> paused = splash().pause();
        paused.get().findViewById(android.R.id.content).findViewWithTag("amps_skip").performClick();
        assertFalse(paused.get().isFinishing());
        paused.resume();
        assertTrue(paused.get().isFinishing());

        SplashActivity resumed = splash().get();
        // Down and up of Back and Home must not close the splash.
        for (int key : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME}) {
            resumed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            resumed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertFalse(resumed.isFinishing());
        resumed.findViewById(android.R.id.content).findViewWithTag("amps_skip").performClick();
        assertTrue(resumed.isFinishing());
        // dos.log was never created here, and after a short wait it must still not exist.
        Thread.sleep(200);
        assertFalse(new File(codeCache, "dos.log").exists());
    }
}
