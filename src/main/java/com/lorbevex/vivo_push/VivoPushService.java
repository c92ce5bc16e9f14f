/*
 * Passes each push callback straight to the channel singleton: the registration id is sent as the
 * token, and notification and transmission messages are forwarded as they come.
 */
package com.lorbevex.vivo_push;

import android.util.Log;

import com.vivo.push.PushMessageService;
import com.vivo.push.model.UPSNotificationMessage;

import java.io.UnsupportedEncodingException;

/**
 * Receives vivo push deliveries and hands each to VivoPushChannel, which buffers it until Dart
 * listens.
 */
public class VivoPushService extends PushMessageService {

    @Override
    public void onReceiveRegId(String regId) {
        Log.i("vivopush", "onReceiveRegId " + regId);
        // The registration id takes the same token path that Dart uses for the other push
        // services.
        VivoPushChannel.getInstance().sendToken(regId);
    }

    @Override
    public void onNotificationMessageArrived(UPSNotificationMessage message) {
        VivoPushChannel.getInstance().sendNotification(message);
    }

    @Override
    public void onTransmissionMessage(UPSNotificationMessage message) {
        // If encoding fails, the stack trace is printed and that transmission message is dropped.
        try {
            VivoPushChannel.getInstance().sendMessage(message);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
