/*
 * Adds each plug-in to the engine in a fixed order. Every add is wrapped in its own try, so a
 * plug-in whose constructor or attach step throws is logged and skipped, and the others still
 * register. MainActivityTest checks that all eight end up attached.
 */
package io.flutter.plugins;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import io.flutter.Log;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's Flutter plug-ins with the engine.
 */
@Keep
public final class GeneratedPluginRegistrant {
  private static final String TAG = "GeneratedPluginRegistrant";

  public static void registerWith(@NonNull FlutterEngine flutterEngine) {
    // Each block below follows the same pattern. The log message names the Dart package and the
    // class, which helps to find which registration failed.
    try {
      flutterEngine.getPlugins().add(new com.lorlanor.update.UpdatePlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin auto_update, com.lorlanor.update.UpdatePlugin", e);
    }
    // If an earlier registration fails, this one is not affected, because every failure stays
    // inside its own catch.
    try {
      flutterEngine.getPlugins().add(new com.lorbevex.vp_log.VPLogPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin vp_log, com.lorbevex.vp_log.VPLogPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.dralenex.app_devices.AppDevicesPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin app_devices, com.dralenex.app_devices.AppDevicesPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.lorbevex.app_player.AppPlayerPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin app_player, com.lorbevex.app_player.AppPlayerPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.dorbebex.push.honor_push.HonorPushPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin honor_push, com.dorbebex.push.honor_push.HonorPushPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.lorbevex.vivo_push.VivoPushPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin vivo_push, com.lorbevex.vivo_push.VivoPushPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.lorbevex.oppo_push.OppoPushPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin oppo_push, com.lorbevex.oppo_push.OppoPushPlugin", e);
    }
    // This is the last registration. A new plug-in needs its own try/catch block like the ones
    // above, so that its failure stays isolated.
    try {
      flutterEngine.getPlugins().add(new com.garlerio.mobilelogin_plugin.MobileLoginPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin mobilelogin_plugin, com.garlerio.mobilelogin_plugin.MobileLoginPlugin", e);
    }
  }
}
