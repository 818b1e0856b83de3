package judi.com.kottlinbase.ui.crop

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Robolectric has no EGL, and the cropper asks EGL for the largest texture size before it decodes
 * an image; this answers with the cropper's own fallback, 2048 px.
 */
@Implements(className = "com.canhub.cropper.BitmapUtils", isInAndroidSdk = false)
class ShadowCropperBitmapUtils {
    @Implementation
    fun getMaxTextureSize(): Int = 2048
}
