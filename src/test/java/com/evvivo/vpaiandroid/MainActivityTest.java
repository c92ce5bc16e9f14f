/*
 * Launches MainActivity under Robolectric and checks how the app is put together. Every plug-in
 * must be attached and answer a simple call on its channel. The status bar must be transparent and
 * laid out behind, clipboard reads from Dart must come back empty, and the splash channel must
 * start SplashActivity.
 */
package com.evvivo.vpaiandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.dorbebex.push.honor_push.HonorPushPlugin;
import com.dralenex.app_devices.AppDevicesPlugin;
import com.garlerio.mobilelogin_plugin.MobileLoginPlugin;
import com.lorbevex.app_player.AppPlayerPlugin;
import com.lorbevex.oppo_push.OppoPushPlugin;
import com.lorbevex.vivo_push.VivoPushPlugin;
import com.lorbevex.vp_log.VPLogPlugin;
import com.lorlanor.update.UpdatePlugin;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithEveryPluginAttachedAndAnswering() {
        // The app must run with its own Application class, because later checks depend on setup
        // done there.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        FlutterEngine engine = Start.launch(new Intent(Intent.ACTION_MAIN)).get().getFlutterEngine();
        // This is the same list, in the same order, that GeneratedPluginRegistrant adds.
        Class<?>[] plugins = {UpdatePlugin.class, VPLogPlugin.class, AppDevicesPlugin.class, AppPlayerPlugin.class,
                HonorPushPlugin.class, VivoPushPlugin.class, OppoPushPlugin.class, MobileLoginPlugin.class};
        for (Class<?> plugin : plugins) {
            // has() needs a FlutterPlugin subclass, so each class is narrowed with asSubclass. The
            // simple name labels a failure.
            assertTrue(plugin.getSimpleName(), engine.getPlugins().has(plugin.asSubclass(FlutterPlugin.class)));
        }
        assertEquals("Android 15", Start.call(engine, "auto_update", "getPlatformVersion", null).value());
        assertEquals("Android 15", Start.call(engine, "mobilelogin_plugin", "getPlatformVersion", null).value());
        // No vendor brand is set, so the vendor push checks answer false and honor init answers
        // false.
        assertEquals(false, Start.call(engine, "vivo_push", "hasVivo", null).value());
        assertEquals(false, Start.call(engine, "oppo_push", "hasOppo", null).value());
        assertEquals(false, Start.call(engine, "honor_push", "onInit", null).value());
        assertEquals(true, Start.call(engine, "vp_log/method", "vp_p2p_file_flash", null).value());
        // Here the app_devices channel takes a list of arguments, and an empty SSID answers false.
        assertEquals(false, Start.call(engine, "app_devices/command", "playVoiceConfig", Arrays.asList("", "x")).value());
        // The player create call replies with a map whose result entry is false.
        assertEquals(false, ((Map<?, ?>) Start.call(engine, "app_player", "app_player_create", 7).value()).get("result"));
    }

    @Test
    public void statusBarIsTransparentAndClipboardReadsAreBlocked() throws Exception {
        MainActivity activity = Start.launch(new Intent(Intent.ACTION_MAIN)).get();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // Masking with flags checks only these two bits, so other visibility flags may also be
        // set.
        assertEquals(flags, activity.getWindow().getDecorView().getSystemUiVisibility() & flags);
        assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("l", "secret"));
        // The call goes straight to the engine's platform channel, the way Dart would ask. The
        // JSON is turned into Dart-style arguments.
        Object data = Start.call(activity.getFlutterEngine(), "flutter/platform", "Clipboard.getData", Start.dart("{\"format\":\"text/plain\"}")).value();
        assertEquals("", ((Map<?, ?>) data).get("text"));
    }

    @Test
    public void splashChannelStartsSplashActivityWithUserId() throws Exception {
        FlutterEngine engine = Start.launch(new Intent(Intent.ACTION_MAIN)).get().getFlutterEngine();
        // jumpToActivity answers true and must start SplashActivity with the userId extra.
        assertEquals(true, Start.call(engine, "plugin_splash", "jumpToActivity", Start.dart("{\"userId\":\"u1\"}")).value());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("u1", started.getStringExtra("userId"));
        // The flags must be exactly NEW_TASK, with no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        // Any other method answers false and starts nothing.
        assertEquals(false, Start.call(engine, "plugin_splash", "other", null).value());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
