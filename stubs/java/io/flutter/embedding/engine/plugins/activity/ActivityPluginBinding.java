/*
 * Keeps only new-intent listeners, whereas Flutter's ActivityPluginBinding is an interface that
 * also takes result, permission and lifecycle hooks.
 */
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.content.Intent;

import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Flutter engine's activity binding: the activity and its new-intent listeners. */
public class ActivityPluginBinding {
    private final Activity activity;
    private final List<PluginRegistry.NewIntentListener> newIntentListeners = new ArrayList<>();

    public ActivityPluginBinding(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void addOnNewIntentListener(PluginRegistry.NewIntentListener listener) {
        newIntentListeners.add(listener);
    }

    /** Hands the intent to each listener until one consumes it. */
    public boolean onNewIntent(Intent intent) {
        for (PluginRegistry.NewIntentListener listener : new ArrayList<>(newIntentListeners)) {
            if (listener.onNewIntent(intent)) {
                return true;
            }
        }
        return false;
    }
}
