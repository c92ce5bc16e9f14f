/**
 * Stand-in for the Honor push SDK's message service (no push server here): the system would start
 * it with an intent; this base reads the intent's String extras and calls the app's overrides.
 *   "token"                                   -> onNewToken(token)
 *   "data" (+ "msgId", "type", "version")     -> onMessageReceived(msg); the numbers default to 0
 * An intent with neither does nothing. Both onStartCommand and onBind deliver; onBind returns null.
 */
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HonorMessageService extends Service {

    public void onMessageReceived(HonorPushDataMsg dataMsg) { }

    public void onNewToken(String token) { }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        deliver(intent);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        deliver(intent);
        return null;
    }

    private void deliver(Intent intent) {
        if (intent == null) {
            return;
        }
        String token = intent.getStringExtra("token");
        String data = intent.getStringExtra("data");
        if (token != null) {
            onNewToken(token);
        } else if (data != null) {
            onMessageReceived(new HonorPushDataMsg((int) number(intent, "version"), number(intent, "msgId"),
                    (int) number(intent, "type"), data));
        }
    }

    private static long number(Intent intent, String key) {
        try {
            return Long.parseLong(intent.getStringExtra(key).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
