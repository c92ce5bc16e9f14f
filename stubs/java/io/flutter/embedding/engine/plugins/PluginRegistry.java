/*
 * Unlike Flutter's PluginRegistry, an interface that can also get and remove plug-ins, this class
 * only adds them and binds an activity.
 */
package io.flutter.embedding.engine.plugins;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Flutter engine's plug-in registry: a plug-in class is attached once, and a
 * second add of the same class is ignored, as in Flutter.
 */
public class PluginRegistry {
    private final Map<Class<?>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private final FlutterPlugin.FlutterPluginBinding binding;
    private ActivityPluginBinding activityBinding;

    public PluginRegistry(FlutterPlugin.FlutterPluginBinding binding) {
        this.binding = binding;
    }

    public void add(FlutterPlugin plugin) {
        if (has(plugin.getClass())) {
            Log.w("FlutterEngineCxnRegstry", "Attempted to register plugin (" + plugin + ") but it was already registered with this FlutterEngine.");
            return;
        }
        plugins.put(plugin.getClass(), plugin);
        plugin.onAttachedToEngine(binding);
        if (plugin instanceof ActivityAware && activityBinding != null) {
            ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
        }
    }

    public boolean has(Class<? extends FlutterPlugin> pluginClass) {
        return plugins.containsKey(pluginClass);
    }

    public void attachToActivity(Activity activity) {
        // Replaces any earlier binding without calling onDetachedFromActivity, which Flutter's
        // engine calls first.
        activityBinding = new ActivityPluginBinding(activity);
        for (FlutterPlugin plugin : plugins.values()) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }
    }

    public void onNewIntent(Intent intent) {
        if (activityBinding != null) {
            activityBinding.onNewIntent(intent);
        }
    }
}
