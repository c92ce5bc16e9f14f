/*
 * Process-wide singleton around the system DownloadManager. It enqueues the update download into a
 * fixed file and persists the new id through DownloadUtils, then lets callers look up that
 * download's status and resulting URI. The DownloadManager is fetched lazily from the first
 * context passed in and cached for all later calls.
 */
package com.lorlanor.update.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.lorlanor.update.download.util.DownloadUtils;

/**
 * DownloadManager的封装工具类
 */
public class DownloadManagerHelper {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile DownloadManagerHelper instance = null;

    private DownloadManager downloadManager;

    private DownloadManagerHelper() {
    }

    public static DownloadManagerHelper getInstance() {
        if (instance == null) {
            synchronized (DownloadManagerHelper.class) {
                if (instance == null) {
                    instance = new DownloadManagerHelper();
                }
            }
        }
        return instance;
    }

    public Uri getDownloadedUri(Context context, long downloadId) {
        return getDownloadManager(context).getUriForDownloadedFile(downloadId);
    }

    /**
     * Resolves the service through the application context so the cache never holds an activity;
     * once cached, later context arguments are ignored.
     */
    public DownloadManager getDownloadManager(Context context) {
        if (downloadManager == null) {
            downloadManager = (DownloadManager) context.getApplicationContext()
                    .getSystemService(Context.DOWNLOAD_SERVICE);
        }

        return downloadManager;
    }

    /**
     * 将下载请求放入队列
     *
     * @param config update config
     * @return 下载ID,有了下载ID我们就可以从DownloadManager中查询下载信息了
     */
    public long enqueueDownload(UpdateConfig config) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(config.getUrl()));
        request.setAllowedOverRoaming(config.isAllowedOverRoaming());
        //设置允许使用的网络类型
        request.setAllowedNetworkTypes(config.getNetworkTypes());
        //允许媒体扫描
        if (config.isScanningAllowed()) {
            request.allowScanningByMediaScanner();
        }
        //通知栏在下载中和完成后都可见
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        //是否在"正在下载"界面能看到
        request.setVisibleInDownloadsUi(config.isVisibleInDownloadsUi());

        // Every download targets the same name, update.apk, in the app-specific external Downloads
        // directory.
        request.setDestinationInExternalFilesDir(config.getContext(),
                Environment.DIRECTORY_DOWNLOADS, "update.apk");
        request.setTitle(config.getTitle());
        request.setDescription(config.getDescription());
        long downloadId = getDownloadManager(config.getContext()).enqueue(request);
        // Persisting the id lets UpdateManager find this download again on later calls and in
        // progress queries.
        DownloadUtils.saveDownloadId(config.getContext(), downloadId);

        return downloadId;
    }

    /**
     * Reads COLUMN_STATUS of the single row matching downloadId. A result of -1 means no row
     * exists, which cannot clash with the positive DownloadManager.STATUS_* codes.
     */
    public int getDownloadStatus(Context context, long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query()
                .setFilterById(downloadId);
        Cursor c = getDownloadManager(context).query(query);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    return c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                }
            } finally {
                // finally closes the cursor even when the status is returned from inside the try.
                c.close();
            }
        }
        // 未找到下载记录
        return -1;
    }
}
