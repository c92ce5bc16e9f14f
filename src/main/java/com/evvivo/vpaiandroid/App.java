/*
 * Application class that, only in the app's main process, reads a config saved by Flutter and
 * initializes the AMPS ad SDK when the stored privacy flags allow it. Earlier, attachBaseContext
 * gives each process its own WebView data directory suffix on Android P and later. From P on, a
 * WebView data directory cannot be shared between processes.
 */
package com.evvivo.vpaiandroid;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import java.util.List;

import org.json.JSONObject;

import xyz.adscope.amps.AMPSSDK;
import xyz.adscope.amps.common.AMPSError;
import xyz.adscope.amps.config.AMPSPrivacyConfig;
import xyz.adscope.amps.init.AMPSInitConfig;
import xyz.adscope.amps.init.inter.IAMPSInitCallback;

public class App extends Application {

    /**
     * Sets the WebView data directory suffix to the current process name.
     */
    @TargetApi(Build.VERSION_CODES.P)
    private void setWebViewDataSuffix(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Log.i("ASMS====amps_log_tag===","Build.VERSION.SDK_INT >= Build.VERSION_CODES.P");
            String processName = getProcessName(context);
            WebView.setDataDirectorySuffix(processName);
        }
    }

    /**
     * get the name of the current process.
     * @param context context
     * @return process name, or null if not found
     */
    public static String getProcessName(Context context) {
        // Scans the running-process list for the entry whose pid matches this process.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == android.os.Process.myPid()) {
                return process.processName;
            }
        }
        return null;
    }

    /**
     * @param context context
     */
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        setWebViewDataSuffix(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Every process of the app creates this Application. Comparing with the package name,
        // which is the main process's default name, limits SDK init to the main process.
        String processName = getProcessName(this);
        //check pkg, only main process can be init.


        if(!this.getPackageName().equals(processName)){
            return;
        }

        Log.i("ASMSgetProcessName=========>>",processName);

        try {
            // Flutter's shared_preferences plugin stores values in this file with a "flutter."
            // prefix, so this reads the Dart key app_config.
            SharedPreferences p=this.getSharedPreferences("FlutterSharedPreferences",Context.MODE_PRIVATE);
            String key="flutter.app_config";
            String config = p.getString(key,"");

            if(config !=""){
                JSONObject configJSON = new JSONObject(config);

                // getBoolean throws if either key is missing or not a boolean. The catch below
                // then skips SDK init.
                Boolean show_privacy =  Boolean.valueOf(configJSON.getBoolean("showPrivacyDiolog"));
                Boolean isOpenedPrivacy =  Boolean.valueOf(configJSON.getBoolean("isOpenedPrivacy"));

                Log.i("ASMS======isOpenedPrivacy========>",isOpenedPrivacy.toString());

                // Init runs when either flag is true. If both are false, the SDK stays
                // uninitialized for this launch.
                if(isOpenedPrivacy || show_privacy){

                    AMPSInitConfig initConfig = new AMPSInitConfig.Builder()
                            .setAppId("YOUR_AMPS_APP_ID") // App Id
                            .openDebugLog(true)
                            .setAMPSPrivacyConfig(new AMPSPrivacyConfig() {

                            })
                            .build();
                    Log.i("ASMS","initAMPSSDK start");

                    // The callbacks only log; the outcome is not stored or reported anywhere else.
                    AMPSSDK.init(this, initConfig, new IAMPSInitCallback() {

                        @Override
                        public void failCallback(AMPSError ampsError) {
                            Log.i("ASMS","initAMPSSDK failCallback ampsError : " + ampsError.toString());
                        }

                        @Override
                        public void successCallback() {
                            Log.i("ASMS","initAMPSSDK successCallback");
                        }
                    });
                }
            }
        } catch (Exception e){
            Log.i("ASMS====Exception===",e.toString());
        }

    }
}
