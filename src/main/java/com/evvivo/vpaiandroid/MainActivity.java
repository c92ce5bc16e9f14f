/*
 * Flutter host activity that adds a "plugin_splash" method channel. "jumpToActivity" opens the
 * splash activity with the given userId and answers true; any other method answers false. It also
 * makes the status bar transparent and calls ClipboardHook.blockClipboardRead on the engine.
 */
package com.evvivo.vpaiandroid;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.lorbevex.vp_log.VPLogApi;

import io.flutter.Log;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.lang.reflect.Method;

public class MainActivity extends FlutterActivity {

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {

        // Registers the generated plugins on this engine before the custom channel is added.
        GeneratedPluginRegistrant.registerWith(flutterEngine);

        MethodChannel mMethodChannel = new MethodChannel(flutterEngine.getDartExecutor(),"plugin_splash") ;
        mMethodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                if(call.method.equals("jumpToActivity")){
                    // userId is passed through unchanged and may be null if Dart omits it.
                    String userId = call.<String>argument("userId");
                    Log.e("TAG============ ","进入广告页==>"+userId);
                    Intent splashIntent = new Intent(MainActivity.this,SplashActivity.class);
                    splashIntent.putExtra("userId", userId);
                    splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MainActivity.this.startActivity(splashIntent);
                    // Answers true as soon as the start is requested, not when the splash page
                    // appears.
                    result.success(true);
                }else{
                    // Unknown methods answer false instead of notImplemented, so the Dart call
                    // completes without an exception.
                    result.success(false);
                }
            }
        });

        super.configureFlutterEngine(flutterEngine);
        ClipboardHook.blockClipboardRead(flutterEngine);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.makeStatusBarTransparent(this);

        // Registers the generated plugins via reflection; failures are only logged.
        try {
            Class<?> generatedPluginRegistrant = Class.forName("io.flutter.plugins.GeneratedPluginRegistrant");
            Method method = generatedPluginRegistrant.getDeclaredMethod("registerWith", FlutterEngine.class);
            method.invoke(null, getFlutterEngine());
        } catch (Exception e) {
            VPLogApi.fileTag("APP_PLUGIN","register plugin error:" + e.getMessage());
        }
    }

}
