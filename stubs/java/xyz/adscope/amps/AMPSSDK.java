package xyz.adscope.amps;

import android.app.Application;
import android.content.Context;

import xyz.adscope.amps.init.AMPSInitConfig;
import xyz.adscope.amps.init.inter.IAMPSInitCallback;

/**
 * Stand-in for the AMPS ad SDK's entry point (an ad service: plain stand-in, no ad server). init
 * always succeeds and marks the application as initialised; ads load only after it.
 */
public class AMPSSDK {
    private static Application initialised;

    public static void init(Application application, AMPSInitConfig config, IAMPSInitCallback callback) {
        initialised = application;
        callback.successCallback();
    }

    /** Whether init ran for this context's application. */
    public static boolean isInitialized(Context context) {
        return initialised != null && initialised == context.getApplicationContext();
    }
}
