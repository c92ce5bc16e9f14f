/*
 * Shows a full-screen splash ad and then finishes itself. onCreate loads the ad into the layout
 * container. On load, the ad is shown and a background thread appends an "AdLoaded" JSON line to
 * dos.log in the app's code_cache folder. On failure, an "AdFailed" line with the error code is
 * appended the same way and the activity finishes at once. canJumpImmediately ties dismissal to
 * the lifecycle: onPause clears it, and onResume and jumpWhenCanClick set it. A dismiss that
 * arrives while the activity is resumed finishes it at once; one that arrives while it is paused
 * is held until the next onResume.
 */
package com.evvivo.vpaiandroid;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.beizi.ad.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import xyz.adscope.amps.ad.splash.AMPSSplashAd;
import xyz.adscope.amps.ad.splash.AMPSSplashLoadEventListener;
import xyz.adscope.amps.common.AMPSError;
import xyz.adscope.amps.config.AMPSRequestParameters;
import xyz.adscope.amps.tool.util.AMPSScreenUtil;

public class SplashActivity extends Activity {

    /**
     * Taken from the "userId" intent extra and written as "uid" in every log record.
     */
    private String userId;

    /**
     * True only while the activity is in the foreground or after a dismiss has been held. For
     * example, if a click leaves the app, onPause sets it false; a later dismiss sets it true;
     * then onResume sees true and finishes.
     */
    public boolean canJumpImmediately = false;
    private RelativeLayout container;
    /**
     * Created in loadSplashAd and destroyed and cleared in onDestroy; the load callback checks for
     * null so a late callback after destroy does nothing.
     */
    private AMPSSplashAd splashAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.makeStatusBarTransparent(this);
        setContentView(R.layout.activity_splash);
        container = findViewById(R.id.rl_bg_container);
        // Read before loadSplashAd so that the log threads started by the ad callbacks see the
        // value.
        userId = getIntent().getStringExtra("userId");
        loadSplashAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("amps_log_tag", "SplashActivity onDestroy");
        if (splashAd != null) {
            splashAd.destroy();
        }
        splashAd = null;
    }

    /**
     * Back and Home keys are swallowed while the splash is showing.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("amps_log_tag", "SplashActivityonPause canJumpImmediately== " + canJumpImmediately);
        // Cleared so that a dismiss arriving while the activity is in the background only records
        // itself instead of finishing.
        canJumpImmediately = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("amps_log_tag", "onResume canJumpImmediately== " + canJumpImmediately);
        // On the first resume the flag is still false, so nothing happens. On a later resume it is
        // true only if a dismiss came in while paused, and then jumpWhenCanClick finishes the
        // activity.
        if (canJumpImmediately) {
            jumpWhenCanClick();
        }
        canJumpImmediately = true;
    }


    private void loadSplashAd() {

        String spaceId = "YOUR_SPACE_ID";

        // The ad request is sized to the full screen width and height, with a timeout of 5000
        // passed to the SDK.
        AMPSRequestParameters adRequestParameters = new AMPSRequestParameters.Builder().setSpaceId(spaceId)
                .setTimeOut(5000)
                .setWidth(AMPSScreenUtil.getScreenWidth(this))
                .setHeight(AMPSScreenUtil.getScreenHeight(this))
                .build();

        splashAd = new AMPSSplashAd(this, adRequestParameters, new AMPSSplashLoadEventListener() {
            @Override
            public void onAmpsAdLoaded() {
                Log.e("amps_log_tag", "SplashActivity onAdLoad");
                if (splashAd != null) {
                    // The ad is placed in rl_bg_container from activity_splash; it must be shown
                    // on the callback thread before the logging thread starts.
                    splashAd.show(container);
                    // The file lookup and write run on a new thread so that disk input and output
                    // stay off the thread that delivered the callback.
                    new Thread() {
                        @Override
                        public void run() {
                            String internalStoragePath = getFilesDir().getAbsolutePath();

                            Log.e("northcam", "internalStoragePath" + internalStoragePath);
                            // The parent of getFilesDir is the app's data folder, where code_cache
                            // sits as a sibling of files.
                            File dataFile = new File(internalStoragePath).getParentFile();
                            Log.e("northcam logfile", "dataFile" + dataFile.getAbsolutePath());
                            if (dataFile.exists()) {
                                for (File file : dataFile.listFiles()) {
                                    if (file.isDirectory() && file.getName().equals("code_cache")) {
                                        Log.e("northcam logfile", "code_cache file.getName()" + file.getName() + file.getAbsolutePath());
                                        File flog = new File(file.getAbsolutePath() + "/dos.log");
                                        Log.e("northcam logfile", "flog :" + flog.getAbsolutePath() + "exists==>>" + flog.exists());
                                        Log.e("northcam logfile", "flog :" + flog.toString());
                                        // A record is only appended when dos.log already exists;
                                        // this code never creates the file.
                                        if (flog.exists()) {
                                            // The second argument, true, opens the file in append
                                            // mode, and try-with-resources closes the writer on
                                            // both success and IOException.
                                            try (FileWriter fileWriter = new FileWriter(flog, true)) {
                                                long chrono = System.currentTimeMillis();
                                                Map jsonCall = new HashMap<>();
                                                jsonCall.put("cpage", "AdAdvert");
                                                jsonCall.put("action", "show");
                                                jsonCall.put("cevent", "AdLoaded");
                                                // Keeps the first ten digits of the millisecond
                                                // clock, which gives whole seconds while the value
                                                // has 13 digits; for example, 1234567890123 becomes
                                                // "1234567890".
                                                jsonCall.put("vstime", String.valueOf(chrono).substring(0, 10));
                                                jsonCall.put("uid", userId);
                                                jsonCall.put("sdkver", "2.0");
                                                jsonCall.put("channel", "okAnd");
                                                jsonCall.put("refer", "");
                                                jsonCall.put("pid", "P001");
                                                jsonCall.put("visid", "");
                                                jsonCall.put("area", "");
                                                jsonCall.put("lang", "");
                                                jsonCall.put("istest", "prod");
                                                jsonCall.put("appver", "");
                                                jsonCall.put("model", "");
                                                jsonCall.put("did", "");
                                                jsonCall.put("oaid", "");
                                                jsonCall.put("osver", "android " + Build.VERSION.RELEASE);
                                                jsonCall.put("source", "");
                                                jsonCall.put("ceparam", "");
                                                jsonCall.put("cpparam", "");
                                                jsonCall.put("idfa", "");
                                                jsonCall.put("idfv", "");
                                                jsonCall.put("gaid", "");
                                                jsonCall.put("gps", "");
                                                jsonCall.put("ipv4", "");
                                                jsonCall.put("dedicated", "");
                                                jsonCall.put("ext", "");
                                                jsonCall.put("vetime", "");


                                                // The map becomes one JSON object; the newline added
                                                // on write keeps one record per line.
                                                JSONObject jsonObject = new JSONObject(jsonCall);
                                                Log.e("northcam logfile", "jsonObject=============>>" + jsonObject.toString());
                                                fileWriter.write(jsonObject.toString() + "\n");
                                                Log.e("northcam logfile", "flog suc");
                                                // The return ends the thread after the first
                                                // code_cache folder is handled, so at most one
                                                // record is written per callback.
                                                return;
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                Log.e("northcam logfile", "northcam文件名称ex");
                                                return;
                                            }

                                        }
                                    }
                                }

                            }

                        }
                    }.start();

                }
            }

            @Override
            public void onAmpsAdFailed(AMPSError error) {
                Log.e("amps_log_tag", "SplashActivity onAdError code:" + error.getCode() + "; message:" + error.getMessage());
                // The code is read here so the thread below can use it after the callback returns.
                String errorCode = error.getCode();
                new Thread() {
                    @Override
                    public void run() {
                        String internalStoragePath = getFilesDir().getAbsolutePath();

                        Log.e("northcam", "internalStoragePath" + internalStoragePath);
                        File dataFile = new File(internalStoragePath).getParentFile();
                        Log.e("northcam logfile", "dataFile" + dataFile.getAbsolutePath());
                        if (dataFile.exists()) {
                            for (File file : dataFile.listFiles()) {
                                if (file.isDirectory() && file.getName().equals("code_cache")) {
                                    Log.e("northcam logfile", "code_cache file.getName()" + file.getName() + file.getAbsolutePath());
                                    File flog = new File(file.getAbsolutePath() + "/dos.log");
                                    Log.e("northcam logfile", "flog :" + flog.getAbsolutePath() + "exists" + flog.exists());
                                    if (flog.exists()) {
                                        try (FileWriter fileWriter = new FileWriter(flog, true)) {
                                            long chrono = System.currentTimeMillis();
                                            // The error code goes in a nested JSON object under
                                            // "ceparam", giving {"ErrorCode": code} instead of the
                                            // empty string used for AdLoaded.
                                            Map ceparams = new HashMap<>();
                                            ceparams.put("ErrorCode", errorCode);
                                            JSONObject tempJson = new JSONObject(ceparams);

                                            Map jsonCall = new HashMap<>();
                                            Log.e("northcam logfile", "tempJson=============>>" + tempJson);
                                            jsonCall.put("cpage", "AdAdvert");
                                            jsonCall.put("action", "show");
                                            jsonCall.put("cevent", "AdFailed");
                                            jsonCall.put("vstime", String.valueOf(chrono).substring(0, 10));
                                            jsonCall.put("uid", userId);
                                            jsonCall.put("sdkver", "2.0");
                                            jsonCall.put("channel", "okAnd");
                                            jsonCall.put("refer", "");
                                            jsonCall.put("pid", "P001");
                                            jsonCall.put("visid", "");
                                            jsonCall.put("area", "");
                                            jsonCall.put("lang", "");
                                            jsonCall.put("istest", "prod");
                                            jsonCall.put("appver", "");
                                            jsonCall.put("model", "");
                                            jsonCall.put("did", "");
                                            jsonCall.put("oaid", "");
                                            jsonCall.put("osver", "android " + Build.VERSION.RELEASE);
                                            jsonCall.put("source", "");
                                            jsonCall.put("ceparam", tempJson);
                                            jsonCall.put("cpparam", "");
                                            jsonCall.put("idfa", "");
                                            jsonCall.put("idfv", "");
                                            jsonCall.put("gaid", "");
                                            jsonCall.put("gps", "");
                                            jsonCall.put("ipv4", "");
                                            jsonCall.put("dedicated", "");
                                            jsonCall.put("ext", "");
                                            jsonCall.put("vetime", "");


                                            JSONObject jsonObject = new JSONObject(jsonCall);
                                            Log.e("northcam logfile", "jsonObject=============>>" + jsonObject.toString());
                                            fileWriter.write(jsonObject.toString() + "\n");
                                            Log.e("northcam logfile", "flog suc");
                                            return;
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            Log.e("northcam logfile", "northcam文件名称ex");
                                            return;
                                        }

                                    }
                                }
                            }

                        }

                    }
                }.start();
                // The activity finishes right after the thread starts; it does not wait for the
                // log write, which goes on in the background.
                jump(error.getCode());
            }

            @Override
            public void onAmpsAdDismiss() {
                Log.e("amps_log_tag", "SplashActivity onAmpsAdDismiss");
                // Finishes only if the activity is resumed; otherwise it sets the flag so that
                // onResume finishes it.
                jumpWhenCanClick();
            }

            @Override
            public void onAmpsAdClicked() {
                Log.e("amps_log_tag", "SplashActivity onAmpsAdClicked");
            }

            @Override
            public void onAmpsAdShow() {
                Log.e("amps_log_tag", "SplashActivity onAmpsAdShow");
            }
        });

        //start AmpsSplashAd
        splashAd.loadAd();
    }


    /**
     * Finishes when the flag is already true; otherwise it sets the flag so that the next call, or
     * onResume, finishes the activity.
     */
    private void jumpWhenCanClick() {
        Log.d("amps_log_tag", "SplashActivityjumpWhenCanClick canJumpImmediately================= " + canJumpImmediately);
        if (canJumpImmediately) {
            this.finish();
        } else {
            canJumpImmediately = true;
            Log.d("amps_log_tag", "SplashActivityjumpWhenCanClick canJumpImmediately=================2 " + canJumpImmediately);
        }
    }

    /**
     * message is not used; the activity finishes whatever the error is.
     */
    private void jump(String message) {
        Log.e("amps_log_tag", "SplashActivity jump--");
        this.finish();
    }
}
