/**
 * Stand-in for the vivo push SDK's message delivery to the app (no push server here): the system
 * would start the app's subclass with an intent; onStartCommand reads its String extras:
 *   "token"                                     -> onReceiveRegId(token)
 *   "kind"="transmission", "msgId", "title", "content" -> onTransmissionMessage(message)
 *   "kind"="notification" (or no "kind"), same keys    -> onNotificationMessageArrived(message)
 * "msgId" is a number (0 when absent or not a number). An intent with none of these keys does
 * nothing, as does an unknown "kind".
 */
package com.vivo.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.vivo.push.model.UPSNotificationMessage;

public class PushMessageService extends Service {

    public void onReceiveRegId(String regId) { }

    public void onNotificationMessageArrived(UPSNotificationMessage message) { }

    public void onTransmissionMessage(UPSNotificationMessage message) { }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            deliver(intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void deliver(Intent intent) {
        String token = intent.getStringExtra("token");
        if (token != null) {
            onReceiveRegId(token);
            return;
        }
        String kind = intent.getStringExtra("kind");
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String id = intent.getStringExtra("msgId");
        if (title == null && content == null && id == null) {
            return;
        }
        long msgId;
        try {
            msgId = Long.parseLong(id.trim());
        } catch (RuntimeException e) {
            msgId = 0;
        }
        UPSNotificationMessage message = new UPSNotificationMessage(msgId, title, content);
        if ("transmission".equals(kind)) {
            onTransmissionMessage(message);
        } else if (kind == null || "notification".equals(kind)) {
            onNotificationMessageArrived(message);
        }
    }
}
