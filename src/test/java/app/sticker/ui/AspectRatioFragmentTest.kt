/*
 * Opens the resize panel and checks each ratio chip in its row twice. First, the chip's "w:h"
 * label must divide to the expected ratio. Second, after a click, the canvas width over its height
 * must come within 0.02 of that ratio. Closing the panel must then leave the panel container
 * empty.
 */
package app.sticker.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import judi.com.kottlinbase.R
import judi.com.kottlinbase.ui.editor.EditorTestKit.idle
import judi.com.kottlinbase.ui.editor.EditorTestKit.project
import judi.com.kottlinbase.ui.editor.EditorTestKit.start
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AspectRatioFragmentTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun eachRatioButtonReshapesTheCanvasAndConfirmCloses() {
        val activity = start(project(tmp.root))
        activity.findViewById<View>(R.id.itemResize).performClick()
        idle()
        // The keys are chip ids and the values are width-to-height ratios, e.g. 9:16 gives 0.5625.
        val expected = mapOf(R.id.ar_1_1 to 1f, R.id.ar_9_16 to 9 / 16f, R.id.ar_3_5 to 3 / 5f, R.id.ar_3_4 to 3 / 4f,
            R.id.ar_4_6 to 4 / 6f, R.id.ar_4_5 to 4 / 5f, R.id.ar_16_9 to 16 / 9f, R.id.ar_5_3 to 5 / 3f,
            R.id.ar_6_4 to 6 / 4f, R.id.ar_4_3 to 4 / 3f, R.id.ar_2_1 to 2f)
        val row = activity.findViewById<ViewGroup>(R.id.ratio_list)
        // The row must hold exactly these eleven chips, no more.
        assertEquals(expected.size, row.childCount)
        val canvas = activity.findViewById<View>(R.id.sticker_view)
        for ((id, ratio) in expected) {
            val chip = row.findViewById<TextView>(id)
            // A label such as "4:6" splits into 4 and 6, giving 0.667.
            val (width, height) = chip.text.split(":").map { it.toFloat() }
            assertEquals(ratio, width / height, 0.001f)
            chip.performClick()
            idle()
            // This tolerance is looser than the label check because the canvas sides are whole
            // pixels.
            assertEquals(ratio, canvas.width.toFloat() / canvas.height, 0.02f)
        }
        activity.findViewById<View>(R.id.panel_close).performClick()
        idle()
        assertNull(activity.supportFragmentManager.findFragmentById(R.id.panel_container))
    }
}
