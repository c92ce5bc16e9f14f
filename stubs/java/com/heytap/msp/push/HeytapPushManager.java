/**
 * Stand-in for the OPPO (Heytap) push SDK's manager (no push server here): push works only on a
 * device whose brand or manufacturer is OPPO, OnePlus or realme. register answers, on the main
 * thread, onRegister(0, token) with a token made from the app's package and the device id, once
 * init was called for the same application and key and secret are given; onError otherwise. The
 * callback of the last successful register is kept: a token the app's HeytapMessageService later
 * receives reaches it again as onRegister(0, newToken). State belongs to one application, so a new
 * application (a new test) starts uninitialised with no callback.
 */
package com.heytap.msp.push;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HeytapPushManager {
    public static final int ERROR_NOT_SUPPORTED = 1;
    public static final int ERROR_NOT_INITIALIZED = 2;
    public static final int ERROR_NO_APP_KEY = 3;

    private static Context initApp;
    private static boolean debug;
    private static Context callbackApp;
    private static ICallBackResultService callback;

    private HeytapPushManager() { }

    public static boolean isSupportPush(Context context) {
        return isOppo(Build.BRAND) || isOppo(Build.MANUFACTURER);
    }

    private static boolean isOppo(String name) {
        return "oppo".equalsIgnoreCase(name) || "oneplus".equalsIgnoreCase(name) || "realme".equalsIgnoreCase(name);
    }

    /** Initialises push for the context's application; debug turns on this manager's logging. */
    public static void init(Context context, boolean debug) {
        initApp = context.getApplicationContext();
        HeytapPushManager.debug = debug;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        Context app = context.getApplicationContext();
        int error;
        if (!isSupportPush(app)) {
            error = ERROR_NOT_SUPPORTED;
        } else if (initApp != app) {
            error = ERROR_NOT_INITIALIZED;
        } else if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            error = ERROR_NO_APP_KEY;
        } else {
            callbackApp = app;
            HeytapPushManager.callback = callback;
            post(callback, 0, token(app));
            return;
        }
        if (debug) {
            Log.d("HeytapPushManager", "register failed: " + error);
        }
        final int code = error;
        new Handler(Looper.getMainLooper()).post(() -> callback.onError(code, "register failed (" + code + ")"));
    }

    /** Nothing to ask here: the stand-in posts no notifications of its own. */
    public static void requestNotificationPermission() { }

    /** A token the app's service received: the kept callback of the same application hears it. */
    static void tokenRefreshed(Context context, String token) {
        if (callback != null && callbackApp == context.getApplicationContext()) {
            post(callback, 0, token);
        }
    }

    private static void post(ICallBackResultService callback, int code, String token) {
        if (debug) {
            Log.d("HeytapPushManager", "onRegister " + code + " " + token);
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onRegister(code, token));
    }

    private static String token(Context app) {
        String id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = "heytap/" + app.getPackageName() + "/" + (id != null ? id : Build.FINGERPRINT);
        // Here the token is derived from the package and device id, so repeated registers get the
        // same one; the real SDK receives its register id from the push server.
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
