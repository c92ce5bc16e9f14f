/*
 * A lazily created singleton that writes to logcat only after setDebug(true).
 */
package com.lorlanor.update.download.util;

import android.util.Log;

/**
 * 更新日志, 仅在调试时输出到 logcat
 */
public class UpdateLogger {

    private static final String TAG = "Updater";
    /**
     * volatile makes the double-checked locking in getInstance safe, so only one instance is ever
     * created.
     */
    private static volatile UpdateLogger instance = null;
    /**
     * This defaults to false, so log() is silent until setDebug is called.
     */
    private boolean debug;

    private UpdateLogger() {
    }

    public static UpdateLogger getInstance() {
        if (instance == null) {
            synchronized (UpdateLogger.class) {
                if (instance == null) {
                    instance = new UpdateLogger();
                }
            }
        }
        return instance;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}
