/*
 * Unlike Flutter's engine, constructing this one loads no native library; it only makes the
 * executor, platform channel, renderer and a plug-in registry bound to the application context.
 */
package io.flutter.embedding.engine;

import android.content.Context;
import android.graphics.SurfaceTexture;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.systemchannels.PlatformChannel;
import io.flutter.view.TextureRegistry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Flutter engine (a host program, not rebuilt here): its Dart executor, platform
 * channel, plug-in registry and texture registry. No Dart code runs; the host plays Dart through
 * getDartExecutor().
 */
public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformChannel platformChannel = new PlatformChannel(dartExecutor);
    private final Renderer renderer = new Renderer();
    private final PluginRegistry plugins;

    public FlutterEngine(Context context) {
        plugins = new PluginRegistry(new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), dartExecutor, renderer));
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PlatformChannel getPlatformChannel() {
        return platformChannel;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    /** Hands out surface textures with increasing ids; a released one is forgotten. */
    public static final class Renderer implements TextureRegistry {
        private final Map<Long, SurfaceTexture> textures = new ConcurrentHashMap<>();
        private long nextId = 1;

        @Override
        public synchronized SurfaceTextureEntry createSurfaceTexture() {
            final long id = nextId++;
            // Flutter's renderer detaches this texture from its GL context and registers it with
            // the native engine; here neither happens, and the id lives only in this map.
            final SurfaceTexture texture = new SurfaceTexture(0);
            textures.put(id, texture);
            return new SurfaceTextureEntry() {
                @Override
                public SurfaceTexture surfaceTexture() {
                    return texture;
                }

                @Override
                public long id() {
                    return id;
                }

                @Override
                public void release() {
                    if (textures.remove(id) != null) {
                        texture.release();
                    }
                }
            };
        }

        public boolean hasTexture(long id) {
            return textures.containsKey(id);
        }
    }
}
