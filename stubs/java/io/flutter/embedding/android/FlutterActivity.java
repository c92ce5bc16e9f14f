/*
 * Unlike Flutter's own activity, onCreate here sets no content view and starts no Dart entrypoint;
 * it only builds a fresh engine, installs the clipboard handler, runs configureFlutterEngine and
 * attaches the plug-ins.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.flutter.Log;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.systemchannels.PlatformChannel;

/**
 * Stand-in for the Flutter engine's activity: onCreate makes the engine, gives the platform channel
 * its default handler (the system clipboard), lets the activity configure the engine, then
 * attaches the activity-aware plug-ins; new intents go to their listeners.
 */
public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        flutterEngine.getPlatformChannel().setPlatformMessageHandler(new PlatformChannel.PlatformMessageHandler() {
            @Override
            public CharSequence getClipboardData(String format) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = clipboard.getPrimaryClip();
                return clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).coerceToText(FlutterActivity.this);
            }
        });
        configureFlutterEngine(flutterEngine);
        flutterEngine.getPlugins().attachToActivity(this);
    }

    /** Registers the generated plug-ins, as Flutter does by default. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getDeclaredMethod("registerWith", FlutterEngine.class)
                    .invoke(null, flutterEngine);
        } catch (Exception e) {
            Log.e("GeneratedPluginsRegister", "Tried to automatically register plugins", e);
        }
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        flutterEngine.getPlugins().onNewIntent(intent);
    }
}
