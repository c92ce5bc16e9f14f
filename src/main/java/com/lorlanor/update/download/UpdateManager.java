/*
 * Singleton that decides, from the download id saved by the previous attempt, whether to enqueue a
 * new APK download, wait for one in progress, or launch installation of a finished one.
 * downloadOrInstall checks the download service first, then looks up the saved id's status through
 * DownloadManagerHelper and answers with a result code. getDownloadProgress reads the same saved
 * id to report a percentage. Repeated calls move an update forward: one call enqueues, and a later
 * call sees the download finished and installs it.
 */
package com.lorlanor.update.download;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lorlanor.update.download.util.DownloadUtils;
import com.lorlanor.update.download.util.UpdateLogger;
import com.lorbevex.vp_log.VPLogApi;

public class UpdateManager {

    private static volatile UpdateManager instance = null;

    private UpdateManager() {
    }

    public static UpdateManager getInstance() {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Enqueuing saves the new id, so the next downloadOrInstall finds this download instead of
     * starting another.
     */
    private void startDownload(UpdateConfig config) {
        long downloadId = DownloadManagerHelper.getInstance().enqueueDownload(config);
        VPLogApi.fileTag("OTA", "startDownload:Updater：start download file.................. downloadId=" + downloadId);
        UpdateLogger.getInstance().log("Updater：start download file.................. downloadId=" + downloadId);
    }

    /**
     * Switches the shared UpdateLogger for every caller and returns this so calls can be chained.
     */
    public UpdateManager setDebug(boolean isDebug) {
        UpdateLogger.getInstance().setDebug(isDebug);
        return this;
    }

    /**
     * 下载并安装
     *
     * @param config 默认配置
     * @return 结果码
     */
    public int downloadOrInstall(UpdateConfig config) {
        if (!DownloadUtils.isDownloadServiceEnabled(config.getContext())) {
            // 下载服务不可用,请您启用
            UpdateLogger.getInstance().log("Updater：****************下载服务不可用,请您启用****************");
            VPLogApi.fileTag("OTA", "download:****************下载服务不可用,请您启用****************");
            DownloadUtils.openDownloadSettings(config.getContext());
            // Returns -1 after sending the user to the download settings; nothing is enqueued.
            return -1;
        }
        long downloadId = DownloadUtils.getSavedDownloadId(config.getContext());
        UpdateLogger.getInstance().log("Updater：local download file id downloadId=" + downloadId);
        // A saved id of -1 is taken as no earlier download, which enqueues one and returns 200.
        if (downloadId != -1) {
            DownloadManagerHelper managerHelper = DownloadManagerHelper.getInstance();
            int status = managerHelper.getDownloadStatus(config.getContext(), downloadId);
            UpdateLogger.getInstance().log("Updater：get download status=" + status);
            VPLogApi.fileTag("OTA", "Updater：get download status=" + status);
            switch (status) {
                // The saved id no longer has a row, so a fresh download is enqueued, yet the
                // method still returns 0.
                case -1:
                    VPLogApi.fileTag("OTA", "download:Updater：download status is [STATUS_UN_FIND]");
                    UpdateLogger.getInstance().log("Updater：download status is [STATUS_UN_FIND]");
                    startDownload(config);
                    break;
                // Paused, pending and running downloads are left alone so no duplicate is
                // enqueued; the call returns 0.
                case DownloadManager.STATUS_PAUSED:
                    VPLogApi.fileTag("OTA", "download:Updater：download status is [STATUS_PAUSED]");
                    UpdateLogger.getInstance().log("Updater：download status is [STATUS_PAUSED]");
                    break;
                case DownloadManager.STATUS_PENDING:
                    VPLogApi.fileTag("OTA", "download:Updater：download status is [STATUS_PENDING]");
                    UpdateLogger.getInstance().log("Updater：download status is [STATUS_PENDING]");
                    break;
                case DownloadManager.STATUS_RUNNING:
                    VPLogApi.fileTag("OTA", "download:Updater：download status is [STATUS_RUNNING]");
                    UpdateLogger.getInstance().log("Updater：download status is [STATUS_RUNNING]");
                    break;
                // A failed download is re-enqueued without removing the failed entry first.
                case DownloadManager.STATUS_FAILED:
                    VPLogApi.fileTag("OTA", "download:Updater：download status is [STATUS_FAILED]");
                    UpdateLogger.getInstance().log("Updater：download status is [STATUS_FAILED]");
                    startDownload(config);
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    Uri uri = managerHelper.getDownloadedUri(config.getContext(), downloadId);
                    UpdateLogger.getInstance().log("Updater：download status is [STATUS_SUCCESSFUL] & uri=" + uri + ", 文件地址=" + (uri == null ? null : uri.getPath()));
                    // With no URI nothing is installed or restarted, and the call falls through to
                    // 0.
                    if (uri != null) {
                        if (DownloadUtils.isValidApk(config.getContext(), uri)) {
                            UpdateLogger.getInstance().log("Updater：start install UI with local apk");
                            DownloadUtils.installApk(config.getContext(), uri);
                            VPLogApi.fileTag("OTA", "download:Updater：start install UI with local apk");
                            return 100;
                        } else {
                            VPLogApi.fileTag("OTA", "download:downloadId=" + downloadId);
                            UpdateLogger.getInstance().log("Updater：****************remove download file id**************** downloadId=" + downloadId);
                            // Removing the rejected entry before re-enqueuing keeps its old record
                            // from being found again.
                            managerHelper.getDownloadManager(config.getContext()).remove(downloadId);
                            startDownload(config);
                        }
                    }
                    break;
                default:
                    VPLogApi.fileTag("OTA", "download:Updater：download status is [OTHER]");
                    UpdateLogger.getInstance().log("Updater：download status is [OTHER]");
                    break;
            }
        } else {
            startDownload(config);
            return 200;
        }
        // 0 covers every path that neither launched installation nor enqueued the first download.
        return 0;
    }

    /**
     * Reads bytes so far and total size for the saved id and returns whole percent, rounded down.
     * Returns 0 when no row matches or the total is 0, which also avoids dividing by zero.
     */
    public int getDownloadProgress(Context context) {
        long downloadId = DownloadUtils.getSavedDownloadId(context);
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = manager.query(query);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                @SuppressLint("Range") int bytesDownloaded = cursor.getInt(cursor
                        .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                @SuppressLint("Range") int bytesTotal = cursor.getInt(cursor
                        .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                if (bytesTotal != 0) {
                    // Multiplying by 100L widens the math to long so large sizes cannot overflow.
                    // For example, 30,000,000 of 60,000,000 bytes gives 3,000,000,000 / 60,000,000
                    // = 50.
                    int status = (int) ((bytesDownloaded * 100l) / bytesTotal);
                    cursor.close();
                    return status;
                }
            }
            cursor.close();
        }

        return 0;
    }
}
