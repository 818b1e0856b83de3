/*
 * Robolectric tests for the guide screen's start-up check: a valid arg_mode extra keeps it open
 * until its button_one view is clicked, while a missing extra or a value of -1 makes it finish
 * during setup. start builds each activity through create, start and resume, so isFinishing can be
 * read right away.
 */
package judi.com.kottlinbase.ui.guide

import android.content.Intent
import android.view.View
import judi.com.kottlinbase.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GuideActivityTest {

    private fun start(intent: Intent) = Robolectric.buildActivity(GuideActivity::class.java, intent).setup().get()

    @Test
    fun opensForAModeAndClosesOnItsCloseView() {
        val guide = start(Intent(RuntimeEnvironment.getApplication(), GuideActivity::class.java).putExtra("arg_mode", 2))

        assertFalse(guide.isFinishing)
        guide.findViewById<View>(R.id.button_one).performClick()
        assertTrue(guide.isFinishing)
    }

    @Test
    fun closesAtOnceWithoutAValidMode() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(start(Intent(app, GuideActivity::class.java)).isFinishing)
        assertTrue(start(Intent(app, GuideActivity::class.java).putExtra("arg_mode", -1)).isFinishing)
    }
}
