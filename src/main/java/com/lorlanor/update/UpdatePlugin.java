/*
 * Flutter plugin that answers calls on the "auto_update" channel to report the Android release,
 * start or resume an APK update through UpdateManager, report download progress and open an app
 * store page. onAttachedToEngine must run first, because it captures the application context that
 * every download and the store intent rely on. Each call is logged under the "OTA" tag and then
 * dispatched by method name. Every handled branch answers the result exactly once, and unknown
 * names get notImplemented.
 */
package com.lorlanor.update;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;

import com.lorlanor.update.download.UpdateConfig;
import com.lorlanor.update.download.UpdateManager;
import com.lorbevex.vp_log.VPLogApi;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * UpdatePlugin
 */
public class UpdatePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    private MethodChannel channel;
    private Context context;

    /**
     * Same configuration as the "startUpdate2" branch: mobile and Wi-Fi both allowed, media
     * scanning on, debug logging on. The result code of downloadOrInstall is dropped here.
     */
    private void startDownload(String apkUrl, String title, String description) {
        UpdateConfig.Builder builder = new UpdateConfig.Builder(context);
        builder.setTitle(title);
        builder.setDescription(description);
        builder.setUrl(apkUrl);
        builder.setScanningAllowed(true);
        builder.setNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        UpdateConfig updateConfig = builder.build();
        UpdateManager updateManager = UpdateManager.getInstance();
        updateManager.setDebug(true);
        updateManager.downloadOrInstall(updateConfig);
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // The application context outlives any activity, which is why openMarket must add
        // FLAG_ACTIVITY_NEW_TASK before starting an activity from it.
        context = flutterPluginBinding.getApplicationContext();
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "auto_update");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Only the handler is cleared; the context and channel fields keep their values.
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        VPLogApi.fileTag("OTA", "method:" + call.method);
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else if (call.method.equals("startUpdate")) {
            String apkUrl = call.argument("apkUrl");
            String title = call.argument("title");
            String description = call.argument("description");
            VPLogApi.fileTag("OTA", "apkUrl:" + apkUrl + " title:" + title + " description:" + description);
            startDownload(apkUrl, title, description);
            // true only means the request was handed to UpdateManager, not that a download started
            // or finished.
            result.success(true);
        } else if (call.method.equals("startUpdate2")) {
            String apkUrl = call.argument("apkUrl");
            String title = call.argument("title");
            String description = call.argument("description");
            VPLogApi.fileTag("OTA", "apkUrl:" + apkUrl + " title:" + title + " description:" + description);
            UpdateConfig.Builder builder = new UpdateConfig.Builder(context);
            builder.setTitle(title);
            builder.setDescription(description);
            builder.setUrl(apkUrl);
            builder.setScanningAllowed(true);
            builder.setNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            UpdateConfig updateConfig = builder.build();
            UpdateManager updateManager = UpdateManager.getInstance();
            updateManager.setDebug(true);
            // Passes UpdateManager's code back to Dart: -1 when the download service is disabled,
            // 100 when the install screen was launched, 200 when a first download was enqueued,
            // and 0 for every other path.
            int r = updateManager.downloadOrInstall(updateConfig);
            result.success(r);
        } else if (call.method.equals("queryDownloadProgress")) {
            // Whole percent from 0 to 100 for the last saved download id, or 0 when nothing can be
            // read.
            result.success(getDownloadProgress());
        } else if (call.method.equals("jumpUpdateAppStore")) {
            String url = call.argument("packageName");
            VPLogApi.fileTag("OTA", "packageName:" + url);
            openMarket(url);
            result.success(true);
        } else {
            result.notImplemented();
        }
    }

    private int getDownloadProgress() {
        return UpdateManager.getInstance().getDownloadProgress(this.context);
    }

    private void openMarket(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("market://details?id=" + packageName);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
