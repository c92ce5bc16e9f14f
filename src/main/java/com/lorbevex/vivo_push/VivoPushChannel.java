/*
 * Bridges the PushClient SDK to Dart with one shared object that handles both the
 * "hasVivo"/"requestToken" method calls and the event stream. requestToken initializes the client,
 * turns push on and answers at once with the current registration id. Events are maps whose
 * "method" entry names them, posted to the main looper. While Dart has no listener, tokens,
 * notifications, messages and tap payloads are held in fields and flushed in order by onListen.
 * setApplicationContext must run first, since every PushClient call uses the stored context.
 */
package com.lorbevex.vivo_push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.util.VivoPushException;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VivoPushChannel implements EventChannel.StreamHandler, MethodChannel.MethodCallHandler {
    /**
     * Lazily created by getInstance and shared by every caller, so all engine attachments use one
     * sink and one set of buffers.
     */
    private static VivoPushChannel instance = null;
    private Context context = null;
    /**
     * Null while Dart has no listener; the send methods check it to choose between posting and
     * buffering.
     */
    private EventChannel.EventSink eventSink;
    /**
     * At most one pending token; a newer one overwrites it.
     */
    private String newToken;
    /**
     * Capped by sendNotification: the add that makes the size 11 clears the list.
     */
    private ArrayList<UPSNotificationMessage> notificationMessages = new ArrayList<UPSNotificationMessage>();
    /**
     * Tap payloads waiting for a listener, with no size limit.
     */
    private ArrayList<Map<String,Object>> actionNotificationMessages = new ArrayList<Map<String,Object>>();
    private ArrayList<UPSNotificationMessage> transmitMessages = new ArrayList<UPSNotificationMessage>();
    /**
     * Moves event deliveries onto the main thread, where Flutter requires channel messages to be
     * sent.
     */
    private Handler mainHandler;


    private VivoPushChannel() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    static VivoPushChannel getInstance() {
        if (instance == null)
            instance = new VivoPushChannel();
        return instance;
    }

    private boolean hasVivo() {
        // Asks the client whether this device supports its push service, using the context from
        // setApplicationContext.
        boolean ret = PushClient.getInstance(context).isSupport();
        Log.i("vivopush", "isSupport" + ret);

        return ret;
    }
    /**
     * A VivoPushException from initialize answers Dart with an error, and push is not turned on.
     */
    private void requestToken(MethodChannel.Result result) {
        Log.i("vivopush", "onAttachedToEngine");
        try {
            PushClient.getInstance(context).initialize();
        } catch (VivoPushException e) {
            e.printStackTrace();
            result.error("initialize", e.getMessage(), null);
            return;
        }
        Log.i("vivopush", "regid" + PushClient.getInstance(context).getRegId());
        // The state callback is only logged; its outcome never reaches Dart.
        PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                Log.i("vivopush", "pushstatus:" + state);

            }
        });
        // Dart is answered right after turnOnPush is requested, not from onStateChanged, so it
        // receives whatever registration id the client reports at this moment.
        result.success(PushClient.getInstance(context).getRegId());


    }
    @Override
    public void onCancel(Object arguments) {
        // Ends the stream and clears the sink so later sends buffer again.
        eventSink.endOfStream();
        eventSink = null;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        // The previous sink is ended before the new one is taken, so only one Dart stream receives
        // events.
        if (eventSink != null) {
            eventSink.endOfStream();
            eventSink = null;
        }

        // Set before flushing so the sends below post their events instead of re-buffering them;
        // the flush order is token, notifications, messages, then tap payloads.
        eventSink = events;
        if (newToken != null) {
            sendToken(newToken);
            newToken = null;
        }
        if (notificationMessages.size() > 0) {
            for (UPSNotificationMessage remoteMessage:notificationMessages.toArray(new UPSNotificationMessage[0])) {
                sendNotification(remoteMessage);
            }
            notificationMessages.clear();
        }
        if (transmitMessages.size() > 0) {
            for (UPSNotificationMessage remoteMessage:transmitMessages.toArray(new UPSNotificationMessage[0])) {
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
            case "hasVivo":
                result.success(hasVivo());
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
     * Posts a token event when a sink exists, else stores it in newToken until onListen.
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
     * "onActionNotificationMessages", or queues it when no sink is set.
     */
    void sendActionNotificationMessages(final Map<String,Object> map) {

        if (null != eventSink) {

            Log.e("vivopush","sendActionNotificationMessages   vivo eventSink != null");
            final HashMap<String, Object> getmap = new HashMap<>();
            getmap.put("method", "onActionNotificationMessages");
            getmap.put("RemoteMessage", map);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Re-entering the method after the sink went away queues the payload for the
                    // next listener.
                    if (eventSink != null) eventSink.success(getmap); else sendActionNotificationMessages(map);
                }
            });
        } else {
            Log.e("vivopush","sendActionNotificationMessages   vivo eventSink add");
            actionNotificationMessages.add(map);
        }
    }
    /**
     * Forwards the message id, content and title only.
     */
    void sendNotification(final UPSNotificationMessage message) {

        if (eventSink != null) {
            final HashMap<String, Object> map = new HashMap<>();
            map.put("method", "onNotificationReceived");
            final HashMap<String, Object> map2 = new HashMap<>();
            map.put("RemoteMessage", map2);
            map2.put("message_id", message.getMsgId());
            map2.put("content", message.getContent());
            map2.put("title", message.getTitle());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // If the stream was cancelled before this ran, the message takes the buffering
                    // path of sendNotification.
                    if (eventSink != null) eventSink.success(map); else sendNotification(message);
                }
            });
        } else {
            notificationMessages.add(message);
            // Example: the eleventh buffered message makes the size 11, which exceeds 10, so all
            // eleven are cleared.
            if (notificationMessages.size() > 10)
                notificationMessages.clear();
        }
    }
    /**
     * Only the message id is forwarded, with method "onMessageReceived"; when buffering, the same
     * 10-entry rule as notificationMessages applies.
     */
    void sendMessage(final UPSNotificationMessage message) throws UnsupportedEncodingException {
        if (eventSink != null) {
            final HashMap<String, Object> map = new HashMap<>();
            map.put("method", "onMessageReceived");
            final HashMap<String, Object> map2 = new HashMap<>();
            map.put("RemoteMessage", map2);
            map2.put("message_id", message.getMsgId());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A sink lost before the post ran returns the message to transmitMessages for
                    // the next onListen.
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
