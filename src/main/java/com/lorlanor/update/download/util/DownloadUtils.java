/*
 * Keeps the download id in private preferences and checks that the system download service is
 * enabled. It also opens that service's settings page, checks that a content URI parses as an APK,
 * and starts the installer. All methods are static and stateless apart from the stored id.
 */
package com.lorlanor.update.download.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 下载相关的工具方法
 */
public class DownloadUtils {

    private static final String PREFS_NAME = "update_download";
    private static final String KEY_DOWNLOAD_ID = "download_id";
    /**
     * 系统下载服务所在的包
     */
    private static final String DOWNLOAD_PROVIDER = "com.android.providers.downloads";

    public static void saveDownloadId(Context context, long downloadId) {
        prefs(context).edit().putLong(KEY_DOWNLOAD_ID, downloadId).apply();
    }

    /**
     * @return 保存的下载ID, 没有时为-1
     */
    public static long getSavedDownloadId(Context context) {
        // Returns -1 until saveDownloadId has been called, so callers test for -1 and not for 0.
        return prefs(context).getLong(KEY_DOWNLOAD_ID, -1L);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 下载服务是否可用: 下载服务的包存在且未被禁用
     */
    public static boolean isDownloadServiceEnabled(Context context) {
        try {
            // If the package is missing, getApplicationEnabledSetting throws
            // IllegalArgumentException, and the method then reports the service as unavailable.
            int state = context.getPackageManager().getApplicationEnabledSetting(DOWNLOAD_PROVIDER);
            // Only the three disabled states fail the check. DEFAULT and ENABLED both count as
            // enabled.
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * 打开下载服务的应用详情设置页, 让用户启用它
     */
    public static void openDownloadSettings(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the settings page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + DOWNLOAD_PROVIDER));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * uri 指向的文件能否解析为安装包; 先复制到缓存目录再解析
     */
    public static boolean isValidApk(Context context, Uri uri) {
        // A fixed cache file name is used, so each call overwrites the previous copy and two calls
        // at the same time would share the file.
        File apk = new File(context.getCacheDir(), "update_check.apk");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(apk)) {
            byte[] buffer = new byte[8192];
            int n;
            // The copy loop ends when read returns -1 at end of stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // A URI that cannot be opened, or an I/O error, means the file is not a valid APK. In
            // this case the partial copy is not deleted.
            return false;
        }
        // getPackageArchiveInfo returns null when the file cannot be parsed as a package, so a
        // null result means invalid.
        boolean valid = context.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0) != null;
        apk.delete();
        return valid;
    }

    /**
     * 打开系统安装界面
     */
    public static void installApk(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open a content URI it does not own. NEW_TASK allows
        // the call from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
