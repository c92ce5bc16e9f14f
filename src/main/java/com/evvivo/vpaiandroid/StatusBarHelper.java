/*
 * Lets an activity's content draw beneath the status bar. On Lollipop and later it adds the
 * layout-stable and layout-fullscreen system UI flags and makes the status bar transparent. On
 * KitKat it uses the translucent-status window flag. On older versions it changes nothing.
 */
package com.evvivo.vpaiandroid;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarHelper {

    static void makeStatusBarTransparent(Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Existing system UI flags are kept by OR-ing in the two layout flags instead of
            // replacing them.
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View
                    .SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Window attributes are written back only when the translucent flag is not yet set, so
            // a repeat call does not reapply them.
            if ((winParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0) {
                winParams.flags = winParams.flags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                window.setAttributes(winParams);
            }
        }
    }
}
