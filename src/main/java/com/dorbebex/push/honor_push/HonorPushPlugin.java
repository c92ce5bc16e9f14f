/*
 * Connects the Flutter engine and activity to the shared bridge. When the engine attaches, it
 * gives the bridge the application context and registers it on the method channel and the event
 * channel; when the engine detaches, it ends the stream. The launching intent and each later new
 * intent are scanned for a "content" extra. That extra is forwarded to the bridge as a click
 * action unless its text contains "messageId". Because the bridge buffers while no listener
 * exists, a click that launches the app is still delivered once Dart starts listening.
 */
package com.dorbebex.push.honor_push;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HonorPushPlugin implements FlutterPlugin, ActivityAware, PluginRegistry.NewIntentListener{


    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // The channel names must match the Dart side: method calls use "honor_push", and events
        // use "honor_push/event".
        final MethodChannel channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "honor_push");
        final EventChannel eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "honor_push/event");
        // The context is set before the handlers are registered, so an early onInit does not see
        // null.
        HonorPushBridge.getInstance().setContext(flutterPluginBinding.getApplicationContext());
        channel.setMethodCallHandler(HonorPushBridge.getInstance());
        eventChannel.setStreamHandler(HonorPushBridge.getInstance());
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Closes any open stream. Buffered items stay for a later listener.
        HonorPushBridge.getInstance().onCancel(null);
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {

        // Extras of the intent that started the activity, for example when the app is opened from
        // a notification.
        Bundle b = binding.getActivity().getIntent().getExtras();
        if (b != null) {
            Log.e("onMessageReceived", "onAttachedToActivity=》 ");
            Set<String> keys = b.keySet();
            Map<String,Object>notificatrion = new HashMap<>();
            for (String key : keys) {
                Log.e("onMessageReceived", "onAttachedToActivity=》"+"key "+key);
                if(key.equals("content")){
                    String content = String.valueOf(b.get(key));
                    Log.e("onMessageReceived", "onAttachedToActivity=》"+"content "+content);
                    // Content containing "messageId" is not forwarded.
                    if(content.contains("messageId")){
                        // break leaves the key loop, so nothing from this intent is forwarded.
                        break;
                    }
                    // The raw extra value is stored rather than its string form; the bridge calls
                    // toString on it later.
                    notificatrion.put(key,b.get(key));
                    HonorPushBridge.getInstance().sendActionNotification(notificatrion);
                }
            }
        }
        // Registered so that clicks arriving while the activity is already running come through
        // onNewIntent.
        binding.addOnNewIntentListener(this);
    }



    @Override
    public void onDetachedFromActivityForConfigChanges() { }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        // The recreated activity has a new binding: later clicks arrive through it.
        binding.addOnNewIntentListener(this);
    }

    @Override
    public void onDetachedFromActivity() { }

    @Override
    public boolean onNewIntent(Intent intent) {
        Bundle b = intent.getExtras();
        if (b != null) {
            Log.e("onMessageReceived", "onNewIntent=》 ");
            Set<String> keys = b.keySet();
            Map<String,Object>notificatrion = new HashMap<>();
            for (String key : keys) {
                Log.e("onMessageReceived", "onNewIntent=》"+"key "+key);
                if(key.equals("content")){
                    String content = String.valueOf(b.get(key));
                    Log.e("onMessageReceived", "onNewIntent=》"+"content "+content);
                    if(content.contains("messageId")){
                        // Returns false to report the intent as unhandled, the same as every other
                        // path in this method.
                        return false;
                    }
                    notificatrion.put(key,b.get(key));
                    HonorPushBridge.getInstance().sendActionNotification(notificatrion);
                }
            }
        }

        return false;
    }
}
