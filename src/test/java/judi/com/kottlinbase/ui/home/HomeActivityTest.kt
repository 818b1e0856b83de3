/*
 * Robolectric tests for the home screen on a phone-sized configuration. Images added to
 * TestMediaStore and files written by cutFile into filesDir/myCut feed two grids: saved results on
 * top, cut-outs at the bottom. The scans run off the main thread, so tests pump the main looper
 * with settle until the grids show the expected counts. Clicks and permission results are driven
 * directly, and the activities started are read back from the shadow activity together with their
 * request codes and extras. Permission state comes from the shadow application and package
 * manager, set before the activity starts.
 */
package judi.com.kottlinbase.ui.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import judi.com.kottlinbase.R
import judi.com.kottlinbase.TestFileProvider
import judi.com.kottlinbase.TestMediaStore
import judi.com.kottlinbase.ui.editor.EditorActivity
import judi.com.kottlinbase.ui.erase.BgEraseActivity
import judi.com.kottlinbase.ui.picker.ImagePickerActivity
import judi.com.kottlinbase.ui.rate.RateActivity
import judi.com.kottlinbase.ui.result.ResultDetailActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp") // a phone: the home layout gives the other apps a 250dp strip
class HomeActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Without this grant the screen takes its no-permission path and asks for the permission
     * instead of scanning.
     */
    private fun grantMedia() = shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)

    private fun cutFile(name: String, modified: Long): File =
        File(app.filesDir, "myCut").apply { mkdirs() }.let { File(it, name) }.apply {
            // The last byte differs by timestamp, e.g. 1_000_000 keeps its low 8 bits, 64, so
            // files have distinct contents.
            writeBytes(byteArrayOf(1, 2, modified.toByte()))
            // The modification time sets the newest-first order of the cut-out grid.
            setLastModified(modified)
        }

    /**
     * settle with an always-true condition still runs one pass, a 20 ms sleep and 50 ms of looper
     * time, because it loops as do-while.
     */
    private fun start(intent: Intent = Intent(app, HomeActivity::class.java)): HomeActivity =
        Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get().also { settle { true } }

    /** Runs the main thread (and lets the scan threads work) until [done] holds, at most 5 s. */
    private fun settle(done: () -> Boolean) {
        // Wall-clock deadline, since the scan threads run in real time outside the looper clock.
        val end = System.currentTimeMillis() + 5_000
        do {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        } while (!done() && System.currentTimeMillis() < end)
    }

    private fun count(list: RecyclerView) = list.adapter!!.itemCount

    private fun cell(list: RecyclerView, position: Int): View {
        // A holder exists only once the grid has laid that position out, which may need more
        // looper passes.
        settle { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun listsSavedResultsAndCutOutsNewestFirst() {
        grantMedia()
        TestMediaStore.install()
        // Only images under DCIM/BgErase/ are listed, so the one in another folder is left out of
        // the count of two.
        TestMediaStore.addImage(app, "DCIM/BgErase/", 100)
        val newest = TestMediaStore.addImage(app, "DCIM/BgErase/", 200)
        TestMediaStore.addImage(app, "DCIM/Other/", 300)
        cutFile("old_subject.png", 1_000_000)
        cutFile("new_subject.png", 2_000_000)

        val home = start()
        settle { count(home.binding.listTop) == 2 && count(home.binding.listBottom) == 2 }

        assertEquals(2, count(home.binding.listTop))
        assertEquals(2, count(home.binding.listBottom))
        // The scan must close the media cursor it opened.
        assertTrue(TestMediaStore.lastCursor!!.isClosed)
        cell(home.binding.listTop, 0).performClick()
        val result = shadowOf(home).nextStartedActivity
        assertEquals(ResultDetailActivity::class.java.name, result.component!!.className)
        // The newest result is the one added second, and it is in the first cell.
        assertEquals(newest.toString(), result.getStringExtra("arg_uri"))
        cell(home.binding.listBottom, 0).performClick()
        // The project folder name comes from the file name without its _subject.png suffix:
        // new_subject.png gives detector/new.
        assertTrue(shadowOf(home).nextStartedActivity.getStringExtra("arg_project")!!.endsWith("detector/new"))
    }

    @Test
    fun emptyListsShowOnePlaceholderThatStartsTheCutFlow() {
        // Refused before: the rationale request proceeds to ask again.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES, true)
        val home = start()

        // Each empty grid shows one placeholder cell rather than nothing.
        assertEquals(1, count(home.binding.listTop))
        assertEquals(1, count(home.binding.listBottom))
        cell(home.binding.listBottom, 0).performClick()
        // Without a grant, the placeholder click asks for the media permission instead of opening
        // the picker.
        assertArrayEquals(arrayOf(Manifest.permission.READ_MEDIA_IMAGES),
                shadowOf(home).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun deniedPermissionToastsAndOpensAppSettings() {
        val home = start()
        home.onCutClick(home.binding.addButton)
        val request = shadowOf(home).lastRequestedPermission

        // -1 is the platform's denied result.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))

        assertEquals(app.getString(R.string.str_failed_access_allowed), ShadowToast.getTextOfLatestToast())
        // After a denial the screen opens this app's details settings page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(home).nextStartedActivity.action)
    }

    @Test
    fun pickedImageGoesToEraseAndItsResultRescansTheLists() {
        grantMedia()
        val home = start()

        home.binding.addButton.performClick()
        val picker = shadowOf(home).nextStartedActivityForResult
        // Request codes separate the flows: 1000 for the picker, 1001 for erase, 1002 for the
        // editor.
        assertEquals(1000, picker.requestCode)
        assertEquals(ImagePickerActivity::class.java.name, picker.intent.component!!.className)
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK,
                Intent().putExtra("arg_uri_content", "content://media/external/images/media/7"))
        val erase = shadowOf(home).nextStartedActivityForResult
        assertEquals(1001, erase.requestCode)
        assertEquals(BgEraseActivity::class.java.name, erase.intent.component!!.className)
        assertEquals("content://media/external/images/media/7", erase.intent.getStringExtra("arg_image_uri"))

        cutFile("a_subject.png", 1_000_000)
        cutFile("b_subject.png", 2_000_000)
        shadowOf(home).receiveResult(erase.intent, Activity.RESULT_OK, null)
        // The scans run off the main thread, but the lists that the grids read change only on it.
        Thread.sleep(300)
        // Right after the result the grid still shows its placeholder, because the new list is
        // applied only once the main looper runs.
        assertEquals(1, count(home.binding.listBottom))
        settle { count(home.binding.listBottom) == 2 }
        assertEquals(2, count(home.binding.listBottom))
    }

    @Test
    fun sharedImageGoesStraightToErase() {
        grantMedia()
        val shared = Uri.parse("content://media/external/images/media/9")
        // A send intent with an image stream skips the picker and opens erase straight from
        // start-up.
        val home = start(Intent(Intent.ACTION_SEND).setClass(app, HomeActivity::class.java)
                .setType("image/png").putExtra(Intent.EXTRA_STREAM, shared))

        val erase = shadowOf(home).nextStartedActivityForResult
        assertEquals(1001, erase.requestCode)
        assertEquals(BgEraseActivity::class.java.name, erase.intent.component!!.className)
        assertEquals(shared.toString(), erase.intent.getStringExtra("arg_image_uri"))
    }

    @Test
    fun cutOutOpensInTheEditorOrIsShared() {
        // Clears grants recorded by earlier tests so this test's share URI is checked alone.
        TestFileProvider.reset()
        val cut = cutFile("cat_subject.png", 1_000_000)
        val home = start()
        // The check view becoming visible shows the cut-out cell has been bound with its file.
        settle { home.binding.listBottom.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.check)?.visibility == View.VISIBLE }

        cell(home.binding.listBottom, 0).performClick()
        val editor = shadowOf(home).nextStartedActivityForResult
        assertEquals(EditorActivity::class.java.name, editor.intent.component!!.className)
        assertEquals(1002, editor.requestCode)
        val project = File(editor.intent.getStringExtra("arg_project")!!)
        assertEquals(File(app.filesDir, "detector/cat"), project)
        // Opening in the editor copies the cut-out byte for byte into the project as subject.png.
        assertArrayEquals(cut.readBytes(), File(project, "subject.png").readBytes())

        // The check view shares the file instead of opening it.
        cell(home.binding.listBottom, 0).findViewById<View>(R.id.check).performClick()
        val chooser = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // The shared stream is a content URI for the file under its files/myCut path.
        assertEquals("content://judi.com.kottlinbase/files/myCut/cat_subject.png",
                share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
    }

    @Test
    fun rateAndPolicyButtonsAndBackConfirm() {
        val home = start()

        home.findViewById<View>(R.id.button_one).performClick()
        assertEquals(RateActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        home.findViewById<View>(R.id.button_two).performClick()
        // button_two opens the policy page as a view intent.
        assertEquals(Uri.parse("https://privacy.example/policy"), shadowOf(home).nextStartedActivity.data)

        home.onBackPressedDispatcher.onBackPressed()
        // Back first asks for confirmation; the activity keeps running until the dialog's
        // button_one is clicked.
        assertTrue(!home.isFinishing)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_one).performClick()
        assertTrue(home.isFinishing)
    }
}
