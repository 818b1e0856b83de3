/*
 * Drives the text panel. Typing updates the OutlineTextView preview, and a finger on stickerTab
 * saves the text as a TEXT_ sticker. Each sticker's format is then looked up by sticker name with
 * findTextFormat. A tap on a sticker reopens the editor on that format, its copy icon duplicates
 * it, and dismisView drops unsaved edits. The other tests check the saved bitmap's colour, alpha
 * and height, the layout at fixed screen sizes, and that each format control changes the preview's
 * rendered bitmap, compared before and after.
 */
package app.sticker.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.Paint
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xiaopo.flying.sticker.StickerView
import java.io.File
import judi.com.kottlinbase.R
import judi.com.kottlinbase.ui.editor.EditorActivity
import judi.com.kottlinbase.ui.editor.EditorTestKit
import judi.com.kottlinbase.ui.editor.EditorTestKit.clickItem
import judi.com.kottlinbase.ui.editor.EditorTestKit.fingerTap
import judi.com.kottlinbase.ui.editor.EditorTestKit.project
import judi.com.kottlinbase.ui.editor.EditorTestKit.settle
import judi.com.kottlinbase.ui.editor.EditorTestKit.slide
import judi.com.kottlinbase.ui.editor.EditorTestKit.startWithSubject
import judi.com.kottlinbase.ui.editor.EditorTestKit.tap
import judi.com.kottlinbase.ui.editor.EditorTestKit.touch
import judi.com.kottlinbase.ui.editor.EditorTestKit.waitFor
import judi.com.kottlinbase.ui.view.ColorListView
import judi.com.kottlinbase.ui.view.OutlineTextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextEditorFragmentTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @After
    fun clearRoot() {
        System.clearProperty("storage.root")
    }

    /**
     * Text stickers are picked out by their TEXT_ name prefix.
     */
    private fun texts(activity: EditorActivity) = activity.getStickers().filter { it.name.startsWith("TEXT_") }

    /** Types the text and taps Done with a finger, through the window. */
    private fun write(activity: EditorActivity, text: String) {
        activity.findViewById<EditText>(R.id.edt).setText(text)
        fingerTap(activity.findViewById(R.id.stickerTab))
        settle()
    }

    @Test
    fun newTextBecomesASticker_tapReopensItsFormat_copyCopiesIt_editReplacesIt() {
        val activity = startWithSubject(project(tmp.root))
        activity.findViewById<View>(R.id.itemText).performClick()
        settle()
        activity.findViewById<EditText>(R.id.edt).setText("Hello")
        // The preview pads the typed text with one space on each side.
        assertEquals(" Hello ", activity.findViewById<OutlineTextView>(R.id.tvText).text.toString())
        activity.findViewById<View>(R.id.formatTab).performClick()
        activity.findViewById<View>(R.id.spacingTab).performClick()
        // Right alignment is set before saving, so the reopened editor can be checked for it.
        activity.findViewById<View>(R.id.alignRightButton).performClick()
        write(activity, "Hello")
        val text = texts(activity).single()
        assertEquals("Hello", activity.findTextFormat(text.name)!!.text)
        // Saving closes the panel.
        assertNull(activity.supportFragmentManager.findFragmentById(R.id.panel_container))

        // A tap on the text sticker opens the editor on its format.
        val canvas = activity.findViewById<StickerView>(R.id.sticker_view)
        val s = canvas.width.toFloat()
        tap(canvas, s / 2, s / 2)
        settle()
        assertEquals("Hello", activity.findViewById<EditText>(R.id.edt).text.toString())
        // The preview opens with the text's own alignment.
        assertEquals(Gravity.END, activity.findViewById<OutlineTextView>(R.id.tvText).gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK)

        // Its copy icon (left-bottom of the frame) duplicates the sticker and its format.
        val scale = minOf(s / text.width, s / text.height) * 0.5f
        tap(canvas, (s - text.width * scale) / 2 + 1, (s + text.height * scale) / 2 - 1)
        // Exactly one text sticker other than the original must exist.
        val copy = texts(activity).single { it !== text }
        assertEquals("Hello", activity.findTextFormat(copy.name)!!.text)

        // Saving the open editor replaces the first sticker; the copy keeps its own format.
        write(activity, "Bye")
        assertEquals(2, texts(activity).size)
        // The first sticker object is gone, yet its name still finds a format, now reading "Bye".
        assertTrue(texts(activity).none { it === text })
        assertEquals("Bye", activity.findTextFormat(text.name)!!.text)
        assertEquals("Hello", activity.findTextFormat(copy.name)!!.text)

        // Reopened and closed with the cross: nothing changes.
        tap(canvas, s / 2, s / 2)
        settle()
        activity.findViewById<EditText>(R.id.edt).setText("Dropped")
        // The cross closes the editor without saving "Dropped".
        activity.findViewById<View>(R.id.dismisView).performClick()
        settle()
        assertEquals(setOf("Bye", "Hello"), texts(activity).map { activity.findTextFormat(it.name)!!.text }.toSet())
    }

    @Test
    fun redTextAtFullOpacityIsOpaqueInTheStickerAndKeepsBothLines() {
        val activity = startWithSubject(project(tmp.root))
        activity.findViewById<View>(R.id.itemText).performClick()
        settle()
        activity.findViewById<EditText>(R.id.edt).setText("Sunny Day\nhi")
        activity.findViewById<View>(R.id.formatTab).performClick()
        settle()
        val colors = activity.findViewById<ColorListView>(R.id.colorList)
        assertTrue(waitFor { (colors.adapter?.itemCount ?: 0) > 3 })
        clickItem(colors, 2) // red, opacity 100
        val preview = activity.findViewById<OutlineTextView>(R.id.tvText)
        // The preview's full height, padding included, taken before saving; the sticker bitmap
        // must match it.
        val whole = preview.layout.height + preview.totalPaddingTop + preview.totalPaddingBottom
        write(activity, "Sunny Day\nhi")

        val bmp = (texts(activity).single().drawable as BitmapDrawable).bitmap
        assertEquals(2, preview.layout.lineCount)
        assertEquals(whole, bmp.height)
        val pixels = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        assertTrue(pixels.contains(Color.RED))
        // At least one pixel is fully opaque, matching an opacity of 100.
        assertEquals(255, pixels.maxOf { Color.alpha(it) })
    }

    /**
     * The view's bounds in window coordinates.
     */
    private fun inWindow(v: View): Rect = IntArray(2).also { v.getLocationInWindow(it) }.let { Rect(it[0], it[1], it[0] + v.width, it[1] + v.height) }

    /** What the window shows where the view is. */
    private fun onScreen(v: View): Bitmap {
        val root = v.rootView
        val all = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
        val r = inWindow(v)
        // Crops the whole window drawing to the view's bounds, so anything covering the view would
        // show in the result.
        return Bitmap.createBitmap(all, r.left, r.top, r.width(), r.height())
    }

    @Test
    @Config(qualifiers = "w411dp-h731dp")
    fun withTheFormatTabOpenThePreviewShowsBothLinesAboveTheControlsAndTakesAColour() {
        val activity = startWithSubject(project(tmp.root))
        activity.findViewById<View>(R.id.itemText).performClick()
        settle()
        activity.findViewById<EditText>(R.id.edt).setText("Sunny Day\nhi")
        fingerTap(activity.findViewById(R.id.formatTab))
        settle()
        val colors = activity.findViewById<ColorListView>(R.id.colorList)
        assertTrue(waitFor { (colors.adapter?.itemCount ?: 0) > 3 })
        settle()

        val preview = activity.findViewById<OutlineTextView>(R.id.tvText)
        val shown = Rect().also { assertTrue(preview.getGlobalVisibleRect(it)) }
        assertEquals(2, preview.layout.lineCount)
        // The visible part is as tall as the view, so no line is clipped.
        assertEquals(preview.height, shown.height())
        // The preview and the format controls do not overlap in the window.
        assertFalse(Rect.intersects(inWindow(preview), inWindow(activity.findViewById(R.id.containerTextFormat))))
        val before = onScreen(preview)
        clickItem(colors, 2)
        settle()
        // The new colour changes what the window actually shows.
        assertFalse(onScreen(preview).sameAs(before))
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aFingerOnTheWordFontOpensTheFontList_toolbarWordsFitOnOneLine() {
        val activity = startWithSubject(project(tmp.root))
        // Every toolbar word must stay on one line, with its measured text no wider than its view.
        for (item in listOf(R.id.itemSubject, R.id.itemText, R.id.itemBorder, R.id.itemBackground, R.id.itemOverlay, R.id.itemResize, R.id.itemSticker)) {
            val word = activity.findViewById<TextView>(item)
            assertEquals(1, word.layout.lineCount)
            assertTrue(word.paint.measureText(word.text.toString()) <= word.width)
        }
        activity.findViewById<View>(R.id.itemText).performClick()
        settle()
        val fonts = activity.findViewById<View>(R.id.recyclerviewFont)
        assertEquals(View.GONE, fonts.visibility)
        // The search matches any view whose text contains "Font", so single keeps the one whose
        // text is exactly "Font".
        val words = ArrayList<View>().also { activity.window.decorView.findViewsWithText(it, "Font", View.FIND_VIEWS_WITH_TEXT) }
        fingerTap(words.single { (it as TextView).text == "Font" })
        settle()
        assertEquals(View.VISIBLE, fonts.visibility)
    }

    @Test
    fun eachFormatControlAndADownloadedFontChangeTheRenderedText() {
        val font = EditorTestKit::class.java.classLoader!!.getResourceAsStream("fonts/AndroidClock.ttf")!!.readBytes()
        // The font file is written into the bucket from the raw bytes, not created as a coloured
        // image.
        val root = EditorTestKit.bucket(tmp.newFolder("bucket"), mapOf("font/clock.jpg" to 0xFF808080.toInt()))
        File(root, "storage-bucket.example/erase/font/files/clock.ttf").apply { parentFile!!.mkdirs() }.writeBytes(font)
        val activity = startWithSubject(project(tmp.root))
        activity.findViewById<View>(R.id.itemText).performClick()
        settle()
        activity.findViewById<EditText>(R.id.edt).setText("Hello\nHi")
        settle()
        val preview = activity.findViewById<OutlineTextView>(R.id.tvText)
        // "last" holds the previous render; changes compares against it and then moves it on.
        var last: Bitmap = preview.toBitmap()
        fun changes(what: String, action: () -> Unit) {
            action()
            settle()
            val now = preview.toBitmap()
            assertFalse(what, now.sameAs(last))
            last = now
        }
        fun view(id: Int) = activity.findViewById<View>(id)
        val colors = activity.findViewById<ColorListView>(R.id.colorList)
        val size = activity.findViewById<View>(R.id.verticalSeekBar)
        // A press and release at 20% of the vertical bar's height sets a new size.
        changes("size") { touch(size, MotionEvent.ACTION_DOWN, size.width / 2f, size.height * 0.2f); touch(size, MotionEvent.ACTION_UP, size.width / 2f, size.height * 0.2f) }

        view(R.id.formatTab).performClick()
        settle()
        assertTrue(waitFor { (colors.adapter?.itemCount ?: 0) > 3 })
        changes("text colour") { clickItem(colors, 2) }
        changes("text opacity") { slide(view(R.id.valueSeekBar), 0.3f) }
        // Another colour keeps the opacity chosen.
        val opacity = (view(R.id.valueSeekBar) as SeekBar).progress
        changes("second text colour") { clickItem(colors, 3) }
        assertEquals(opacity, (view(R.id.valueSeekBar) as SeekBar).progress)
        view(R.id.bucketTab).performClick()
        changes("border") { clickItem(colors, 2) }
        view(R.id.shapeTab).performClick()
        changes("background") { clickItem(colors, 1) }
        view(R.id.eraseTab).performClick()
        settle()
        // An offset moved before any shadow exists: the first shadow colour centres the bar again.
        slide(view(R.id.shadowDxSeekBar), 0.9f)
        changes("shadow") { clickItem(colors, 2) }
        // 50 is the bar's centre, where the first shadow colour puts the offset back.
        assertEquals(50, (view(R.id.shadowDxSeekBar) as SeekBar).progress)
        changes("shadow blur") { slide(view(R.id.shadowBlurSeekBar), 0.2f) }
        view(R.id.spacingTab).performClick()
        changes("bold") { view(R.id.boldButton).performClick() }
        changes("italic") { view(R.id.italicButton).performClick() }
        view(R.id.underlineButton).performClick()
        // Underline is checked through the paint flags, not by comparing bitmaps.
        assertTrue(preview.paintFlags and Paint.UNDERLINE_TEXT_FLAG != 0)
        // Alignment moves the short second line to the right.
        preview.toBitmap()
        val centred = preview.layout.getLineLeft(1)
        view(R.id.alignRightButton).performClick()
        preview.toBitmap()
        assertTrue(preview.layout.getLineLeft(1) > centred)
        // The baseline is reset, because the underline and alignment steps were not compared with
        // changes.
        last = preview.toBitmap()
        changes("letter spacing") { slide(view(R.id.letterSpacingSeekBar), 0.8f) }
        // Line spacing pushes the second line down.
        val top = preview.layout.getLineTop(1)
        slide(view(R.id.lineSpacingSeekBar), 0.9f)
        preview.toBitmap()
        assertTrue(preview.layout.getLineTop(1) > top)
        // The baseline is reset again after a line-spacing step that was checked by layout, not by
        // bitmap.
        last = preview.toBitmap()
        // The border tab, opened after the spacing tab, offers its colours again.
        view(R.id.bucketTab).performClick()
        assertEquals(View.VISIBLE, colors.visibility)

        view(R.id.fontTab).performClick()
        val fonts = activity.findViewById<RecyclerView>(R.id.recyclerviewFont)
        // The bucket offers a single font.
        assertTrue(waitFor { fonts.adapter?.itemCount == 1 })
        settle()
        // A click downloads the font into files/fonts; the render must change once it is applied.
        changes("font") { clickItem(fonts, 0); assertTrue(waitFor { File(activity.filesDir, "files/fonts/clock.ttf").exists() }) }
    }
}
