/*
 * Covers the sticker panel. It has a category list (recycler_view) and a sticker grid
 * (recycler_view2), both filled from a local bucket. A sticker's first tap downloads it into the
 * app's files, and the next tap adds it on top as an IMG_ sticker. An empty category empties the
 * grid. The second test checks that a listing arriving late, for a category the user has already
 * left, does not replace the grid of the category picked since.
 */
package app.sticker.ui

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import judi.com.kottlinbase.R
import judi.com.kottlinbase.ui.editor.EditorActivity
import judi.com.kottlinbase.ui.erase.EraseResourceLoader
import judi.com.kottlinbase.ui.editor.EditorTestKit.bucket
import judi.com.kottlinbase.ui.editor.EditorTestKit.cacheCategories
import judi.com.kottlinbase.ui.editor.EditorTestKit.clickItem
import judi.com.kottlinbase.ui.editor.EditorTestKit.project
import judi.com.kottlinbase.ui.editor.EditorTestKit.settle
import judi.com.kottlinbase.ui.editor.EditorTestKit.startWithSubject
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
class ImageStickerFragmentTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @After
    fun clearRoot() {
        // A system property outlives the test, so it is cleared to keep later tests independent.
        System.clearProperty("storage.root")
    }

    /** Caches the bucket's categories, opens the sticker panel and waits for 2 categories and the first one's 1 sticker. */
    private fun openStickers(): Triple<EditorActivity, RecyclerView, RecyclerView> {
        cacheCategories { loader, cb -> loader.fetchStickerCats(cb) }
        val activity = startWithSubject(project(tmp.root))
        activity.findViewById<View>(R.id.itemSticker).performClick()
        settle()
        val cats = activity.findViewById<RecyclerView>(R.id.recycler_view)
        val grid = activity.findViewById<RecyclerView>(R.id.recycler_view2)
        // Both counts are checked in one condition, so the wait cannot pass while either list is
        // still loading.
        assertTrue(waitFor { cats.adapter?.itemCount == 2 && grid.adapter?.itemCount == 1 })
        settle()
        return Triple(activity, cats, grid)
    }

    @Test
    fun stickerDownloadsThenATapPutsItOnTop_emptyCategoryListsNothing() {
        val root = bucket(tmp.newFolder("bucket"), mapOf("sticker/cute/star.png" to Color.YELLOW, "sticker/cute/thumb/star.png" to Color.YELLOW))
        // An empty folder under the bucket's sticker path forms the second category, one with no
        // files.
        File(root, "storage-bucket.example/erase/sticker/empty").mkdirs()
        val (activity, cats, grid) = openStickers()

        // First tap downloads (the item turns local), the next one adds the sticker on top.
        clickItem(grid, 0)
        assertTrue(waitFor { File(activity.filesDir, "files/sticker/star.png").length() > 0 })
        settle()
        // After the download, the item's imageView3 is hidden, which is how the item shows it is
        // local.
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.imageView3).visibility)
        clickItem(grid, 0)
        // The last sticker is the top one, so a name starting with IMG_ there means the tap added
        // the image on top.
        assertTrue(waitFor { activity.getStickers().last().name.startsWith("IMG_") })

        // The empty category clears the grid.
        clickItem(cats, 1)
        assertTrue(waitFor { grid.adapter?.itemCount == 0 })
    }

    @Test
    fun aFetchThatEndsAfterAnotherCategoryWasPickedLeavesThatCategoryShown() {
        bucket(tmp.newFolder("bucket"), mapOf("sticker/cute/star.png" to Color.YELLOW,
            "sticker/more/a.png" to Color.RED, "sticker/more/b.png" to Color.BLUE))
        val (activity, cats, grid) = openStickers()

        // "more" is fetched for the first time; "cute" is picked again before that fetch answers.
        cats.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        cats.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val listing = EraseResourceLoader(activity).getStickerJsonFile("more")
        // The listing file for "more" appears once that fetch has finished.
        assertTrue(waitFor { listing.exists() })
        // The result is ignored; this wait only gives a stale "more" grid of two items the chance
        // to show up before the check below.
        waitFor(1000) { grid.adapter?.itemCount == 2 }
        // The grid still shows the single star from "cute".
        assertEquals(1, grid.adapter!!.itemCount)
    }
}
