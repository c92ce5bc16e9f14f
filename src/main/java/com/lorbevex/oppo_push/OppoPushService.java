/*
 * Passes each push callback straight to the channel singleton: the token, notification messages
 * and transmission messages. Nothing is buffered or filtered here.
 */
package com.lorbevex.oppo_push;

import android.util.Log;

import com.heytap.msp.push.HeytapMessageService;
import com.heytap.msp.push.mode.DataMessage;

import java.io.UnsupportedEncodingException;

/**
 * Receives OPPO push deliveries and hands each to OppoPushChannel, which buffers it until Dart
 * listens.
 */
public class OppoPushService extends HeytapMessageService {

    @Override
    public void onNewToken(String token) {
        // The token is logged at error level before it is forwarded.
        Log.e("lorbevex", "onNewToken   oppo " + token);
        OppoPushChannel.getInstance().sendToken(token);
    }

    @Override
    public void onNotificationMessage(DataMessage message) {
        OppoPushChannel.getInstance().sendNotification(message);
    }

    @Override
    public void onTransmissionMessage(DataMessage message) {
        // If sendMessage throws UnsupportedEncodingException, the stack trace is printed and the
        // message never reaches Dart.
        try {
            OppoPushChannel.getInstance().sendMessage(message);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
