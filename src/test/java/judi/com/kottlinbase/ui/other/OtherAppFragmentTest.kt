/*
 * Robolectric tests for the other-apps strip that the home layout embeds as a fragment. Each test
 * starts the home screen, runs one second of looper time so the fragment binds its list, then
 * reads rows from the fragment's RecyclerView. The rows come from a bundled list unless a JSON
 * file already sits at the loader's local path, in which case that file's entries are shown
 * instead. Tapping a row starts a view intent for the app's store page, and falls back to a web
 * page when only a browser can handle the link.
 */
package judi.com.kottlinbase.ui.other

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import app.otherapps.OtherAppLoader
import judi.com.kottlinbase.R
import judi.com.kottlinbase.ui.editor.EditorTestKit.fingerTap
import judi.com.kottlinbase.ui.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp") // a phone: the home layout gives the other apps a 250dp strip
class OtherAppFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun startHome(): Pair<HomeActivity, OtherAppFragment> {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // One second of looper time lets the fragment load its list and the grid bind its rows
        // before any holder is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The fragment is found by its container id in the home layout.
        return home to home.supportFragmentManager.findFragmentById(R.id.other_apps) as OtherAppFragment
    }

    private fun title(fragment: OtherAppFragment, position: Int) =
        fragment.binding.recyclerView.findViewHolderForAdapterPosition(position)!!.itemView
            .findViewById<TextView>(R.id.title).text.toString()

    @Test
    fun homeListsTheBundledAppsBeforeAnyDownloadAndAFingerTapOnATitleOpensTheStorePage() {
        val (home, fragment) = startHome()

        // Two rows come from the bundled list alone, since nothing has been downloaded yet.
        assertEquals(2, fragment.binding.recyclerView.adapter!!.itemCount)
        assertEquals("Photo Collage", title(fragment, 0))
        // fingerTap sends the touch through the window at the title's centre, so the row's own
        // touch handling decides the outcome, not a direct click call.
        fingerTap(fragment.binding.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.title))
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("market://details?id=com.example.photo.collage"), intent.data)
    }

    @Test
    fun downloadedListWinsOverTheBundledOne() {
        // Written before the home screen starts, so the fragment finds this file on its first
        // load.
        OtherAppLoader(app).localFile().writeText(
            """{"otherApp":[{"packageName":"com.example.one","title":"One","thumb":""}]}""")

        val (_, fragment) = startHome()

        assertEquals(1, fragment.binding.recyclerView.adapter!!.itemCount)
        assertEquals("One", title(fragment, 0))
    }

    @Test
    fun tapWithoutAStoreAppOpensTheWebPage() {
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.photo.collage"))
        shadowOf(app.packageManager).addResolveInfoForIntent(web,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        // With activity checks on, starting an intent no activity resolves fails, so the tap must
        // fall back to the web link.
        shadowOf(app).checkActivities(true)
        val (home, fragment) = startHome()

        fragment.binding.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        // The row click opens the same app page as a web address.
        assertEquals(web.data, shadowOf(home).nextStartedActivity.data)
    }
}
