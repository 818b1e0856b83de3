/*
 * Drives the image picker end to end under Robolectric. A fake media store gets two images, a
 * plain host activity opens the picker through its launcher, and the test builds the picker from
 * the intent that was started. It then checks the grid, the placeholder thumbnail and the result
 * returned for a tap. The launcher's launchPicker and getUriFromIntent are the request and reply
 * halves that the test pairs.
 */
package judi.com.kottlinbase.ui.picker

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageView
import judi.com.kottlinbase.TestMediaStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ImagePickerActivityTest {

    @Test
    fun listsTheDeviceImagesAndReturnsTheTappedOne() {
        val app = RuntimeEnvironment.getApplication()
        TestMediaStore.install()
        TestMediaStore.addImage(app, "DCIM/Camera/", 100)
        val newest = TestMediaStore.addImage(app, "DCIM/Camera/", 200)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()

        // launchPicker must start the picker for a result, so the shadow's next started-for-result
        // record carries request code 1000 and the intent the picker is then built from.
        ImagePickerActivity.launcher.launchPicker(host, 1000)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(1000, started.requestCode)
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java, started.intent).setup().get()
        val grid = picker.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as GridView

        assertEquals(2, grid.adapter.count)
        // ThumbnailLoader puts the picker's placeholder in place while Glide loads the image.
        assertTrue((grid.getChildAt(0) as ImageView).drawable is ColorDrawable)
        // Position 0 must map to the image added second (newest), so the picker has to list the
        // later image first for the returned URI to match.
        grid.performItemClick(grid.getChildAt(0), 0, 0)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals(newest.toString(), ImagePickerActivity.launcher.getUriFromIntent(shadowOf(picker).resultIntent))
        assertTrue(picker.isFinishing)
    }
}
