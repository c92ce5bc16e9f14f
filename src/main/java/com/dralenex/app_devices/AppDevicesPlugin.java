/*
 * Handles Flutter requests on the "app_devices/command" channel and dispatches each one by method
 * name. SSID and password requests are encoded by DataEncoder and played through one shared
 * VoicePlayer, which the constructor configures and which is stopped on request or on detach.
 * Crypto requests pass their first two list arguments to AppCrypto and return its string. The
 * access-point and URL branches depend on the application context stored at attach time.
 */
package com.dralenex.app_devices;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dralenex.AppCrypto;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;

import voice2.encoder.DataEncoder;
import voice2.encoder.VoicePlayer;

public class AppDevicesPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
  private Context mContext = null;
  static {
    System.loadLibrary("HOTKAMVOICE");
  }

  private VoicePlayer player;
  public AppDevicesPlugin() {
    player = new VoicePlayer();
    // Builds 19 evenly spaced values for the player from 6500 + i*150: 6500, 6650, and so on up to
    // 6500 + 18*150 = 9200.
    int[] freqs = new int[19];
    for (int i = 0; i < freqs.length; i++) {
      freqs[i] = 6500 + i * 150;
    }

    player.setFreqs(freqs);
  }

  /**
   * Reuses another app's launch intent with ACTION_VIEW and the given URL. If that app is absent,
   * a toast is shown, and any exception is only printed, so the caller never learns of a failure.
   */
  private void loadAlexa(String url) {
    try {
      Intent intent = mContext.getPackageManager().getLaunchIntentForPackage("com.amazon.dee.app");
      if (intent != null) {
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        mContext.startActivity(intent);
      } else {
        Toast.makeText(mContext, "Amazon Alexa not install", Toast.LENGTH_SHORT).show();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
    MethodChannel channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "app_devices/command");
    channel.setMethodCallHandler(this);
    mContext = flutterPluginBinding.getApplicationContext();
  }

  @Override
  public void onMethodCall(MethodCall call, @NonNull MethodChannel.Result result) {
    if (call.method.equals("playVoiceConfig")) {
      final List args = (List) call.arguments;
      final String ssid = (String) (args.get(0));
      final String pwd = (String) (args.get(1));
      // A null SSID or password, or an empty SSID, is answered with false and nothing plays; an
      // empty password is still accepted.
      if (ssid == null || pwd == null || ssid.length() <= 0) {
        result.success(false);
        return;
      }

      byte[] codes = DataEncoder.encodeSSIDWiFi(ssid, pwd);
      player.play(codes, 23, 1000);
      result.success(true);
    } else if (call.method.equals("stopVoiceConfig")) {
      player.stop();
      result.success(true);
    } else if (call.method.equals("encrypt")) {
      final List args = (List) call.arguments;
      // Each crypto branch casts the first two list elements to String and returns the native
      // result unchanged; a list shorter than two throws here.
      String ret = AppCrypto.encrypt((String)(args.get(0)), (String)(args.get(1)));
      result.success(ret);
    } else if (call.method.equals("decrypt")) {
      final List args = (List) call.arguments;
      String ret = AppCrypto.decrypt((String)(args.get(0)), (String)(args.get(1)));
      result.success(ret);
    } else if (call.method.equals("deviceKey")) {
      final List args = (List) call.arguments;
      String ret = AppCrypto.deviceKey((String)(args.get(0)), (String)(args.get(1)));
      result.success(ret);
    } else if (call.method.equals("decrypt_old")) {
      final List args = (List) call.arguments;
      String ret = AppCrypto.decryptOld((String)(args.get(0)), (String)(args.get(1)));
      result.success(ret);
    } else if (call.method.equals("android_ap")) {
      final String ssid = (String)((List) call.arguments).get(0);
      // The result is handed to the new thread, so this branch never answers it directly.
      new Thread(new StartCheakAPThread(ssid, result, mContext)).start();
    } else if (call.method.equals("start_bind_alexa")) {
      final List args = (List) call.arguments;
      final String path = (String) (args.get(0));
      loadAlexa(path);
      // Replies true whether or not the other app was opened, because loadAlexa reports nothing
      // back.
      result.success(true);
    } else {
      result.notImplemented();
    }
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    if (player != null)
      player.stop();
    // Stops any playback, then ends the whole process instead of only releasing this plugin.
    System.exit(0);
  }
}
