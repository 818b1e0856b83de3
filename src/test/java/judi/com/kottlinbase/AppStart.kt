package judi.com.kottlinbase

import android.os.Looper
import judi.com.kottlinbase.ui.home.HomeActivity
import judi.com.kottlinbase.ui.splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * The start command (README): runs the launcher activity under Robolectric with the Firebase Storage
 * stand-in pointed at the sample bucket in stubs/, follows it to home and prints what it reached.
 * Excluded from the test run; started with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        System.setProperty("storage.root", File("stubs/bucket").absolutePath)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 20_000
        while (shadowOf(splash).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        val next = shadowOf(splash).nextStartedActivity
            ?: throw AssertionError("splash did not open home")
        println("Splash opened: " + next.component!!.className)
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        println("Reached " + home.javaClass.simpleName + (if (home.isFinishing) " (finishing)" else " (shown)"))
        File(splash.filesDir, "data").listFiles()!!.filter { it.name.endsWith("_cat.json") }.sorted()
            .forEach { println(it.name + ": " + it.readText()) }
    }
}
