/*
 * Checks the two buttons of the rate screen under Robolectric. Each button must turn the rate
 * prompt off in the shared Session singleton. button_one then opens the store listing and keeps
 * the screen open, while button_two sends a feedback mail and finishes.
 */
package judi.com.kottlinbase.ui.rate

import android.content.Intent
import android.net.Uri
import android.view.View
import judi.com.Session
import judi.com.kottlinbase.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RateActivityTest {

    private fun start(): RateActivity {
        // A prompt is due, so each choice has something to disable.
        Session.getInstance().setRateAskTime(1)
        return Robolectric.buildActivity(RateActivity::class.java).setup().get()
    }

    @Test
    fun rateNowDisablesThePromptAndOpensTheStore() {
        val rate = start()

        rate.findViewById<View>(R.id.button_one).performClick()

        assertFalse(Session.getInstance().shouldAskRate())
        assertEquals(Uri.parse("market://details?id=judi.com.kottlinbase"), shadowOf(rate).nextStartedActivity.data)
        assertFalse(rate.isFinishing)
    }

    @Test
    fun cancelDisablesThePromptSendsFeedbackAndFinishes() {
        val rate = start()

        rate.findViewById<View>(R.id.button_two).performClick()

        assertFalse(Session.getInstance().shouldAskRate())
        // The mail intent is wrapped in EXTRA_INTENT of the started intent, the way a chooser
        // carries its target; the !! fails the test if it is absent.
        val mail = shadowOf(rate).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertTrue(mail.data.toString().startsWith("mailto:" + rate.getString(R.string.support_email)))
        assertTrue(rate.isFinishing)
    }
}
