/**
 * Stand-in for the Honor push SDK's client (no push server here): push works only on a device whose
 * brand or manufacturer is Honor; after init the token is one made from the app's package and the
 * device id. The initialised state belongs to the running application, as in a real process, so a
 * new application (a new test) starts uninitialised.
 */
package com.hihonor.push.sdk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HonorPushClient {
    public static final int ERROR_NOT_INITIALIZED = 1;

    private static final HonorPushClient INSTANCE = new HonorPushClient();

    private Context app;

    private HonorPushClient() { }

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public boolean checkSupportHonorPush(Context context) {
        return "honor".equalsIgnoreCase(Build.BRAND) || "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Initialises push for the context's application; does nothing on a device without Honor push. */
    public void init(Context context, boolean autoInit) {
        if (context != null && checkSupportHonorPush(context)) {
            app = context.getApplicationContext();
        }
    }

    /** Answers on the main thread: the token once initialised, else a failure. */
    public void getPushToken(HonorPushCallback<String> callback) {
        Object current = currentApplication();
        final Context initialised = current == null || current == app ? app : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (initialised != null) {
                callback.onSuccess(token(initialised));
            } else {
                callback.onFailure(ERROR_NOT_INITIALIZED, "honor push is not initialised");
            }
        });
    }

    /** The process's application (null where it can't be read), so an earlier application's init does not count. */
    private static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static String token(Context app) {
        String id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = "honor/" + app.getPackageName() + "/" + (id != null ? id : Build.FINGERPRINT);
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
