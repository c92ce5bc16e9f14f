package io.flutter.embedding.engine.plugins.activity;

/** Stand-in for the Flutter engine's interface of plug-ins that want the host activity. */
public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
