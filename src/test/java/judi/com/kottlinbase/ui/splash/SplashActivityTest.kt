/*
 * Runs the splash screen against the FirebaseStorage stub, whose storage.root property is pointed
 * at a temporary folder. The screen lists the category folders under the bucket's erase path,
 * writes them to JSON files in filesDir/data, and then starts HomeActivity. When the root is
 * missing, it shows a Snackbar error, writes no files and still opens Home.
 */
package judi.com.kottlinbase.ui.splash

import android.os.Looper
import android.widget.TextView
import judi.com.kottlinbase.ui.home.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @After
    fun clearRoot() {
        // The property is global to the JVM, so clearing it keeps one test's root from reaching
        // the next.
        System.clearProperty("storage.root")
    }

    /** Starts Splash and runs its main thread until [done] holds or 10 s pass. */
    private fun startSplash(done: (SplashActivity) -> Boolean): SplashActivity {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Storage work runs on background threads, so the loop sleeps in real time for them and
        // then advances the paused main looper to deliver their results. After 10 s it returns
        // whatever state was reached and leaves the asserts to fail.
        val end = System.currentTimeMillis() + 10_000
        while (!done(activity) && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        return activity
    }

    private fun snackbarText(activity: SplashActivity): TextView? =
        activity.window.decorView.findViewById(com.google.android.material.R.id.snackbar_text)

    @Test
    fun fetchesTheBucketCategoriesThenOpensHome() {
        // The bucket folder must exist under the root or the storage stub throws; only folders are
        // made, so each category shows up as a prefix.
        val erase = File(tmp.root, "storage-bucket.example/erase")
        File(erase, "background/nature").mkdirs()
        File(erase, "overlay/light").mkdirs()
        File(erase, "sticker/animals").mkdirs()
        File(erase, "sticker/food").mkdirs()
        System.setProperty("storage.root", tmp.root.path)

        val activity = startSplash { shadowOf(it).peekNextStartedActivity() != null }

        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        val data = File(activity.filesDir, "data")
        assertTrue(File(data, "bg_cat.json").readText().contains("\"nature\""))
        assertTrue(File(data, "overlay_cat.json").readText().contains("\"light\""))
        val stickers = File(data, "sticker_cat.json").readText()
        assertTrue(stickers.contains("\"animals\"") && stickers.contains("\"food\""))
    }

    @Test
    fun missingBucketRootShowsTheErrorAndStillOpensHome() {
        // A root that does not exist makes the bucket check fail, which drives the error path.
        System.setProperty("storage.root", File(tmp.root, "missing").path)

        val activity = startSplash { snackbarText(it) != null && shadowOf(it).peekNextStartedActivity() != null }

        assertNotNull(snackbarText(activity))
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(File(activity.filesDir, "data/bg_cat.json").exists())
    }
}
