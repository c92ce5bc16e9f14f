/*
 * Checks the SSID several times and sleeps between checks, so run() belongs on a worker thread. It
 * answers exactly once, through the main looper, because MethodChannel.Result is answered on the
 * platform thread.
 */
package com.dralenex.app_devices;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

/**
 * Polls the phone's Wi-Fi connection until it is on the device's access point, and answers Dart on
 * the main thread: true once the SSID matches, false when the tries run out.
 */
public class StartCheakAPThread implements Runnable {
    private static final int TRIES = 6;
    private static final long INTERVAL_MS = 500;

    private final String ssid;
    private final MethodChannel.Result result;
    private final Context context;

    public StartCheakAPThread(String ssid, MethodChannel.Result result, Context context) {
        this.ssid = ssid;
        this.result = result;
        this.context = context;
    }

    @Override
    public void run() {
        boolean connected = false;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The loop ends at the first match. In the worst case it reads the SSID 6 times and sleeps
        // 5 times, since the last try skips the sleep, which makes about 2.5 s before the answer
        // is false.
        for (int i = 0; i < TRIES && !connected; i++) {
            WifiInfo info = wifiManager.getConnectionInfo();
            // The system reports the SSID in double quotes, e.g. "\"CamAP_1234\"".
            connected = info != null && info.getSSID() != null && info.getSSID().replace("\"", "").equals(ssid);
            if (!connected && i + 1 < TRIES) {
                try {
                    Thread.sleep(INTERVAL_MS);
                } catch (InterruptedException e) {
                    // If the thread is interrupted, polling stops and the last state, which is
                    // false, is sent as the answer.
                    break;
                }
            }
        }
        // The answer is copied into a final local so the posted Runnable can capture it.
        final boolean answer = connected;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                result.success(answer);
            }
        });
    }
}
