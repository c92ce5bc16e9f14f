/**
 * Stand-in for the vivo push SDK's client (no push server here): push works only on a device whose
 * brand or manufacturer is vivo or iQOO; once initialised the reg id is one made from the app's
 * package and the device id. A client belongs to one application: getInstance with another
 * application's context (a new test) gives a fresh, uninitialised client.
 */
package com.vivo.push;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.push.util.VivoPushException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushClient {
    public static final int ERROR_NOT_INITIALIZED = 1;

    private static PushClient instance;

    private final Context app;
    private boolean initialised;

    private PushClient(Context app) {
        this.app = app;
    }

    public static synchronized PushClient getInstance(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        if (instance == null || instance.app != app) {
            instance = new PushClient(app);
        }
        return instance;
    }

    public boolean isSupport() {
        return isVivo(Build.BRAND) || isVivo(Build.MANUFACTURER);
    }

    private static boolean isVivo(String name) {
        return "vivo".equalsIgnoreCase(name) || "iqoo".equalsIgnoreCase(name);
    }

    /** Throws without a context or on a device that is not vivo / iQOO. */
    public void initialize() throws VivoPushException {
        if (app == null) {
            throw new VivoPushException("no context");
        }
        if (!isSupport()) {
            throw new VivoPushException("vivo push is not supported on this device");
        }
        initialised = true;
    }

    /** The reg id once initialised, else null. */
    public String getRegId() {
        return initialised ? regId(app) : null;
    }

    /** Answers on the main thread: 0 once initialised, else ERROR_NOT_INITIALIZED. */
    public void turnOnPush(IPushActionListener listener) {
        final int state = initialised ? 0 : ERROR_NOT_INITIALIZED;
        new Handler(Looper.getMainLooper()).post(() -> listener.onStateChanged(state));
    }

    private static String regId(Context app) {
        String id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = "vivo/" + app.getPackageName() + "/" + (id != null ? id : Build.FINGERPRINT);
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
