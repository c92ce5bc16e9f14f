/*
 * Connects VPLogApi to Flutter. Method calls on "vp_log/method" set the level or forward the file
 * path, reset and flash requests, and file-level log lines stream out on "vp_log/event". On attach
 * it registers itself as VPLogApi's listener. Each line it receives is posted to the main thread
 * and sent to the sink that Flutter opened by listening, if there is one.
 */
package com.lorbevex.vp_log;

import android.os.Handler;
import android.os.Looper;

import io.flutter.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.List;

public class VPLogPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, EventChannel.StreamHandler, VPLogListener {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private MethodChannel methodChannel;
  private EventChannel eventChannel;
  private EventChannel.EventSink logSink;
  /**
   * Guards the writes to logSink made in onListen and onCancel.
   */
  private final Object _lock = new Object();
  /**
   * Created at attach time; the sink is used only inside runnables posted here, on the main
   * looper.
   */
  private Handler mainHandler;

  public VPLogPlugin() {

  }

  @Override
  public void fileLogListener(final String file_msg) {
    // Lines that arrive while no Flutter listener is subscribed are dropped, not queued.
    if(logSink == null){
      return;
    }

    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        // Checked again because onCancel may clear the sink between the post and the run.
        if (logSink == null) return;
        logSink.success(file_msg);
      }
    });
  }

  @Override
  public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
    methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "vp_log/method");
    methodChannel.setMethodCallHandler(this);

    eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "vp_log/event");
    eventChannel.setStreamHandler(this);

    mainHandler = new Handler(Looper.getMainLooper());

    VPLogApi.setLogListener(this);
  }

  @Override
  public void onCancel(Object arguments) {
    synchronized (_lock) {
      logSink = null;
    }
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    methodChannel.setMethodCallHandler(null);
    eventChannel.setStreamHandler(null);
    // Clearing the listener stops printf from handing file lines to this detached instance.
    VPLogApi.setLogListener(null);
  }

  @Override
  public void onListen(Object arguments, EventChannel.EventSink events) {
    synchronized (_lock) {
      logSink = events;
    }
  }

  @Override
  public void onMethodCall(MethodCall call, Result result) {
    if (call.method.equals("vp_log_set_level")) {
      // The first list element is cast to Integer and passed to setLogLevel unchecked, so any
      // integer becomes the threshold.
      int level = (Integer)((List)call.arguments).get(0);
      VPLogApi.setLogLevel(level);
      result.success(true);
    } else if(call.method.equals("vp_p2p_file_path")){
      String file = (String)((List)call.arguments).get(0);
      String json = (String)((List)call.arguments).get(1);

      // Logs the received path and JSON content to the Flutter log before both are forwarded to
      // native code.
      Log.e("lorbevex", "log path:" + file + ":jsonContent:" + json);
      VPLogApi.setP2pLogtoFile(file, json);
      result.success(true);
    } else if(call.method.equals("vp_p2p_file_reset")){
      VPLogApi.filetoReset();
      result.success(true);
    } else if(call.method.equals("vp_p2p_file_flash")){
      VPLogApi.filetoFlash();
      result.success(true);
    } else {
      result.notImplemented();
    }
  }
}
