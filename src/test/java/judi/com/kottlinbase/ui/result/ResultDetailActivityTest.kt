/*
 * Exercises the result screen, which is started with an optional arg_uri string extra. A png
 * served by FileProvider shows in the image preview and is shared, any other URI plays in the
 * video view, and a missing URI shows an error toast and finishes. Back either finishes the screen
 * or, when Session says a rate prompt is due, shows the rate overlay in frameContainer. That
 * overlay's buttons start the same store and mail intents as RateActivity.
 */
package judi.com.kottlinbase.ui.result

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.core.content.FileProvider
import judi.com.Session
import judi.com.kottlinbase.R
import judi.com.kottlinbase.TestFileProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ResultDetailActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun start(uri: Uri?): ResultDetailActivity {
        val intent = Intent(app, ResultDetailActivity::class.java)
        // A null uri leaves the extra out entirely, which the missing-URI test relies on.
        if (uri != null) intent.putExtra("arg_uri", uri.toString())
        return Robolectric.buildActivity(ResultDetailActivity::class.java, intent).setup().get()
    }

    private fun savedImage(): Uri {
        TestFileProvider.reset()
        val file = File(app.filesDir, "result.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The authority is the package name, so a provider must be registered under it for
        // getUriForFile to succeed.
        return FileProvider.getUriForFile(app, app.packageName, file)
    }

    @Test
    fun showsTheImageAndSharesIt_backWithoutRateDueFinishesThroughTheAdCallback() {
        val uri = savedImage()
        val result = start(uri)

        assertEquals(View.VISIBLE, result.binding.previewImage.visibility)
        assertEquals(View.GONE, result.binding.videoView.visibility)
        result.binding.actionButton.performClick()
        val chooser = shadowOf(result).nextStartedActivity
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(uri, share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertEquals("image/png", share.type)

        result.onBackPressedDispatcher.onBackPressed()
        assertEquals(View.GONE, result.binding.frameContainer.visibility)
        assertTrue(result.isFinishing)
    }

    @Test
    fun otherMediaPlaysAsVideo() {
        val result = start(Uri.parse("file:///clip.mp4"))

        assertEquals(View.GONE, result.binding.previewImage.visibility)
        assertEquals(View.VISIBLE, result.binding.videoView.visibility)
    }

    @Test
    fun backShowsTheRateOverlayWhenDueAndItsButtonsReachRateNowAndCancel() {
        val result = start(savedImage())
        // Maps each overlay button to a check on the intent it must start: the store URI for
        // button_one, a wrapped SENDTO mail for button_two.
        val opens = mapOf<Int, (Intent) -> Boolean>(
            R.id.button_one to { it.data == Uri.parse("market://details?id=judi.com.kottlinbase") },
            R.id.button_two to { it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action == Intent.ACTION_SENDTO })
        for ((button, opened) in opens) {
            // Each pass resets the ask time to four minutes ago, because the previous pass's click
            // turned the prompt off and back would otherwise not show the overlay.
            Session.getInstance().setRateAskTime(System.currentTimeMillis() - Session.minutesToMillis(4))
            result.onBackPressedDispatcher.onBackPressed()
            assertEquals(View.VISIBLE, result.binding.frameContainer.visibility)
            result.binding.frameContainer.findViewById<View>(button).performClick()

            assertTrue(!Session.getInstance().shouldAskRate())
            assertTrue(opened(shadowOf(result).nextStartedActivity))
            // The overlay hides on a delayed main-thread task, which this one-second advance runs
            // before the GONE check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals(View.GONE, result.binding.frameContainer.visibility)
        }
    }

    @Test
    fun missingUriToastsAndFinishes() {
        val result = start(null)

        assertEquals(app.getString(R.string.toast_common_error), ShadowToast.getTextOfLatestToast())
        assertTrue(result.isFinishing)
    }
}
