/*
 * Checks the texture screen with native graphics. The test writes a 400x300 red JPEG to the fixed
 * path the screen reads. It then expects the crop view to keep the image's aspect ratio, and
 * button_one to put a smaller, opaque, red-centred cutout into imageView.
 */
package judi.com.kottlinbase.ui.test

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import judi.com.kottlinbase.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TestActivityTest {
    @Test
    fun showsTheTextureAndCutsItWithTheDefaultMask() {
        // The screen reads this fixed path; the test makes it on the host and removes it again.
        val texture = File("/sdcard/DCIM/texture.jpg")
        // Finds the highest ancestor that is missing before mkdirs runs, so finally deletes
        // exactly the folders the test made; it is null when all of them already existed.
        val made = generateSequence(texture.parentFile) { it.parentFile }.lastOrNull { !it.exists() }
        texture.parentFile!!.mkdirs()
        val source = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
        source.eraseColor(Color.RED)
        texture.outputStream().use { source.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        try {
            val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            val crop = activity.binding.shapeCropView
            // 400/300 is about 1.333, and the 0.02 tolerance absorbs rounding in the laid-out
            // width and height.
            assertEquals(400f / 300f, crop.width.toFloat() / crop.height, 0.02f)

            activity.findViewById<View>(R.id.button_one).performClick()

            val cut = (activity.binding.imageView.drawable as BitmapDrawable).bitmap
            assertTrue(cut.width < 400 && cut.height < 300)
            val centre = cut.getPixel(cut.width / 2, cut.height / 2)
            assertEquals(255, Color.alpha(centre))
            // JPEG compression shifts pure red slightly, hence the ranges rather than exact
            // channel values.
            assertTrue(Color.red(centre) > 200 && Color.green(centre) < 60)
        } finally {
            texture.delete()
            made?.deleteRecursively()
        }
    }
}
