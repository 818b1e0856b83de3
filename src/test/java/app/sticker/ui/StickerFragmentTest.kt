/*
 * Checks the subject panel's list of stickers, which leaves out the background. The list runs
 * bottom to top: row 0 is the lowest sticker above the background. Each row's backward and forward
 * buttons move its sticker one step in the canvas stack, and the background is the floor below
 * which nothing goes. The last step detaches and re-attaches the fragment, rebuilding its view on
 * the same instance, and checks that no sticker is listed twice.
 */
package app.sticker.ui

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import judi.com.kottlinbase.R
import judi.com.kottlinbase.model.GraColor
import judi.com.kottlinbase.ui.editor.EditorTestKit.idle
import judi.com.kottlinbase.ui.editor.EditorTestKit.project
import judi.com.kottlinbase.ui.editor.EditorTestKit.startWithSubject
import judi.com.kottlinbase.ui.editor.EditorTestKit.waitFor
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
class StickerFragmentTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun listsStickersWithoutBackgroundAndMovesOneStep() {
        val activity = startWithSubject(project(tmp.root))
        // Setting a colour adds a "background" sticker, so with the subject and the image the
        // canvas holds three.
        activity.changeBackgroundColor(GraColor.white())
        val png = File(tmp.root, "img.png")
        Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
            .compress(Bitmap.CompressFormat.PNG, 100, png.outputStream())
        activity.addImageSticker(png.path)
        assertTrue(waitFor { activity.getStickers().size == 3 })
        val image = activity.getStickers().last()

        activity.findViewById<View>(R.id.itemSubject).performClick()
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Three stickers but two rows, because the background is not listed.
        assertEquals(2, list.adapter!!.itemCount)
        fun names() = activity.getStickers().map { it.name }

        // Down on the top sticker swaps it under the subject; down again stops at the background.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.iv_backward).performClick()
        assertEquals(listOf("background", image.name, "subject"), names())
        // The image is now row 0, directly above the background, so moving it down again is
        // refused.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_backward).performClick()
        assertEquals(listOf("background", image.name, "subject"), names())
        // Forward on row 0 lifts the image back above the subject.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_forward).performClick()
        assertEquals(listOf("background", "subject", image.name), names())

        // The panel's view is built again while the fragment is kept: each sticker is listed once.
        val fm = activity.supportFragmentManager
        val panel = fm.findFragmentById(R.id.panel_container)!!
        // Detach then attach destroys and rebuilds the view while keeping the fragment. commitNow
        // applies each step at once.
        fm.beginTransaction().detach(panel).commitNow()
        fm.beginTransaction().attach(panel).commitNow()
        // The RecyclerView is looked up again, because the old one went away with the rebuilt
        // view.
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
    }
}
