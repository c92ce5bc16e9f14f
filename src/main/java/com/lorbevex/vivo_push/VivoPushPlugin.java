/*
 * Connects the shared VivoPushChannel to Dart on the "vivo_push" method channel and
 * "vivo_push/event" event channel, and forwards notification-tap payloads from activity intents.
 * When an activity attaches, the launching intent's extras are inspected once, and a new-intent
 * listener handles intents that arrive later. Either way, a non-null "key_message" extra marks a
 * push payload. All extras are then copied into a map and passed to
 * sendActionNotificationMessages, which buffers the map until Dart listens.
 */
package com.lorbevex.vivo_push;

import android.content.Context;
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

public class VivoPushPlugin implements FlutterPlugin, ActivityAware {
    public Context context;
    public String oemId;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // The context is stored on the channel before either channel handler is registered, so it
        // is in place when the first Dart call arrives.
        VivoPushChannel.getInstance().setApplicationContext(flutterPluginBinding.getApplicationContext());
        EventChannel eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "vivo_push/event");
        context = flutterPluginBinding.getApplicationContext();

        // One singleton handles both the event stream and method calls, sharing its sink, buffers
        // and context.
        eventChannel.setStreamHandler(VivoPushChannel.getInstance());
        MethodChannel methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "vivo_push");
        methodChannel.setMethodCallHandler(VivoPushChannel.getInstance());
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {

    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding activityPluginBinding) {
        //app首次启动
        Bundle bundle = activityPluginBinding.getActivity().getIntent().getExtras();
        Log.e("lorbevex","vivo onAttachedToActivity");
        // With no extras or no "key_message" entry nothing is forwarded; a present key holding
        // null is skipped too.
        if(bundle != null ){
            if(bundle.containsKey("key_message")){
                Object objectSerializable = bundle.get("key_message");
                Log.e("lorbevex","vivo onAttachedToActivity bundle != null"+objectSerializable);
                if (objectSerializable != null) {
                    // All extras are copied, not just key_message, so Dart sees every field the
                    // intent carried.
                    final Set<String> key_set = bundle.keySet();
                    final Map<String,Object> map = new HashMap<>();
                    for(String key :key_set){
                        Object value = bundle.get(key);
                        map.put(key, value);
                    }

                    VivoPushChannel.getInstance().sendActionNotificationMessages(map);
                }
            }else{
                Log.e("lorbevex","vivo onAttachedToActivity bundle ===== null");
            }

        }else{
            Log.e("lorbevex","vivo onAttachedToActivity bundle ===== null");
        }

        // Intents delivered to an already running activity come here rather than through
        // getIntent.
        activityPluginBinding.addOnNewIntentListener(new PluginRegistry.NewIntentListener() {
            @Override
            public boolean onNewIntent(Intent intent) {
                //app在前台 接收到推送消息
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // Any exception while reading the extras is caught and logged, that intent is
                    // dropped, and the listener still returns false.
                    try {
                        Log.e("lorbevex","vivo onNewIntent bundle !!== null");
                        if (bundle.get("key_message") != null) {
                            final Set<String> key_set = bundle.keySet();
                            final Map<String, Object> map = new HashMap<>();
                            for (String key : key_set) {
                                Object value = bundle.get(key);
                                map.put(key, value);
                            }
                            VivoPushChannel.getInstance().sendActionNotificationMessages(map);
                        }
                    }catch(Exception e){
                        Log.e("vivo","vivo onNewIntent Exception");
                    }
                }
                // Returning false marks the intent as unhandled, letting other new-intent
                // listeners see it too.
                return false;
            }
        });
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding activityPluginBinding) {

    }

    @Override
    public void onDetachedFromActivity() {

    }


}
