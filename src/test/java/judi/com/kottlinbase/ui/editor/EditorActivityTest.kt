/*
 * Drives EditorActivity through EditorTestKit helpers with native graphics, so the sticker canvas
 * can be rendered and single pixels read. Tests start it on a project folder inside a
 * TemporaryFolder and act by touches, clicks and back presses. They then check rendered pixels,
 * sticker names, open panels, launched activities and the saved MediaStore row. Async work is
 * awaited with waitFor, or by idling the main looper, before any assertion.
 */
package judi.com.kottlinbase.ui.editor

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import app.sticker.ui.AspectRatioFragment
import app.sticker.ui.BgEditorFragment
import app.sticker.ui.BorderShadowFragment
import app.sticker.ui.OverlayFragment
import app.sticker.ui.StickerFragment
import app.sticker.ui.ImageStickerFragment
import app.sticker.ui.TextEditorFragment
import com.xiaopo.flying.sticker.StickerView
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import judi.com.kottlinbase.R
import judi.com.kottlinbase.ui.editor.EditorTestKit.drag
import judi.com.kottlinbase.ui.editor.EditorTestKit.project
import judi.com.kottlinbase.ui.editor.EditorTestKit.start
import judi.com.kottlinbase.ui.editor.EditorTestKit.startWithSubject
import judi.com.kottlinbase.ui.editor.EditorTestKit.sticker
import judi.com.kottlinbase.ui.editor.EditorTestKit.tap
import judi.com.kottlinbase.ui.editor.EditorTestKit.touch
import judi.com.kottlinbase.ui.editor.EditorTestKit.waitFor
import judi.com.kottlinbase.ui.result.ResultDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorActivityTest {
    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so projects never carry
     * over between tests.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Draws the drawable into a 4 by 4 bitmap and returns the pixel at (1, 1), which stands for
     * its colour when the background patterns are told apart.
     */
    private fun colorOf(d: Drawable): Int {
        val b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        d.setBounds(0, 0, 4, 4)
        d.draw(Canvas(b))
        return b.getPixel(1, 1)
    }

    @Test
    fun canvasShowsTheSubjectAndItsIconsMoveFlipZoomCopyAndDelete() {
        val activity = startWithSubject(project(tmp.root))
        val canvas = activity.findViewById<StickerView>(R.id.sticker_view)
        val s = canvas.width.toFloat()
        assertEquals("square canvas at 1:1", canvas.width, canvas.height)
        // The subject fits the canvas: red on the left, blue on the right.
        val probe = (s * 0.3f).toInt()
        assertEquals(Color.RED, canvas.renderBitmap().getPixel(probe, canvas.height / 2))

        // Tap selects; the flip icon sits at the right-bottom corner.
        tap(canvas, s / 2, s / 2)
        tap(canvas, s - 1, s - 1)
        // After the flip the blue half lands on the left, so the same probe turns blue.
        assertEquals(Color.BLUE, canvas.renderBitmap().getPixel(probe, canvas.height / 2))

        // One-finger drag moves it right: the probe is now empty.
        drag(canvas, s / 2, s / 2, s / 2 + s / 4, s / 2)
        assertEquals(0, Color.alpha(canvas.renderBitmap().getPixel(probe, canvas.height / 2)))

        // The zoom icon (right-top) pulled toward the centre shrinks it: the far right edge empties.
        val before = canvas.renderBitmap().getPixel(canvas.width - 2, canvas.height / 2)
        // After the drag the sticker is s/4 further right, so its right-top corner lies at (s +
        // s/4, 0), past the canvas edge. On a 1000 px canvas the press lands at (1249, 1) and
        // moves to (900, 300).
        touch(canvas, MotionEvent.ACTION_DOWN, s + s / 4 - 1, 1f)
        touch(canvas, MotionEvent.ACTION_MOVE, s * 0.9f, s * 0.3f)
        touch(canvas, MotionEvent.ACTION_UP, s * 0.9f, s * 0.3f)
        // The edge pixel must have been painted before the zoom, or its emptiness afterwards would
        // prove nothing.
        assertNotEquals(0, Color.alpha(before))
        assertEquals(0, Color.alpha(canvas.renderBitmap().getPixel(canvas.width - 2, canvas.height / 2)))

        // Free stickers also get copy (left-bottom) and delete (left-top).
        val png = File(tmp.root, "star.png")
        Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
            .compress(Bitmap.CompressFormat.PNG, 100, png.outputStream())
        activity.addImageSticker(png.path)
        // The image sticker arrives asynchronously under a name with an IMG_ prefix, so the test
        // waits for that name.
        assertTrue(waitFor { activity.getStickers().any { it.name.startsWith("IMG_") } })
        val image = activity.getStickers().last()
        // Tapping the centre selects the image, the most recently added sticker.
        tap(canvas, s / 2, s / 2)
        val c = s / 4 + 1 // the image sits centred at half the canvas size
        // On a 1000 px canvas c is 251, and the tap at (251, 749) falls just inside the image's
        // left-bottom corner, where the copy icon is.
        tap(canvas, c, s - c)
        val copy = activity.getStickers().last()
        assertTrue(copy.name.startsWith(image.name) && copy.name != image.name)
        val r = 14 * activity.resources.displayMetrics.density
        // r is 14 dp in pixels, so the tap lands r to the right of and below the left-top corner
        // at (s/4, s/4); at density 1 on a 1000 px canvas that is (264, 264).
        tap(canvas, c - 1 + r, c - 1 + r)
        assertNull(sticker(activity, copy.name))
        // Only the copy is removed; the original is still found under its own name.
        assertEquals(image, sticker(activity, image.name))

        // The pattern button cycles through the four patterns.
        val toggle = activity.findViewById<ImageView>(R.id.bg_toggle_button)
        val first = colorOf(toggle.drawable)
        val seen = (1..4).map { toggle.performClick(); colorOf(toggle.drawable) }
        // Four distinct colours over four clicks, with the starting colour among them, means the
        // cycle returns to its start after exactly four.
        assertEquals(4, seen.toSet().size)
        assertTrue(first in seen)
    }

    @Test
    fun saveWritesThePngOpensTheResultAndLeavingReturnsOk() {
        val dir = project(tmp.root)
        val activity = startWithSubject(dir)
        val resolver = shadowOf(activity.contentResolver)
        // The overridden close only records that the save closed its stream, so the written bytes
        // stay readable afterwards.
        var closed = false
        val out = object : ByteArrayOutputStream() { override fun close() { closed = true } }
        // The shadow resolver numbers inserts from 1.
        val uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")
        // Writes to the inserted uri go into out, so the saved PNG can be decoded from memory.
        resolver.registerOutputStream(uri, out)

        activity.findViewById<View>(R.id.save_button).performClick()
        val started = shadowOf(activity)
        // The save finishes asynchronously, so the test waits until the result screen is launched.
        assertTrue(waitFor { started.peekNextStartedActivity() != null })

        val next = started.nextStartedActivity
        assertEquals(ResultDetailActivity::class.java.name, next.component!!.className)
        // The result screen receives the MediaStore uri of the new row in arg_uri.
        assertEquals(uri.toString(), next.getStringExtra("arg_uri"))
        assertTrue(closed)
        // Exactly one row must be inserted; single throws if there are none or several.
        val values = resolver.insertStatements.single().contentValues
        assertEquals("DCIM/BgErase", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
        val saved = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size())
        // The saved image is as wide in pixels as the canvas on screen.
        assertEquals(activity.findViewById<View>(R.id.sticker_view).width, saved.width)
        // The subject is also kept in the app's files under myCut/proj_subject.png.
        assertTrue(File(activity.filesDir, "myCut/proj_subject.png").length() > 0)

        // Back with no panel: the ad stand-in passes at once, then OK on the dialog leaves with RESULT_OK.
        activity.onBackPressedDispatcher.onBackPressed()
        // Idling the main looper lets the dialog appear before its button is clicked.
        EditorTestKit.idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_one).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, started.resultCode)
    }

    @Test
    fun eachToolbarItemOpensItsPanelAndBackClosesIt() {
        val activity = startWithSubject(project(tmp.root))
        val looper = shadowOf(Looper.getMainLooper())
        val toolbar = activity.findViewById<View>(R.id.toolbar_view)
        // Each toolbar item id is paired with the fragment class that its panel must be.
        val panels = mapOf(R.id.itemSubject to StickerFragment::class, R.id.itemText to TextEditorFragment::class,
            R.id.itemBorder to BorderShadowFragment::class, R.id.itemBackground to BgEditorFragment::class,
            R.id.itemOverlay to OverlayFragment::class, R.id.itemResize to AspectRatioFragment::class,
            R.id.itemSticker to ImageStickerFragment::class)
        for ((item, type) in panels) {
            activity.findViewById<View>(item).performClick()
            // A second of looper time lets the fragment transaction and any animation finish.
            looper.idleFor(Duration.ofSeconds(1))
            val panel = activity.supportFragmentManager.findFragmentById(R.id.panel_container)
            assertTrue(type.isInstance(panel))
            // While a panel is open the toolbar is GONE.
            assertEquals(View.GONE, toolbar.visibility)

            activity.onBackPressedDispatcher.onBackPressed()
            // The text panel asks before dropping the text.
            if (panel is TextEditorFragment) ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_one).performClick()
            looper.idleFor(Duration.ofSeconds(1))
            assertNull(activity.supportFragmentManager.findFragmentById(R.id.panel_container))
            assertEquals(View.VISIBLE, toolbar.visibility)
            // Back closes only the panel, and the activity keeps running; this is checked for each
            // of the seven items.
            assertFalse(activity.isFinishing)
        }
    }

    @Test
    fun anUndecodableCropResultIsSkippedAndTheNextOneShows() {
        val caught = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Exceptions thrown on threads without their own handler are collected here, so a failure
        // on a background thread shows up in caught; the finally block restores the previous
        // handler.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> caught.add(e) }
        try {
            val activity = startWithSubject(project(tmp.root))
            // Text saved under a .png name cannot be decoded as a bitmap.
            val junk = File(tmp.root, "junk.png").apply { writeText("not an image") }
            val good = File(tmp.root, "good.png").apply {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
                    .compress(Bitmap.CompressFormat.PNG, 100, outputStream())
            }
            for (file in listOf(junk, good)) {
                activity.startCrop(file.path)
                // startCrop is expected to launch the crop screen for a result, and the test takes
                // that request.
                val crop = shadowOf(activity).nextStartedActivityForResult
                // Each result is delivered directly with the file's path, junk first, so the
                // activity must get past the failed decode and still show the good image.
                shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra("arg_crop_path", file.path))
            }
            // The green image from the second result becomes the sticker named background.
            assertTrue(waitFor { sticker(activity, "background") != null })
            // Gives a late exception up to 500 ms to surface; the returned value is not checked,
            // because the next line does the check.
            waitFor(500) { caught.isNotEmpty() }
            // Comparing with an empty list puts any caught exception into the failure message.
            assertEquals(emptyList<Throwable>(), caught)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    @Test
    fun missingProjectToastsAndCloses() {
        // Without a project folder the activity shows message_output_error and finishes.
        val activity = start(null)
        assertTrue(activity.isFinishing)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_output_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun projectWithoutSubjectOpensAnEmptyCanvas() {
        val dir = File(tmp.root, "empty").apply { mkdirs() }
        val activity = start(dir)
        assertFalse(activity.isFinishing)
        // waitFor must give up here, because no sticker may appear within 500 ms when the folder
        // has no subject.
        assertFalse(waitFor(500) { activity.getStickers().isNotEmpty() })
    }
}
