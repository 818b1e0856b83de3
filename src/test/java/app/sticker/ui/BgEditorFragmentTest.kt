/*
 * Drives the background panel end to end against a local bucket: a palette colour, a downloaded
 * image, a crop round trip through CropActivity, and the pick entry. A pixel near the canvas
 * corner is the probe; it starts fully transparent and then reflects each background choice.
 * CropActivity is built for real, with the cropper package instrumented and its bitmap utilities
 * shadowed. Its result intent is then handed back to the editor by hand.
 */
package app.sticker.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.xiaopo.flying.sticker.StickerView
import java.io.File
import judi.com.kottlinbase.R
import judi.com.kottlinbase.ui.crop.CropActivity
import judi.com.kottlinbase.ui.crop.ShadowCropperBitmapUtils
import judi.com.kottlinbase.ui.editor.EditorTestKit.bucket
import judi.com.kottlinbase.ui.editor.EditorTestKit.cacheCategories
import judi.com.kottlinbase.ui.editor.EditorTestKit.clickItem
import judi.com.kottlinbase.ui.editor.EditorTestKit.project
import judi.com.kottlinbase.ui.editor.EditorTestKit.settle
import judi.com.kottlinbase.ui.editor.EditorTestKit.startWithSubject
import judi.com.kottlinbase.ui.editor.EditorTestKit.waitFor
import judi.com.kottlinbase.ui.view.ColorListView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = ["com.canhub.cropper"], shadows = [ShadowCropperBitmapUtils::class])
class BgEditorFragmentTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @After
    fun clearRoot() {
        System.clearProperty("storage.root")
    }

    @Test
    fun paletteColourDownloadedImageCropAndPickerSetTheBackground() {
        // Both the full image and its thumb are solid blue, so any pixel of the applied image
        // reads as Color.BLUE.
        bucket(tmp.newFolder("bucket"), mapOf("background/plain/blue.png" to Color.BLUE, "background/plain/thumb/blue.png" to Color.BLUE))
        cacheCategories { loader, cb -> loader.fetchBgCats(cb) }
        val activity = startWithSubject(project(tmp.root))
        val canvas = activity.findViewById<StickerView>(R.id.sticker_view)
        // Renders the whole canvas and samples one pixel in from the top-left corner.
        fun corner() = canvas.renderBitmap().getPixel(1, 1)
        assertEquals(0, Color.alpha(corner()))
        activity.findViewById<View>(R.id.itemBackground).performClick()
        settle()

        // The palette comes from the subject (after the transparent entry); a colour fills the canvas behind it.
        val colors = activity.findViewById<ColorListView>(R.id.color_list_view)
        // More than one item is needed: index 0 is the transparent entry, so index 1 is the first
        // real colour.
        assertTrue(waitFor { (colors.adapter?.itemCount ?: 0) > 1 })
        clickItem(colors, 1)
        // An alpha of 255 proves a solid fill; the exact colour depends on the subject's palette.
        assertEquals(255, Color.alpha(corner()))

        // The category loads its items: the pick entry first, then the image, which downloads on tap and applies.
        val grid = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Two items: the pick entry at 0 and the single blue image at 1.
        assertTrue(waitFor { grid.adapter?.itemCount == 2 })
        settle()
        clickItem(grid, 1)
        // The first tap only starts the download; the corner turns blue when it finishes, hence
        // the wait.
        assertTrue(waitFor { corner() == Color.BLUE })

        // A second tap crops it: CropActivity gets the file and the canvas size, its result sets ratio and background.
        clickItem(grid, 1)
        // The recorded start is taken here, right after the second tap on the now-local image.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(CropActivity::class.java.name, request.component!!.className)
        assertTrue(request.getStringExtra("arg_uri")!!.endsWith("blue.png"))
        // Only the x extra is compared with the canvas width.
        assertEquals(canvas.width, request.getIntExtra("arg_ratio_x", 0))
        val crop = Robolectric.buildActivity(CropActivity::class.java, request).setup().get()
        val cropView = crop.findViewById<com.canhub.cropper.CropImageView>(R.id.crop_image_view)
        // Waits until the view can produce a cropped image before a ratio is chosen.
        assertTrue(waitFor { cropView.getCroppedImage() != null })
        crop.findViewById<View>(R.id.ratio_1_2).performClick()
        crop.findViewById<View>(R.id.crop_done).performClick()
        assertTrue(waitFor { crop.isFinishing })
        val result = shadowOf(crop).resultIntent
        assertTrue(File(result.getStringExtra("arg_crop_path")!!).length() > 0)
        val (w, h) = result.getIntExtra("arg_ratio_x", 0) to result.getIntExtra("arg_ratio_y", 0)
        // ratio_1_2 should give width over height near 0.5; e.g. 300 by 600 divides to exactly
        // 0.5, and the tolerance allows for rounding.
        assertEquals(0.5f, w.toFloat() / h, 0.1f)
        // The two activities were started separately, so the crop result is delivered to the
        // editor by hand.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result)
        settle()
        // The canvas takes on the crop's ratio, within 0.05.
        assertEquals(w.toFloat() / h, canvas.width.toFloat() / canvas.height, 0.05f)

        // The pick entry opens the system picker.
        clickItem(grid, 0)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)
    }
}
