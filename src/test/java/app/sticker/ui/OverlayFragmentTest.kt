/*
 * Checks the overlay panel against a local bucket. A tapped overlay downloads and is stacked as
 * OVERLAY above the background. While the panel is open, a drag moves it; once the panel closes,
 * the overlay is locked in place. A second test deletes the image from the bucket, so the first
 * download fails. It then shows that the item goes back to idle and that a later tap succeeds.
 * Canvas pixels read after rendering serve as the evidence throughout.
 */
package app.sticker.ui

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.xiaopo.flying.sticker.StickerView
import java.io.File
import judi.com.kottlinbase.R
import judi.com.kottlinbase.model.GraColor
import judi.com.kottlinbase.ui.editor.EditorTestKit.bucket
import judi.com.kottlinbase.ui.editor.EditorTestKit.cacheCategories
import judi.com.kottlinbase.ui.editor.EditorTestKit.clickItem
import judi.com.kottlinbase.ui.editor.EditorTestKit.drag
import judi.com.kottlinbase.ui.editor.EditorTestKit.settle
import judi.com.kottlinbase.ui.editor.EditorTestKit.start
import judi.com.kottlinbase.ui.editor.EditorTestKit.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OverlayFragmentTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @After
    fun clearRoot() {
        // A system property outlives the test, so it is cleared to keep later tests independent.
        System.clearProperty("storage.root")
    }

    @Test
    fun overlayDownloadsLandsAboveTheBackgroundMovesWhileOpenAndLocksOnClose() {
        bucket(tmp.newFolder("bucket"), mapOf("overlay/frames/green.png" to Color.GREEN, "overlay/frames/thumb/green.png" to Color.GREEN))
        cacheCategories { loader, cb -> loader.fetchOverlayCats(cb) }
        // An empty project folder, so the canvas starts with no subject.
        val activity = start(File(tmp.root, "empty").apply { mkdirs() })
        // A black background makes any spot the overlay uncovers read as Color.BLACK.
        activity.changeBackgroundColor(GraColor.black())
        activity.findViewById<View>(R.id.itemOverlay).performClick()
        settle()
        val grid = activity.findViewById<RecyclerView>(R.id.recycler_view2)
        assertTrue(waitFor { grid.adapter?.itemCount == 1 })
        settle()
        clickItem(grid, 0)
        // Bottom to top: the background, then the overlay added above it.
        assertTrue(waitFor { activity.getStickers().map { it.name } == listOf("background", "OVERLAY") })

        // Unlocked while the panel is open: a drag moves the overlay off the left edge.
        val canvas = activity.findViewById<StickerView>(R.id.sticker_view)
        // The width s is used for both coordinates, and every drag keeps y at s / 2.
        val s = canvas.width.toFloat()
        // Before the drag, column 2 at mid-height is covered by the green overlay.
        assertEquals(Color.GREEN, canvas.renderBitmap().getPixel(2, canvas.height / 2))
        // The drag goes 0.4 s to the right, so the overlay's left edge moves past x = 2 and
        // uncovers the black background there.
        drag(canvas, s / 2, s / 2, s * 0.9f, s / 2)
        assertEquals(Color.BLACK, canvas.renderBitmap().getPixel(2, canvas.height / 2))

        // Closing locks it: drags no longer move it.
        activity.findViewById<View>(R.id.panel_close).performClick()
        settle()
        // A snapshot taken before the drag, to compare pixel for pixel afterwards.
        val before = canvas.renderBitmap()
        // The reverse drag would bring the overlay back if it could still move.
        drag(canvas, s * 0.9f, s / 2, s / 2, s / 2)
        assertTrue(before.sameAs(canvas.renderBitmap()))
    }

    @Test
    fun failedDownloadReturnsTheOverlayToIdleSoATapRetries() {
        val root = bucket(tmp.newFolder("bucket"), mapOf("overlay/frames/gone.png" to Color.GREEN))
        cacheCategories { loader, cb -> loader.fetchOverlayCats(cb) }
        val activity = start(File(tmp.root, "empty").apply { mkdirs() })
        activity.findViewById<View>(R.id.itemOverlay).performClick()
        settle()
        val grid = activity.findViewById<RecyclerView>(R.id.recycler_view2)
        assertTrue(waitFor { grid.adapter?.itemCount == 1 })
        settle()
        val file = File(root, "storage-bucket.example/erase/overlay/frames/gone.png")
        // The bytes are kept so the file can be put back later for the retry.
        val bytes = file.readBytes()
        // Without the file in the bucket, the download started by the next tap fails.
        file.delete()
        clickItem(grid, 0)
        // Downloading shows the progress view; the failure hides it again (idle).
        assertTrue(waitFor { settle(); grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.progress).visibility == View.INVISIBLE })
        // The failed download adds nothing to the canvas.
        assertTrue(activity.getStickers().isEmpty())
        // Taps on a downloading item are ignored, so this retry only runs if the failure set it back to idle.
        file.writeBytes(bytes)
        clickItem(grid, 0)
        // Only OVERLAY is listed, since this test set no background.
        assertTrue(waitFor { activity.getStickers().map { it.name } == listOf("OVERLAY") })
    }
}
