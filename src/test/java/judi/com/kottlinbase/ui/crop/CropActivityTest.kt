/*
 * Runs CropActivity under Robolectric with native graphics, so bitmaps really encode and decode.
 * The cropper package is instrumented so ShadowCropperBitmapUtils can answer its texture-size
 * query. Each test passes a source in the arg_uri extra, either a file path or a FileProvider
 * content uri, and an output folder in arg_out_dir. The crop is expected back as out/bg_crop.png,
 * named in the arg_crop_path result extra.
 */
package judi.com.kottlinbase.ui.crop

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Pair
import android.view.View
import androidx.core.content.FileProvider
import com.canhub.cropper.CropImageView
import java.io.File
import judi.com.kottlinbase.R
import judi.com.kottlinbase.TestFileProvider
import judi.com.kottlinbase.ui.editor.EditorTestKit.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = ["com.canhub.cropper"], shadows = [ShadowCropperBitmapUtils::class])
class CropActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * A 60 by 40 red PNG in the app's files folder, written to the same path on every call.
     */
    private fun image(): File = File(app.filesDir, "pic.png").apply {
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            .compress(Bitmap.CompressFormat.PNG, 100, outputStream())
    }

    private fun crop(uri: String): CropActivity {
        val out = File(app.filesDir, "out").apply { mkdirs() }
        val intent = Intent(app, CropActivity::class.java).putExtra("arg_uri", uri).putExtra("arg_out_dir", out.path)
        // setup takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(CropActivity::class.java, intent).setup().get()
    }

    @Test
    fun filePathLoads_ratioButtonsLock_cropWritesBgCrop() {
        val activity = crop(image().path)
        val view = activity.findViewById<CropImageView>(R.id.crop_image_view)
        // A non-null crop is taken as proof that the view has loaded the image; waitFor's result
        // is asserted, so an image that never arrives fails the test.
        assertTrue(waitFor { view.getCroppedImage() != null })
        // Each ratio button id is paired with the width and height it should lock the crop frame
        // to.
        val ratios = mapOf(R.id.ratio_1_1 to (1 to 1), R.id.ratio_16_9 to (16 to 9), R.id.ratio_9_16 to (9 to 16),
            R.id.ratio_1_2 to (1 to 2), R.id.ratio_3_4 to (3 to 4), R.id.ratio_4_3 to (4 to 3), R.id.ratio_3_5 to (3 to 5),
            R.id.ratio_5_3 to (5 to 3), R.id.ratio_4_5 to (4 to 5), R.id.ratio_6_4 to (6 to 4), R.id.ratio_4_6 to (4 to 6))
        for ((id, ratio) in ratios) {
            activity.findViewById<View>(id).performClick()
            assertTrue(activity.findViewById<View>(id).isSelected && view.isFixAspectRatio)
            // The expected value is built as android.util.Pair because aspectRatio is compared by
            // equals, and a Kotlin Pair would never equal it.
            assertEquals(Pair(ratio.first, ratio.second), view.aspectRatio)
        }
        activity.findViewById<View>(R.id.ratio_free).performClick()
        assertTrue(!view.isFixAspectRatio)

        activity.findViewById<View>(R.id.crop_done).performClick()
        assertTrue(waitFor { activity.isFinishing })
        val result = shadowOf(activity).resultIntent
        assertEquals(File(app.filesDir, "out/bg_crop.png").path, result.getStringExtra("arg_crop_path"))
        assertTrue(File(app.filesDir, "out/bg_crop.png").length() > 0)
    }

    @Test
    fun contentUriLoads() {
        // FileProvider caches its roots per authority, but this test's files folder is new, so the
        // cache is cleared before the uri is made.
        TestFileProvider.reset()
        // The authority is the app's package name.
        val uri = FileProvider.getUriForFile(app, app.packageName, image())
        val view = crop(uri.toString()).findViewById<CropImageView>(R.id.crop_image_view)
        assertTrue(waitFor { view.getCroppedImage() != null })
    }

    @Test
    fun missingExtrasToastAndFinish() {
        val activity = Robolectric.buildActivity(CropActivity::class.java, Intent(app, CropActivity::class.java)).setup().get()
        assertTrue(activity.isFinishing)
        assertEquals(app.getString(R.string.err), ShadowToast.getTextOfLatestToast())
    }
}
