/*
 * Checks the Session singleton's timers. A data update is due when none was recorded or the last
 * one is over 24 hours old. The rate prompt is due once its recorded time is more than three
 * minutes old, unless it was disabled.
 */
package judi.com

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private val session = Session.getInstance()
    private val now get() = System.currentTimeMillis()

    @Test
    fun dataRefreshIsDueWhenNeverDoneOrOlderThan24Hours() {
        assertTrue(session.needsDataUpdate())
        // 23 hours ago is inside the 24-hour window, and 25 hours ago is outside it.
        session.setLastUpdateTime(now - Session.hoursToMillis(23))
        assertFalse(session.needsDataUpdate())
        session.setLastUpdateTime(now - Session.hoursToMillis(25))
        assertTrue(session.needsDataUpdate())
    }

    @Test
    fun ratePromptComesThreeMinutesAfterTheFirstRecordedTime() {
        assertFalse(session.shouldAskRate())
        session.recordRateAskIfAbsent(now - Session.minutesToMillis(4))
        // The IfAbsent call keeps the time from four minutes ago, so the prompt is due;
        // setRateAskTime below overwrites it with two minutes ago.
        session.recordRateAskIfAbsent(now)
        assertTrue(session.shouldAskRate())
        session.setRateAskTime(now - Session.minutesToMillis(2))
        assertFalse(session.shouldAskRate())
    }

    @Test
    fun disabledRatePromptNeverComesBack() {
        session.disableRateRequest()
        session.recordRateAskIfAbsent(now - Session.hoursToMillis(1))
        assertFalse(session.shouldAskRate())
    }
}
