/*
 * Relays Honor push events to Flutter and answers Flutter method calls for push setup. One shared
 * instance is both the event-stream handler and the method-call handler. The service and the
 * plugin feed tokens, data messages and notification-click payloads into it through the send
 * methods. While no listener is attached, these are buffered: only the latest token, but every
 * message and every action. onListen replays them in the order token, messages, then actions. The
 * send methods and the stream callbacks synchronize on the instance, and each event is posted to
 * the main looper for delivery.
 */
package com.dorbebex.push.honor_push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.hihonor.push.sdk.HonorPushDataMsg;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HonorPushBridge implements EventChannel.StreamHandler, MethodChannel.MethodCallHandler {

    /**
     * Current Flutter listener. It is null between onCancel and the next onListen, and while it is
     * null the send methods fill the pending buffers instead.
     */
    private EventChannel.EventSink eventSink;

    /**
     * Application context, set by the plugin when the engine attaches. onInit passes it to the
     * push client, so it must be set before Dart calls onInit.
     */
    private Context context = null;

    /**
     * Filled while no listener exists and cleared by onListen after replay. pendingToken holds a
     * single value, so a newer token replaces an older one that was never sent.
     */
    private ArrayList<HonorPushDataMsg> pendingMessages = new ArrayList<>();
    private String pendingToken;
    private ArrayList<Map<String,Object>> pendingActions = new ArrayList<>();

    /**
     * Bound to the main looper, so the posted runnables reach the EventSink on the platform
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private HonorPushBridge() { }


    private static HonorPushBridge instance;

    /**
     * Creates the shared instance on first use. The plugin, the service and the activity callbacks
     * all reach the same object through this accessor.
     */
    static HonorPushBridge getInstance(){
        if (instance == null) {
            instance = new HonorPushBridge();
        }
        return instance;
    }

    void setContext(Context context){
        this.context = context;
    }

    @Override
    public synchronized void onListen(Object arguments, EventChannel.EventSink eventSink) {
        Log.e("onMessageReceived","onListen----");
        // A second listen replaces the old stream. The previous sink is closed first, so its Dart
        // side sees the stream end.
        if(this.eventSink != null){
            this.eventSink.endOfStream();
            this.eventSink = null;
        }
        this.eventSink = eventSink;

        // Replay runs with eventSink already set, so each send call takes its posting branch
        // instead of buffering again.
        if(this.pendingToken != null){
            this.sendToken(this.pendingToken);
            this.pendingToken = null;
        }

        if(this.pendingMessages.size() > 0){
            int count = this.pendingMessages.size();
            // The sends below cannot add to pendingMessages because eventSink is non-null, so
            // clearing afterwards drops only the items just replayed.
            for (int i = 0; i < count; i++) {
                this.sendMessage(this.pendingMessages.get(i));
            }
            this.pendingMessages.clear();
        }

        if(this.pendingActions.size() > 0){
            int count = this.pendingActions.size();
            for (int i = 0; i < count; i++) {
                this.sendActionNotification(this.pendingActions.get(i));
            }
            this.pendingActions.clear();
        }
    }

    @Override
    public synchronized void onCancel(Object arguments) {
        // The plugin also calls this with null arguments when the engine detaches. Sends made
        // after that are buffered again.
        if(this.eventSink != null){
            this.eventSink.endOfStream();
        }
        this.eventSink = null;
    }

    synchronized void sendToken(String token){
        if(eventSink != null){
            HashMap<String,Object>data = new HashMap<>();
            data.put("method","onNewToken");
            data.put("token",token);
            // EventSink calls have to be made on the platform thread, so the event is posted to
            // the main looper whichever thread delivered it. A stream cancelled in between keeps
            // the event for the next listener.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (eventSink != null) eventSink.success(data); else sendToken(token);
                }
            });

        }else {
            this.pendingToken = token;
        }
    }

    /**
     * Forwards a notification-click payload. Only the "content" entry is sent, as its string form,
     * and a map without that key posts nothing. If content maps to null, the method returns
     * without sending or buffering. Example: {content: "{\"a\":1}"} is delivered as {method:
     * onActionNotification, ActionNotification: "{\"a\":1}"}.
     */
    synchronized void sendActionNotification(Map<String,Object> notificatrion){
        Log.e("onMessageReceived","sendActionNotification=》 "+notificatrion.toString());
        if(eventSink != null){
            HashMap<String,Object>data = new HashMap<>();
            for(String key:notificatrion.keySet()){
                if(key.equals("content")){
                    if(notificatrion.get(key) == null){
                        return;
                    }
                    Log.e("onMessageReceived","sendActionNotification=》"+"key is content "+notificatrion.get(key).toString());
                    data.put("method","onActionNotification");
                    data.put("ActionNotification",notificatrion.get(key).toString());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (eventSink != null) eventSink.success(data); else sendActionNotification(notificatrion);
                        }
                    });
                }
            }
        }else {
            // Buffered maps are kept unchanged, so the content check above runs only when they are
            // replayed.
            this.pendingActions.add(notificatrion);
        }
    }

    /**
     * Builds a nested map. The outer map names the event, and RemoteMessage carries the version,
     * id, type and data payload read from the SDK message.
     */
    synchronized void sendMessage(HonorPushDataMsg message){
        if(eventSink != null){
            Log.e("onMessageReceived","sendMessage=》 "+"eventSink != null");
            HashMap<String,Object> data = new HashMap<>();
            data.put("method","onMessageReceived");

            HashMap<String,Object> remoteMessage = new HashMap<>();
            // The inner map is attached before it is filled. Both are the same map objects, so the
            // fields added below still appear in the event that is sent.
            data.put("RemoteMessage",remoteMessage);

            remoteMessage.put("message_version", message.getVersion());
            remoteMessage.put("message_id", message.getMsgId());
            remoteMessage.put("message_type", message.getType());
            remoteMessage.put("data",message.getData());

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (eventSink != null) eventSink.success(data); else sendMessage(message);
                }
            });

        }else {
            this.pendingMessages.add(message);
        }
    }


    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "onInit":
                // Initialization runs only when the device supports the push service. Otherwise
                // Dart gets false and no init happens.
                if(HonorPushClient.getInstance().checkSupportHonorPush(context)){
                    HonorPushClient.getInstance().init(context, true);
                    result.success(true);
                }else{
                    result.success(false);
                }
                break;
            case "requestToken":
                requestToken(result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * The Dart call stays pending until the push client invokes one of the callbacks below, which
     * completes the result.
     */
    private void requestToken( MethodChannel.Result result){
        HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
                @Override public void onSuccess(String token) {
                    result.success(token);
                }

                @Override public void onFailure(int errorCode, String errorString) {
                    // Failures answer as an error with the code, so no error text passes for a token.
                    result.error(String.valueOf(errorCode), errorString, null);
                }
        });
    }


}
