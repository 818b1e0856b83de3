/*
 * Robolectric tests for the background erase screen, run with native graphics so bitmaps hold real
 * pixel values. Each test draws a PNG with photo, opens the screen through start or cut, and pumps
 * the main looper with waitFor until the background auto cut has added a MaskImageView as the
 * container's second child. Tools are then driven by clicking bound views and by touches mapped
 * through the image matrix. Results are read from the view's final bitmap or from subject.png in
 * the cutout manager's output folder. Two system properties set by some tests are cleared after
 * each test so the next one starts from defaults.
 */
package judi.com.kottlinbase.ui.erase

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.segment.CroppedGraphCutSegmenter
import eraseview.MaskImageView
import eraseview.ShaderOverlayView
import judi.com.kottlinbase.R
import judi.com.kottlinbase.ui.editor.EditorActivity
import judi.com.kottlinbase.ui.guide.GuideActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BgEraseActivityTest {
    /**
     * Holds the photos and the local storage tree; JUnit creates a fresh folder before each test
     * and deletes it afterwards.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    @After
    fun clearSettings() {
        // The shape test points downloads at the temporary folder; clearing the property keeps
        // that setting out of later tests.
        System.clearProperty("storage.root")
        // Set only by the cropped segmenter test; clearing it returns later tests to the default
        // segmenter choice.
        System.clearProperty("remoteconfig.bgerase_segment_type")
    }

    /** A blue disc on a white 200x160 background (or a blue subject drawn by [draw] on w x h), saved as PNG. */
    private fun photo(w: Int = 200, h: Int = 160, draw: Canvas.(Paint) -> Unit = { drawCircle(100f, 80f, 50f, it) }): File {
        // ARGB_8888 keeps full colour and alpha, so the saved PNG matches what was drawn.
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        Canvas(bmp).apply {
            drawColor(Color.WHITE)
            // The draw lambda gets a paint already set to the subject's blue, so callers only give
            // a shape; the default is a radius 50 disc centred in 200x160, covering x 50..150 and
            // y 30..130.
            draw(Paint().apply { color = Color.rgb(30, 90, 200) })
        }
        // newFile gives a new empty file on each call, so several photos in one test never
        // overwrite each other.
        return tmp.newFile().apply { outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }

    /**
     * idleFor moves the paused looper clock forward by ms and runs the tasks due in that span, so
     * delayed posts also fire; a bare idle would run only tasks due now.
     */
    private fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun waitFor(done: () -> Boolean) {
        // Wall-clock deadline: the cut runs on real background threads, which the looper clock
        // does not drive.
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            // Fails the test instead of looping forever if the condition never holds within 30 s.
            assertTrue("timed out", System.currentTimeMillis() < end)
            // The sleep lets background work advance; the idle below then runs whatever it posted
            // back to the main thread.
            Thread.sleep(20)
            idle()
        }
        // One more pass after success, so follow-up tasks posted with the result run before the
        // assertions.
        idle()
    }

    private fun start(path: String?): BgEraseActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), BgEraseActivity::class.java)
        // A null path leaves the extra out, the case the missing image test checks.
        path?.let { intent.putExtra("arg_image_uri", it) }
        // setup drives the activity through create, start and resume and makes it visible, so the
        // cut starts before this returns.
        return Robolectric.buildActivity(BgEraseActivity::class.java, intent).setup().get()
    }

    /** Opens the screen on [photo] and waits for the auto cut to show the mask view. */
    private fun cut(image: File = photo()): Pair<BgEraseActivity, MaskImageView> {
        val activity = start(image.path)
        // The mask view is added as the second child once the cut is shown; waiting on the count
        // avoids casting before it exists.
        waitFor { activity.binding.imageContainer.childCount == 2 }
        return activity to activity.binding.imageContainer.getChildAt(1) as MaskImageView
    }

    /** Alpha of the edited subject at a fraction of its size. */
    private fun alpha(view: MaskImageView, fx: Float, fy: Float): Int =
        view.finalBitmap.let { Color.alpha(it.getPixel((it.width * fx).toInt(), (it.height * fy).toInt())) }

    /** Drags a finger through points given as fractions of the image, [dy] view pixels lower. */
    private fun drag(view: MaskImageView, vararg points: Pair<Float, Float>, dy: Float = 0f) {
        // Points are fractions of the bitmap's intrinsic size mapped through the image matrix into
        // view pixels, so they hit the same spot however the picture is scaled; 0.5 to 0.5 on
        // 200x160 is image point (100, 80) before mapping.
        val xy = points.map {
            floatArrayOf(it.first * view.drawable.intrinsicWidth, it.second * view.drawable.intrinsicHeight)
                .also { p -> view.imageMatrix.mapPoints(p) }
        }
        // One DOWN, a MOVE per point after the first, then UP: a single point gives DOWN, UP; four
        // points give DOWN, three MOVEs, UP.
        val actions = listOf(MotionEvent.ACTION_DOWN) + List(xy.size - 1) { MotionEvent.ACTION_MOVE } + MotionEvent.ACTION_UP
        // The action list is one longer than the points, so minOf clamps the last index and UP
        // repeats the final point.
        actions.forEachIndexed { i, action ->
            val p = xy[minOf(i, xy.lastIndex)]
            // dy is added after mapping, in view pixels, so it moves the finger without moving the
            // target in image space.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p[0], p[1] + dy, 0))
        }
    }

    /**
     * A spec forcing the given size, used to rerun measure and layout without changing the list's
     * dimensions.
     */
    private fun exactly(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)

    /**
     * Decodes the saved file rather than the shown bitmap, so assertions see what was written to
     * disk.
     */
    private fun subjectOf(activity: BgEraseActivity): Bitmap =
        File(activity.cutoutManager!!.outputDir, "subject.png").readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }

    @Test
    fun autoCutWritesInputAndMaskAndShowsTheSubject() {
        val (activity, mask) = cut()

        val dir = File(activity.cutoutManager!!.outputDir)
        // The project folder sits directly under filesDir/detector.
        assertEquals(File(activity.filesDir, "detector"), dir.parentFile)
        assertTrue(File(dir, "input.jpg").length() > 0 && File(dir, "mask.jpg").length() > 0)
        // Centre of the disc is opaque; both sample corners (2% and 97%) lie on the white
        // background, which must be fully transparent.
        assertTrue(alpha(mask, 0.5f, 0.5f) > 250)
        assertEquals(0, alpha(mask, 0.02f, 0.02f))
        assertEquals(0, alpha(mask, 0.97f, 0.97f))
    }

    @Test
    fun theAutoCutToolAgainReplacesTheShaderOverlay() {
        val (activity, mask) = cut()
        activity.binding.tvAiCut.performClick()
        // Identity check: a new mask view must replace the old one, not just keep the count at
        // two.
        waitFor { activity.binding.imageContainer.childCount == 2 && activity.binding.imageContainer.getChildAt(1) !== mask }

        val panel = activity.binding.panelLayout
        // Exactly one overlay after a second cut shows the old overlay is replaced rather than
        // stacked.
        assertEquals(1, (0 until panel.childCount).count { panel.getChildAt(it) is ShaderOverlayView })
    }

    @Test
    fun remoteConfigSelectsTheCroppedSegmenter() {
        // Set before the screen starts, so the value is in place when the cut chooses its
        // segmenter.
        System.setProperty("remoteconfig.bgerase_segment_type", "1")
        val (activity, mask) = cut()

        assertTrue(activity.createSegmenter() is CroppedGraphCutSegmenter)
        assertTrue(alpha(mask, 0.5f, 0.5f) > 250)
        assertEquals(0, alpha(mask, 0.02f, 0.02f))
    }

    @Test
    fun eraseAndRestoreBrushesWithUndoAndRedo() {
        val (activity, mask) = cut()
        activity.binding.brightnessSeekBar.progress = 0 // radius 5
        activity.binding.contrastSeekBar.progress = 100 // brush 100 px above the finger

        // The finger lands 100 view pixels below the centre; with the 100 px offset above the
        // finger the brush erases the centre itself, while a point a tenth of the image lower
        // stays opaque.
        drag(mask, 0.5f to 0.5f, dy = 100f)
        assertEquals(0, alpha(mask, 0.5f, 0.5f))
        assertTrue(alpha(mask, 0.5f, 0.6f) > 250)
        // titleText shows the number of steps that can be undone, one after a single stroke.
        assertEquals("1", activity.binding.titleText.text.toString())

        activity.binding.label10.performClick() // restore
        activity.binding.contrastSeekBar.progress = 50 // no offset
        // No offset now, so the restore brush paints right at the 3% corner, which the auto cut
        // had made transparent.
        drag(mask, 0.03f to 0.03f)
        assertEquals(255, alpha(mask, 0.03f, 0.03f))

        // Counts trace the history: erase and restore give 2 undo steps; undo leaves 1 undo and 1
        // redo; redo gives 2 undo again.
        activity.binding.titleText.performClick() // undo
        assertEquals(0, alpha(mask, 0.03f, 0.03f))
        assertEquals("1", activity.binding.subtitleText.text.toString())
        activity.binding.subtitleText.performClick() // redo
        assertEquals(255, alpha(mask, 0.03f, 0.03f))
        assertEquals("2", activity.binding.titleText.text.toString())
    }

    @Test
    fun outlineKeepsTheLoopAndFillRangeClearsTheTouchedColour() {
        val (activity, mask) = cut()
        activity.binding.brightnessSeekBar.progress = 0

        activity.binding.label2.performClick() // outline
        // Four points trace a closed square from 0.4 to 0.6 around the centre; outline keeps only
        // what lies inside the loop.
        drag(mask, 0.4f to 0.4f, 0.6f to 0.4f, 0.6f to 0.6f, 0.4f to 0.6f)
        assertTrue(alpha(mask, 0.5f, 0.5f) > 250)
        // 0.3 across is on the disc (which spans 0.25 to 0.75) but outside the loop, so it is
        // cleared too.
        assertEquals(0, alpha(mask, 0.3f, 0.5f))

        activity.binding.label9.performClick() // fill range
        activity.binding.label13.performClick() // threshold 80
        activity.binding.brightnessSeekBar.progress = 100 // radius 80
        // Threshold buttons are exclusive: selecting the 80 one leaves its neighbour unselected.
        assertTrue(activity.binding.label13.isSelected && !activity.binding.label14.isSelected)
        drag(mask, 0.5f to 0.5f)
        assertEquals(0, alpha(mask, 0.5f, 0.5f))
        // Both sample points are the disc's blue, so one touch at the centre clears every matching
        // pixel within the 80 radius, not only the touched one.
        assertEquals(0, alpha(mask, 0.55f, 0.45f))
    }

    @Test
    fun edgeSizeRefinesTheMask() {
        val (activity, mask) = cut()

        activity.binding.label3.performClick() // edge size
        activity.binding.label5.performClick() // 7
        // The refinement runs off the main thread; the undo count reaching 1 shows its result has
        // landed.
        waitFor { activity.binding.titleText.text.toString() == "1" }

        // The refined mask is cached as a PNG named by the view's caching id in the project
        // folder.
        assertTrue(File(activity.cutoutManager!!.outputDir, mask.cachingId + ".png").exists())
        assertTrue(alpha(mask, 0.5f, 0.5f) in 240..250) // matte at most 250, kept in an RGB_565 bitmap
        assertEquals(0, alpha(mask, 0.02f, 0.02f))
    }

    @Test
    fun shapeToolDownloadsAnOpaqueBlackShapeAndCropsTheImageToIt() {
        // Builds the storage tree the shape list is read from: a 100x100 opaque black disc on a
        // transparent background.
        val shapes = File(tmp.root, "storage-bucket.example/erase/shape").apply { mkdirs() }
        val disc = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        Canvas(disc).drawCircle(50f, 50f, 50f, Paint().apply { color = Color.BLACK })
        File(shapes, "disc.png").outputStream().use { disc.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Set before the screen starts, so the shape list is read from this folder.
        System.setProperty("storage.root", tmp.root.path)
        val (activity, _) = cut()

        activity.binding.label11.performClick() // shape
        // Without an item animator changes apply at once, so child 0 stays the bound item for the
        // checks below.
        val list = activity.binding.filterList.apply { itemAnimator = null }
        waitFor { list.childCount == 1 }
        waitFor { list.getChildAt(0).findViewById<ImageView>(R.id.imageView4)!!.drawable is BitmapDrawable } // thumbnail
        // The downloaded shape list is cached as JSON under filesDir/data.
        assertTrue(File(activity.filesDir, "data/shapes.json").readText().contains("disc.png"))
        // Looks the view up on each call, since the rebinding below may change the item's views.
        val progress = { list.getChildAt(0).findViewById<View>(R.id.progressBar)!!.visibility }
        list.getChildAt(0).performClick()
        list.measure(exactly(list.width), exactly(list.height)) // a layout pass rebinds the tapped item
        list.layout(list.left, list.top, list.right, list.bottom)
        assertEquals(View.VISIBLE, progress()) // downloading
        waitFor { progress() == View.GONE } // local
        // The tapped shape file is saved under filesDir/files/shape.
        assertTrue(File(activity.filesDir, "files/shape/disc.png").exists())
        // the cropper shows the shape at 2/3 of its size: near a corner of that square the default
        // rounded square is white, the disc is not
        waitFor {
            val mask = activity.binding.cropView.croppedBitmap!!
            // Worked case: a 300x300 mask gives side 200 and samples (74, 74), about 0.54 of the
            // side from centre, outside the disc's 0.5 radius but inside a rounded square.
            val side = minOf(mask.width, mask.height) * 2 / 3
            Color.red(mask.getPixel(mask.width / 2 - side * 38 / 100, mask.height / 2 - side * 38 / 100)) < 128
        }

        activity.binding.confirmButton.performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val subject = subjectOf(activity)
        assertTrue(Color.alpha(subject.getPixel(subject.width / 2, subject.height / 2)) == 255)
        // A tenth in from the corner lies outside the disc crop, so the saved subject is
        // transparent there.
        assertEquals(0, Color.alpha(subject.getPixel(subject.width / 10, subject.height / 10)))
    }

    @Test
    fun nextSavesTheSubjectAndOpensTheEditor() {
        val (activity, _) = cut()

        activity.binding.confirmButton.performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(EditorActivity::class.java.name, next.component!!.className)
        // The editor receives the same project folder the cut was saved in.
        assertEquals(activity.cutoutManager!!.outputDir, next.getStringExtra("arg_project"))
        val subject = subjectOf(activity) // cropped to the disc: about 160 of the 320 px wide view
        assertTrue(subject.width in 150..175 && subject.height in 150..175)
    }

    @Test
    fun portraitPhotoKeepsItsAspectOnScreenAndInTheSubject() {
        val (activity, mask) = cut(photo(150, 200) { drawRect(45f, 40f, 105f, 160f, it) }) // a 60x120 bar

        // The 150x200 photo keeps its 0.75 aspect in the shown drawable.
        assertEquals(0.75f, mask.drawable.intrinsicWidth / mask.drawable.intrinsicHeight.toFloat(), 0.01f)
        assertTrue(alpha(mask, 0.5f, 0.5f) > 250)
        // 0.15 of 150 is x 22, left of the bar's x 45 edge, so it is cleared.
        assertEquals(0, alpha(mask, 0.15f, 0.5f))
        activity.binding.confirmButton.performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val subject = subjectOf(activity)
        // The saved subject is cropped to the 60x120 bar, giving 0.5.
        assertEquals(0.5f, subject.width / subject.height.toFloat(), 0.05f)
    }

    @Test
    fun closeAsksThenClearsTheProjectFolder() {
        val (activity, _) = cut()

        activity.binding.btnClose.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.message_confirm_cancel_design),
            dialog.findViewById<TextView>(R.id.label_text)!!.text.toString())
        // button_one confirms; cancelling is not covered here.
        dialog.findViewById<TextView>(R.id.button_one)!!.performClick()

        // The folder must still exist (list is non-null) but hold no files.
        assertTrue(File(activity.cutoutManager!!.outputDir).list()!!.isEmpty())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun guideOpensForTheSelectedToolAndPatternButtonCycles() {
        val (activity, _) = cut()

        activity.binding.label2.performClick() // outline
        // Opens the guide for the currently selected tool; the mode goes in the arg_mode extra.
        activity.binding.rotateButton.performClick()
        val guide = shadowOf(activity).nextStartedActivity
        assertEquals(GuideActivity::class.java.name, guide.component!!.className)
        assertEquals(MaskImageView.MODE_OUTLINE, guide.getIntExtra("arg_mode", -1))

        activity.binding.leftButton.performClick()
        val pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        // Draws the current drawable into a single pixel to read its colour, which changes after
        // the cycling click.
        activity.binding.leftButton.drawable.apply { setBounds(0, 0, 1, 1); draw(Canvas(pixel)) }
        assertEquals(Color.parseColor("#FFD6E4F0"), pixel.getPixel(0, 0)) // img_pattern_mesh
    }

    @Test
    fun erasingEverythingSavesTheWholeImage() {
        val (activity, mask) = cut()
        activity.binding.brightnessSeekBar.progress = 100 // radius 80
        // With the 80 radius, four full-width strokes at 10, 40, 70 and 95% of the height clear
        // the whole image.
        listOf(0.1f, 0.4f, 0.7f, 0.95f).forEach { y -> drag(mask, 0f to y, 1f to y) }

        activity.binding.confirmButton.performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val subject = subjectOf(activity)
        // With nothing opaque left, saving keeps the full image width instead of cropping.
        assertEquals(mask.drawable.intrinsicWidth, subject.width)
        assertEquals(0, Color.alpha(subject.getPixel(subject.width / 2, subject.height / 2)))
    }

    @Test
    fun missingImageShowsTheErrorAndCloses() {
        val activity = start(null)

        // Without an image extra the screen toasts the output error and finishes during setup.
        assertEquals(activity.getString(R.string.message_output_error), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun failedSegmentationShowsTheErrorDialog() {
        // The path points at a file that was never written, so the cut fails.
        val activity = start(File(tmp.root, "missing.png").path)

        // The dialog appears once the failed background cut posts back; waiting on its button
        // avoids reading a half-built dialog.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.button_one) != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.message_detect_failed),
            dialog.findViewById<TextView>(R.id.label_text)!!.text.toString())
        dialog.findViewById<TextView>(R.id.button_one)!!.performClick()
        assertTrue(activity.isFinishing)
    }
}
