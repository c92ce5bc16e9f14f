/*
 * Flutter's interface also declares result, permission and other listener types.
 */
package io.flutter.plugin.common;

import android.content.Intent;

/** Stand-in for the Flutter engine's plug-in registry interfaces: only the new-intent listener. */
public interface PluginRegistry {
    interface NewIntentListener {
        boolean onNewIntent(Intent intent);
    }
}
