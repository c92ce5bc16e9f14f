/*
 * Filters log messages in Java against a level threshold, sends them to logcat, and sends
 * file-level messages to a registered listener. The level and listener are also mirrored into a
 * native library. Public wrappers supply either a default tag or a given tag and call printf,
 * which builds each line from the timestamp, the level, and the caller's file, line and method.
 * The file path, fileReset and fileFlash requests go straight to native code.
 */
package com.lorbevex.vp_log;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VPLogApi {
    /**
     * Levels ascend with FILE above ERROR, so any threshold that passes errors also passes file
     * messages.
     */
    public static final int VP_LOG_INFO = 0;
    public static final int VP_LOG_DEBUG = 1;
    public static final int VP_LOG_WARN = 2;
    public static final int VP_LOG_ERROR = 3;
    public static final int VP_LOG_FILE = 4;
    public static final int VP_LOG_MAX = 5;

    /**
     * This is the threshold printf reads; starting at INFO lets every level through until
     * setLogLevel changes it.
     */
    private static int _level = VP_LOG_INFO;
    private static VPLogListener _listener = null;
    private static P2PLogListener _p2plistener = null;

    static {
        System.loadLibrary("vp_log");
    }

    private native static void setLevel(int level);

    private native static void setListener(VPLogListener listener);

    private native static void setp2pListener(P2PLogListener listener);

    private native static void setP2pLogFile(String file, String json);

    private native static void fileReset();

    private native static void fileFlash();

    /**
     * info log
     * @param msg
     */
    static public void info(String msg) {
        printf(VP_LOG_INFO, "JAVA", msg);
    }

    static public void infoTag(String tag, String msg) {
        printf(VP_LOG_INFO, tag, msg);
    }

    /**
     * debug log
     * @param msg
     */
    static public void debug(String msg){
        printf(VP_LOG_DEBUG, "JAVA", msg);
    }

    static public void debugTag(String tag, String msg){
        printf(VP_LOG_DEBUG, tag, msg);
    }

    /**
     * warn log
     * @param msg
     */
    static public void warn(String msg) {
        printf(VP_LOG_WARN, "JAVA", msg);
    }

    static public void warnTag(String tag, String msg) {
        printf(VP_LOG_WARN, tag, msg);
    }

    /**
     * error log
     * @param msg
     */
    static public void error(String msg) {
        printf(VP_LOG_ERROR, "JAVA", msg);
    }

    static public void errorTag(String tag, String msg) {
        printf(VP_LOG_ERROR, tag, msg);
    }

    /**
     * save to log file
     * @param msg
     */
    static public void file(String msg) {
        printf(VP_LOG_FILE, "JAVA", msg);
    }

    static public void fileTag(String tag, String msg) {
        printf(VP_LOG_FILE, tag, msg);
    }

    /**
     * set log level
     * @param level
     */
    static public void setLogLevel(int level) {
        // Updates both the Java copy read by printf and the native side, so the two filters agree.
        _level = level;
        setLevel(level);
    }

    /**
     * add log listener
     */
    static public void setLogListener(VPLogListener listener){
        // Held here so that printf can deliver file messages, and passed to native code too; null
        // stops delivery from printf.
        _listener = listener;
        setListener(listener);
    }

    static public void setP2pListener(P2PLogListener listener){
        _p2plistener = listener;
        setp2pListener(_p2plistener);
    }

    /**
     *  set log file to path
     */
    static public void setP2pLogtoFile(String file, String json){
        setP2pLogFile(file, json);
    }

    /**
     *  set reset file to p2p log
     */
    static public void filetoReset(){
        fileReset();
    }

    /**
     *  set flash file to p2p log
     */
    static public void filetoFlash(){
        fileFlash();
    }

    /**
     * interal log api
     * @param level
     * @param tag
     * @param msg
     */
    private static void printf(int level, String tag, String msg) {
        // below the level, only file logs with a listener go on
        if(level < _level){
            if(level != VP_LOG_FILE){
                return;
            }

            if(_listener == null){
                return;
            }
        }

        Date date = new Date();
        // S is milliseconds zero-padded to six digits, so 45 ms prints as 000045; hh gives 12-hour
        // time with no AM/PM marker.
        String timestamp = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.SSSSSS").format(date);
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // caller of the public log method
        StackTraceElement element = stackTrace[4];

        String msgs = timestamp + " " + "[" + levelStr(level) + "] " +
                "[" + element.getFileName()+ ":" +
                element.getLineNumber()+ "] " +
                element.getMethodName()+" :[" + tag + "] ";
        msgs += msg;

        // For example, with _level at ERROR (3), a FILE message (4) is printed and also sent to
        // the listener. With _level at MAX (5), it skips logcat and reaches only the listener, if
        // one is set.
        if(level >= _level) {
            Log.i("flutter", msgs);
        }

        if(level == VP_LOG_FILE){
            if(_listener != null) {
                _listener.fileLogListener(msgs);
            }
        }
    }

    /**
     * Labels are padded to five characters so the bracketed level column lines up; unknown levels
     * get an empty label.
     */
    private static String levelStr(int level){
        switch (level){
            case VP_LOG_INFO:
                return " INFO";
            case VP_LOG_DEBUG:
                return "DEBUG";
            case VP_LOG_WARN:
                return " WARN";
            case VP_LOG_ERROR:
                return "ERROR";
            case VP_LOG_FILE:
                return " FILE";
            default:return "";
        }
    }
}
