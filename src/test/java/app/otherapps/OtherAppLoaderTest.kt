/*
 * Writes a three-entry other_app.json under a temporary folder named by the storage.root property.
 * It then runs the loader's download and checks that readApps returns the package names in file
 * order.
 */
package app.otherapps

import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OtherAppLoaderTest {
    @get:Rule
    val bucket = TemporaryFolder()

    @After
    fun clear() {
        // Cleared after each test so the temporary path, which the rule deletes, doesn't reach
        // later tests.
        System.clearProperty("storage.root")
    }

    @Test
    fun downloadFetchesTheListFromStorage() {
        val json = """{"otherApp":[{"packageName":"com.example.a","title":"A","thumb":""},""" +
            """{"packageName":"com.example.b","title":"B","thumb":""},{"packageName":"com.example.c","title":"C","thumb":""}]}"""
        File(bucket.root, "YOUR_PROJECT_ID.appspot.com/other_app").apply { mkdirs() }
            .resolve("other_app.json").writeText(json)
        System.setProperty("storage.root", bucket.root.path)
        val loader = OtherAppLoader(RuntimeEnvironment.getApplication())

        loader.download()
        val end = System.currentTimeMillis() + 5_000
        // Polls every 10 ms, for at most 5 seconds, until the local file is as long as the source
        // JSON. It then drains the main looper so work posted there has run before reading.
        while (loader.localFile().length() < json.length && System.currentTimeMillis() < end) Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("com.example.a", "com.example.b", "com.example.c"), loader.readApps()!!.map { it.packageName })
    }
}
