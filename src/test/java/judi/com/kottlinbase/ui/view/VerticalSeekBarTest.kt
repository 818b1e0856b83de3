/*
 * Checks that VerticalSeekBar clamps touches outside its 400-pixel height and reports each clamped
 * value to its change listener only once.
 */
package judi.com.kottlinbase.ui.view

import android.view.MotionEvent
import android.widget.SeekBar
import judi.com.kottlinbase.ui.editor.EditorTestKit.touch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VerticalSeekBarTest {
    @Test
    fun aDragPastEitherEndReportsTheClampedValueOnce() {
        val bar = VerticalSeekBar(RuntimeEnvironment.getApplication(), null)
        bar.layout(0, 0, 40, 400)
        val seen = mutableListOf<Int>()
        bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) { seen.add(progress) }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        // Above the top, further above, then below the bottom.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to -50f, MotionEvent.ACTION_MOVE to -80f,
                MotionEvent.ACTION_MOVE to 450f, MotionEvent.ACTION_UP to 500f)) touch(bar, action, 20f, y)
        // The down event above the top gives max, and the move further up repeats max, so it is
        // not reported again. The move below the bottom gives 0, and the up event at 500 repeats
        // 0. The top therefore maps to max.
        assertEquals(listOf(bar.max, 0), seen)
    }
}
