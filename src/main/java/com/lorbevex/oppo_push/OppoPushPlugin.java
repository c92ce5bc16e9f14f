/*
 * Connects the shared OppoPushChannel to Dart on the "oppo_push" method channel and
 * "oppo_push/event" event channel, and passes notification-tap payloads from activity intents to
 * it. The launching intent is checked once when an activity attaches, and a new-intent listener
 * checks intents delivered later. In both cases a "key_message" extra marks a push payload, and
 * all extras are copied into a map for sendActionNotificationMessages. That method buffers the map
 * until Dart listens, so a payload that launched the app survives until the event stream opens.
 */
package com.lorbevex.oppo_push;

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

public class OppoPushPlugin implements FlutterPlugin, ActivityAware {

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {

        EventChannel eventChannel = new EventChannel(binding.getBinaryMessenger(), "oppo_push/event");
        // The same singleton serves as stream handler and method handler, so events and method
        // calls share its context and buffers.
        eventChannel.setStreamHandler(OppoPushChannel.getInstance());
        // Stores the application context the SDK calls need; a later engine attachment replaces
        // it.
        OppoPushChannel.getInstance().setApplicationContext(binding.getApplicationContext());
        MethodChannel methodChannel = new MethodChannel(binding.getBinaryMessenger(), "oppo_push");
        methodChannel.setMethodCallHandler(OppoPushChannel.getInstance());
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {

    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding activityPluginBinding) {
        //app首次启动
        Bundle bundle = activityPluginBinding.getActivity().getIntent().getExtras();
        Log.e("lorbevex","OppoPushPlugin onAttachedToActivity");
        // Extras from the intent that started the activity; with no extras, or no "key_message"
        // entry, nothing is forwarded.
        if(bundle != null ){
            if(bundle.containsKey("key_message")){
                Object objectSerializable = bundle.get("key_message");
                Log.e("lorbevex","OppoPushPlugin onAttachedToActivity bundle != null"+objectSerializable);
                // A "key_message" key holding null is treated as absent.
                if (objectSerializable != null) {
                    // Every extra is copied, not only key_message, so Dart receives the payload's
                    // other fields alongside it.
                    final Set<String> key_set = bundle.keySet();
                    final Map<String,Object> map = new HashMap<>();
                    for(String key :key_set){
                         Object value = bundle.get(key);
                        map.put(key, value);
                    }
                    OppoPushChannel.getInstance().sendActionNotificationMessages(map);
                }
            }else{
                Log.e("lorbevex","OppoPushPlugin onAttachedToActivity bundle ===== null");
            }

        }else{
            Log.e("lorbevex","OppoPushPlugin onAttachedToActivity bundle ===== null");
        }

        // Intents delivered while the activity already runs arrive here instead of through
        // getIntent.
        activityPluginBinding.addOnNewIntentListener(new PluginRegistry.NewIntentListener() {
            @Override
            public boolean onNewIntent(Intent intent) {
                //app在前台 接收到推送消息
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    Log.e("lorbevex","OppoPushPlugin onNewIntent bundle !!== null");
                    // Here bundle.get alone decides, so a missing key and a null value both skip
                    // forwarding.
                    if (bundle.get("key_message") != null){
                        final Set<String> key_set = bundle.keySet();
                        final Map<String,Object> map = new HashMap<>();
                        for(String key :key_set){
                            Object value = bundle.get(key);
                            map.put(key, value);
                        }

                        OppoPushChannel.getInstance().sendActionNotificationMessages(map);

                    }
                }
                // Returning false leaves the intent unhandled, so other registered listeners still
                // receive it.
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
