package io.flutter;

/** Stand-in for the Flutter engine's logger (the engine is a host program, not rebuilt here): writes to logcat. */
public final class Log {
    private Log() {
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        android.util.Log.e(tag, message, throwable);
    }
}
