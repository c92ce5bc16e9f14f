package io.flutter.embedding.engine.systemchannels;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Flutter engine's "flutter/platform" channel, reduced to Clipboard.getData: it
 * asks the platform message handler, read from its field at each call, for the clipboard text.
 */
public class PlatformChannel {
    public interface PlatformMessageHandler {
        CharSequence getClipboardData(String format);
    }

    private PlatformMessageHandler platformMessageHandler;

    public PlatformChannel(DartExecutor dartExecutor) {
        new MethodChannel(dartExecutor, "flutter/platform").setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                if (!call.method.equals("Clipboard.getData") || platformMessageHandler == null) {
                    result.notImplemented();
                    return;
                }
                // Flutter turns the format into its ClipboardContentFormat enum and replies with
                // an error for an unknown one; here any string, or null, goes to the handler.
                String format = call.arguments instanceof String ? (String) call.arguments : call.<String>argument("format");
                CharSequence text = platformMessageHandler.getClipboardData(format);
                Map<String, Object> data = null;
                if (text != null) {
                    data = new HashMap<>();
                    data.put("text", text.toString());
                }
                result.success(data);
            }
        });
    }

    public void setPlatformMessageHandler(PlatformMessageHandler platformMessageHandler) {
        this.platformMessageHandler = platformMessageHandler;
    }
}
