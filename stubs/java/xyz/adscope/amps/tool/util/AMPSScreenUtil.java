package xyz.adscope.amps.tool.util;

import android.content.Context;

/** Stand-in for the AMPS ad SDK's screen helper: the display size in pixels. */
public class AMPSScreenUtil {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
