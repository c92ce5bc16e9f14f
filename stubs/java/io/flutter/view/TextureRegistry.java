/*
 * Flutter's registry also has registerSurfaceTexture.
 */
package io.flutter.view;

import android.graphics.SurfaceTexture;

/** Stand-in for the Flutter engine's texture registry: textures that plug-ins render into. */
public interface TextureRegistry {
    SurfaceTextureEntry createSurfaceTexture();

    interface SurfaceTextureEntry {
        SurfaceTexture surfaceTexture();

        long id();

        void release();
    }
}
