/*
 * Bridges the Heytap push SDK to Dart through one shared object that handles both a method channel
 * and an event channel. Dart calls hasOppo and requestToken. requestToken reads the app key and
 * secret from manifest meta-data, registers with the SDK and answers once with the token. Tokens,
 * notifications, pass-through messages and notification-tap payloads go to Dart as maps whose
 * "method" entry names the event, posted to the main looper; while no listener is attached they
 * are held in fields and flushed by onListen. setApplicationContext must run before hasOppo or
 * requestToken, since both hand the stored context to the SDK.
 */
package com.lorbevex.oppo_push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.heytap.msp.push.mode.DataMessage;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OppoPushChannel implements EventChannel.StreamHandler, MethodChannel.MethodCallHandler {
    /**
     * Created on the first getInstance call and then reused, so every caller, including each
     * engine attachment of the plugin, shares the same sink and buffers.
     */
    private static OppoPushChannel instance = null;
    private Context context = null;
    /**
     * Null while Dart has no listener; each send method checks it to choose between posting the
     * event now and buffering it.
     */
    private EventChannel.EventSink eventSink;
    /**
     * Holds at most one pending token: a second token arriving before onListen replaces the first.
     */
    private String newToken;
    /**
     * Notification messages waiting for a listener; sendNotification clears the list when an add
     * makes it exceed 10, so at most 10 are kept and the 11th empties it.
     */
    private ArrayList<DataMessage> notificationMessages = new ArrayList<DataMessage>();
    /**
     * Tap payloads waiting for a listener; unlike the other two lists it has no size limit.
     */
    private ArrayList<Map<String,Object>> actionNotificationMessages = new ArrayList<Map<String,Object>>();
    private ArrayList<DataMessage> transmitMessages = new ArrayList<DataMessage>();
    /**
     * Runs event deliveries on the main thread, as Flutter requires channel messages to be sent
     * from the platform thread, whatever thread calls a send method.
     */
    private Handler mainHandler;
    /**
     * Makes sure each requestToken result is answered at most once, whichever of onRegister and
     * the register exception handler fires first; reset at the start of each registration.
     */
    private boolean isCallbackCalled = false;


    private OppoPushChannel() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private  String getDeviceBrand()
    {
        return Build.BRAND;

    }
    static OppoPushChannel getInstance() {
        if (instance == null)
            instance = new OppoPushChannel();
        return instance;
    }
    /**
     * Asks the SDK whether this device can receive its push, using the context from
     * setApplicationContext.
     */
    private boolean hasOppo() {
        return HeytapPushManager.isSupportPush(context);
    }
    /**
     * Answers Dart from the SDK's onRegister callback rather than on return, so the result may
     * arrive after this method ends; when either meta-data key is absent it returns without
     * calling the SDK.
     */
    private void requestToken(final MethodChannel.Result result) {

        Log.e("oppo requestToken", "onAttachedToEngine");
        ApplicationInfo applicationInfo = null;
        try {
            // GET_META_DATA is needed for the returned ApplicationInfo to carry the manifest
            // meta-data bundle read below.
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (applicationInfo == null){
            return;
        }
        String oppoAppSecret = applicationInfo.metaData.getString("OPPO_SEC");
        String oppoAppKey = applicationInfo.metaData.getString("OPPO_KEY");
        if (oppoAppSecret != null && oppoAppKey != null) {
            // Strips the prefix wherever it occurs, so a meta-data value
            // "com.dralenex.oppo_push:abc" becomes "abc" and a value without it passes through
            // unchanged.
            oppoAppSecret = oppoAppSecret.replace("com.dralenex.oppo_push:", "");
            oppoAppKey = oppoAppKey.replace("com.dralenex.oppo_push:", "");
            // Reset here so a repeated requestToken can answer its own result even after an
            // earlier one was answered.
            isCallbackCalled = false;
            HeytapPushManager.init(context, true);
            try {
                HeytapPushManager.register(context, oppoAppKey, oppoAppSecret, new ICallBackResultService() {
                    // Only the first registration callback after the reset answers Dart; the
                    // status code in the first argument is not checked, so the token is passed on
                    // whatever that code says.
                    @Override
                    public void onRegister(int i, String token) {
                        Log.e("oppo token onRegister", token);
                        if(!isCallbackCalled) {
                            isCallbackCalled = true;
                            result.success(token);
                        }
                    }

                    @Override
                    public void onUnRegister(int i) {

                    }

                    @Override
                    public void onGetPushStatus(int i, int i1) {

                    }

                    @Override
                    public void onSetPushTime(int i, String s) {

                    }

                    @Override
                    public void onGetNotificationStatus(int i, int i1) {

                    }

                    @Override
                    public void onError(int i, String s) {

                    }
                });
            } catch (Exception e) {
                // Only exceptions thrown synchronously by register reach here; they answer Dart
                // with a "register" error unless onRegister already answered.
                Log.e("oppopush", "ex---register");
                e.printStackTrace();
                if (!isCallbackCalled) {
                    isCallbackCalled = true;
                    result.error("register", e.getMessage(), null);
                }
            }
            // Runs after register whether or not it threw, but only when both keys were found.
            HeytapPushManager.requestNotificationPermission();
        }
    }
    /**
     * Returns true when the device brand or manufacturer, upper-cased, contains one of the checked
     * names; upper-casing a null brand throws, which the catch turns into false.
     */
    public boolean getRomType(Context context){
        String mDeviceBrand = getDeviceBrand();
        Log.e("lorbevex","mDeviceBrand"+mDeviceBrand);

        try{
            Log.e("lorbevex","mDeviceBrand"+mDeviceBrand);

            return mDeviceBrand.toUpperCase().indexOf("OPPO") !=-1  || Build.MANUFACTURER.toUpperCase().indexOf("OPPO") != -1   ||
                    mDeviceBrand.toUpperCase().indexOf("ONEPLUS") !=-1  ;
        }catch(Exception e){
            return false;
        }
    }

    @Override
    public void onCancel(Object arguments) {
        Log.e("lorbevex","onCancel   oppo");
        // Ends the stream and drops the sink so sends made after cancellation go to the buffers
        // again.
        eventSink.endOfStream();
        eventSink = null;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        Log.e("lorbevex","onListen   oppo");
        // A new listener replaces the old one: the previous sink is ended first so only one Dart
        // stream receives events.
        if (eventSink != null) {
            eventSink.endOfStream();
            eventSink = null;
        }

        // The sink is set before flushing, so each send call below posts its event instead of
        // buffering it back into the list being drained; the flush order is token, notifications,
        // pass-through messages, then tap payloads, and the main handler keeps that order.
        eventSink = events;
        if (newToken != null) {
            sendToken(newToken);
            newToken = null;
        }
        if (notificationMessages.size() > 0) {
            for (DataMessage remoteMessage:notificationMessages.toArray(new DataMessage[0])) {
                sendNotification(remoteMessage);
            }
            notificationMessages.clear();
        }
        if (transmitMessages.size() > 0) {
            for (DataMessage remoteMessage:transmitMessages.toArray(new DataMessage[0])) {
                try {
                    sendMessage(remoteMessage);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            transmitMessages.clear();
        }
        if (actionNotificationMessages.size() > 0) {
            for (int i = 0,size =  actionNotificationMessages.size(); i < size; i++) {
                sendActionNotificationMessages(actionNotificationMessages.get(i));
            }
            actionNotificationMessages.clear();
        }
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "hasOppo":
                result.success(hasOppo());
                break;

            case "requestToken":
                requestToken(result);
                break;

            default:
                result.notImplemented();
                break;
        }
    }

    void setApplicationContext(Context context) {
        this.context = context;
    }

    /**
     * When the sink is set, the event is built now and posted; otherwise the token waits in
     * newToken until onListen.
     */
    void sendToken(String token) {
        if (eventSink != null) {
            final HashMap<String, Object> map = new HashMap<>();
            map.put("method", "onNewToken");
            map.put("token", token);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A stream cancelled since the post keeps the event for the next listener.
                    if (eventSink != null) eventSink.success(map); else sendToken(token);
                }
            });
        }
        else {
            newToken = token;
        }
    }
    /**
     * Wraps the tap payload unchanged under "RemoteMessage" with method
     * "onActionNotificationMessages"; without a sink the payload is queued in
     * actionNotificationMessages.
     */
    void sendActionNotificationMessages(final Map<String,Object> map) {
        Log.e("lorbevex","sendActionNotificationMessages   oppo");
        if (null != eventSink) {
            Log.e("lorbevex","sendActionNotificationMessages   oppo eventSink != null");


            final HashMap<String, Object> getmap = new HashMap<>();
            getmap.put("method", "onActionNotificationMessages");
            getmap.put("RemoteMessage", map);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Re-entering the method when the sink disappeared before the post ran queues
                    // the payload for the next listener.
                    if (eventSink != null) eventSink.success(getmap); else sendActionNotificationMessages(map);
                }
            });
        } else {
            Log.e("lorbevex","sendActionNotificationMessages   oppo eventSink add");
            actionNotificationMessages.add(map);
        }
    }
    /**
     * Sends only the message id, content and title under "RemoteMessage"; the rest of the
     * DataMessage is not forwarded.
     */
    void sendNotification(final DataMessage message) {
        Log.e("lorbevex","sendNotification   oppo");
        if (eventSink != null) {
            final HashMap<String, Object> map = new HashMap<>();
            map.put("method", "onNotificationReceived");
            final HashMap<String, Object> map2 = new HashMap<>();
            map.put("RemoteMessage", map2);
            map2.put("message_id", message.getMessageID());
            map2.put("content", message.getContent());
            map2.put("title", message.getTitle());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // If the stream was cancelled before this ran, the original message goes back
                    // through sendNotification and into the buffer.
                    if (eventSink != null) eventSink.success(map); else sendNotification(message);
                }
            });
        } else {
            // Example: with 10 buffered, an eleventh add makes the size 11, the check passes and
            // all 11 are dropped.
            notificationMessages.add(message);
            if (notificationMessages.size() > 10)
                notificationMessages.clear();
        }
    }
    /**
     * Forwards only the message id, with method "onMessageReceived".
     */
    void sendMessage(final DataMessage message) throws UnsupportedEncodingException {
        Log.e("lorbevex","sendMessage   oppo");
        if (eventSink != null) {
            final HashMap<String, Object> map = new HashMap<>();
            map.put("method", "onMessageReceived");
            final HashMap<String, Object> map2 = new HashMap<>();
            map.put("RemoteMessage", map2);
            map2.put("message_id", message.getMessageID());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A sink lost before this ran puts the message straight back into
                    // transmitMessages for the next onListen.
                    if (eventSink != null) eventSink.success(map); else transmitMessages.add(message);
                }
            });
        }
        else {
            transmitMessages.add(message);
            if (transmitMessages.size() > 10)
                transmitMessages.clear();
        }
    }
}
