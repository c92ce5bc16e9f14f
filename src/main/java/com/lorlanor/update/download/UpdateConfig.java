/*
 * Settings for one update download, created through Builder and read by DownloadManagerHelper when
 * it builds the DownloadManager request. Defaults are roaming off, media scanning off, shown in
 * the downloads UI, and networkTypes -1. Builder has no setter for roaming or downloads-UI
 * visibility, so those two always keep their defaults.
 */
package com.lorlanor.update.download;

import android.content.Context;

public class UpdateConfig {

    private String title;
    private String description;
    private String url;
    /**
     * 是否运行被添加进Media Scanner扫描
     */
    private boolean scanningAllowed;
    /**
     * 在漫游网络是是否可以下载
     */
    private boolean allowedOverRoaming;
    /**
     * 是否可以在"正在下载"界面可见
     */
    private boolean visibleInDownloadsUi = true;
    /**
     * 运行的网络类型
     */
    private int networkTypes = -1;


    /**
     * Holds the application context that Builder passes in, used to resolve the download
     * destination and system services.
     */
    private Context appContext;

    public String getDescription() {
        return description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAllowedOverRoaming() {
        return allowedOverRoaming;
    }

    public boolean isScanningAllowed() {
        return scanningAllowed;
    }

    public boolean isVisibleInDownloadsUi() {
        return visibleInDownloadsUi;
    }

    public Context getContext() {
        return appContext;
    }

    private UpdateConfig(Context context) {
        appContext = context;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getNetworkTypes() {
        return networkTypes;
    }

    /**
     * build() returns the same instance the builder keeps editing, so setters called after build
     * still change it. build() does no checks, so a url never set stays null.
     */
    public static class Builder {
        UpdateConfig config;

        public Builder(Context context) {
            config = new UpdateConfig(context.getApplicationContext());
        }

        public Builder setDescription(String description) {
            config.setDescription(description);
            return this;
        }

        public Builder setUrl(String url) {
            config.setUrl(url);
            return this;
        }

        public Builder setTitle(String title) {
            config.setTitle(title);
            return this;
        }

        public Builder setScanningAllowed(boolean scanningAllowed) {
            config.scanningAllowed = scanningAllowed;
            return this;
        }

        /**
         * Stored as-is and passed to DownloadManager.Request.setAllowedNetworkTypes, so it takes
         * flags such as NETWORK_MOBILE | NETWORK_WIFI.
         */
        public Builder setNetworkTypes(int networkTypes) {
            config.networkTypes = networkTypes;
            return this;
        }

        public UpdateConfig build() {
            return config;
        }
    }

}
