package app.sticker.ui

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.SeekBar
import com.xiaopo.flying.sticker.StickerView
import judi.com.kottlinbase.R
import judi.com.kottlinbase.ui.editor.EditorActivity
import judi.com.kottlinbase.ui.editor.EditorTestKit.clickItem
import judi.com.kottlinbase.ui.editor.EditorTestKit.project
import judi.com.kottlinbase.ui.editor.EditorTestKit.startWithSubject
import judi.com.kottlinbase.ui.editor.EditorTestKit.sticker
import judi.com.kottlinbase.ui.editor.EditorTestKit.waitFor
import judi.com.kottlinbase.ui.view.ColorListView
import java.io.File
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
class BorderShadowFragmentTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /** Runs the action and waits until the editor has put a new subject sticker on the canvas. */
    private fun rerender(activity: EditorActivity, action: () -> Unit) {
        val old = sticker(activity, "subject")
        action()
        assertTrue(waitFor { sticker(activity, "subject").let { it != null && it !== old } })
    }

    /** Opens the border and shadow panel from the toolbar. */
    private fun openPanel(activity: EditorActivity): BorderShadowFragment {
        activity.findViewById<View>(R.id.itemBorder).performClick()
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.panel_container) is BorderShadowFragment }
        return activity.supportFragmentManager.findFragmentById(R.id.panel_container) as BorderShadowFragment
    }

    /** Starts the editor on a project whose subject.png is [subject]. */
    private fun startWith(subject: Bitmap): EditorActivity {
        val dir = project(tmp.root)
        File(dir, "subject.png").outputStream().use { subject.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return startWithSubject(dir)
    }

    @Test
    fun borderColourWeightTransparentAndShadowRenderTheSubject() {
        val activity = startWithSubject(project(tmp.root))
        val panel = openPanel(activity)
        val colors = activity.findViewById<ColorListView>(R.id.color_list_view)
        assertTrue(waitFor { (colors.adapter?.itemCount ?: 0) > 1 })
        val canvas = activity.findViewById<StickerView>(R.id.sticker_view)
        // The border render keeps the bitmap size, so (10, 20), red in the subject, becomes its rim.
        fun rim() = canvas.getStickerBitmap("subject")!!.getPixel(10, 20)
        assertEquals(Color.RED, rim())

        // White (after the transparent item), then a weight: the rim turns white.
        rerender(activity) { clickItem(colors, 1) }
        val weight = activity.findViewById<SeekBar>(R.id.seekBar1)
        rerender(activity) { weight.progress = 30; panel.onStopTrackingTouch(weight) }
        assertEquals(Color.WHITE, rim())

        // The transparent item reloads the plain subject.
        rerender(activity) { clickItem(colors, 0) }
        assertEquals(Color.RED, rim())

        // Shadow tab: blur and an offset down-right darken the margin below-right of the square.
        activity.findViewById<View>(R.id.textView2).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.shadow_group).visibility)
        activity.findViewById<SeekBar>(R.id.seekBar3).progress = 100
        activity.findViewById<SeekBar>(R.id.seekBar4).progress = 100
        val blur = activity.findViewById<SeekBar>(R.id.seekBar2)
        rerender(activity) { blur.progress = 20; panel.onStopTrackingTouch(blur) }
        assertTrue(Color.alpha(canvas.getStickerBitmap("subject")!!.getPixel(35, 35)) > 0)
    }

    @Test
    fun aShadowUpAndLeftKeepsTheWholeSubject() {
        // A subject that fills its 40x40 bitmap: left half red, right half blue.
        val bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)
        for (x in 0 until 40) for (y in 0 until 40) bmp.setPixel(x, y, if (x < 20) Color.RED else Color.BLUE)
        val activity = startWith(bmp)
        val panel = openPanel(activity)
        activity.findViewById<View>(R.id.textView2).performClick()
        activity.findViewById<SeekBar>(R.id.seekBar3).progress = 0
        activity.findViewById<SeekBar>(R.id.seekBar4).progress = 0
        val blur = activity.findViewById<SeekBar>(R.id.seekBar2)
        rerender(activity) { blur.progress = 20; panel.onStopTrackingTouch(blur) }

        // Both halves stay as wide as each other: nothing of the right edge is cut off.
        val row = activity.findViewById<StickerView>(R.id.sticker_view).getStickerBitmap("subject")!!.let { s -> (0 until s.width).map { s.getPixel(it, 30) } }
        assertEquals(row.count { it == Color.RED }.toDouble(), row.count { it == Color.BLUE }.toDouble(), 1.0)
    }

    @Test
    fun aFaintFringeGetsNoBorder() {
        // A 100x100 subject: an opaque 20x20 core in a faint (alpha 40) surround.
        val bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.argb(40, 255, 0, 0)) }
        for (x in 40 until 60) for (y in 40 until 60) bmp.setPixel(x, y, Color.RED)
        val activity = startWith(bmp)
        val panel = openPanel(activity)
        val colors = activity.findViewById<ColorListView>(R.id.color_list_view)
        assertTrue(waitFor { (colors.adapter?.itemCount ?: 0) > 1 })

        rerender(activity) { clickItem(colors, 1) }
        val weight = activity.findViewById<SeekBar>(R.id.seekBar1)
        rerender(activity) { weight.progress = 30; panel.onStopTrackingTouch(weight) }
        val subject = activity.findViewById<StickerView>(R.id.sticker_view).getStickerBitmap("subject")!!
        // Just above the core: the border; in the faint surround: still faint.
        assertEquals(255, Color.alpha(subject.getPixel(50, 40)))
        assertTrue(Color.alpha(subject.getPixel(15, 15)) < 100)
    }
}
