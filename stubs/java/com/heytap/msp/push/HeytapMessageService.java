/**
 * Stand-in for the OPPO (Heytap) push SDK's message delivery to the app (no push server here): the
 * system would start the app's subclass with an intent; onStartCommand reads its String extras:
 *   "token"                                     -> onNewToken(token), then the callback kept by
 *                                                  HeytapPushManager.register hears onRegister(0, token)
 *   "kind"="transmission", "msgId", "title", "content" -> onTransmissionMessage(message)
 *   "kind"="notification" (or no "kind"), same keys    -> onNotificationMessage(message)
 * An intent with none of these keys does nothing, as does an unknown "kind".
 */
package com.heytap.msp.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.msp.push.mode.DataMessage;

public class HeytapMessageService extends Service {

    public void onNewToken(String token) { }

    public void onNotificationMessage(DataMessage message) { }

    public void onTransmissionMessage(DataMessage message) { }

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
            onNewToken(token);
            HeytapPushManager.tokenRefreshed(this, token);
            return;
        }
        String kind = intent.getStringExtra("kind");
        String id = intent.getStringExtra("msgId");
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        if (id == null && title == null && content == null) {
            return;
        }
        DataMessage message = new DataMessage(id, title, content);
        if ("transmission".equals(kind)) {
            onTransmissionMessage(message);
        } else if (kind == null || "notification".equals(kind)) {
            onNotificationMessage(message);
        }
    }
}
