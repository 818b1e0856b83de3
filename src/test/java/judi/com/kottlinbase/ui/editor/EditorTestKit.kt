package judi.com.kottlinbase.ui.editor

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.xiaopo.flying.sticker.Sticker
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Shared steps for the editor tests: a project folder, the running editor, touches, a storage bucket. */
object EditorTestKit {
    /** A project folder with a 40x40 subject.png: an opaque 24x24 square (left half red, right half blue) in a transparent margin. */
    fun project(parent: File, name: String = "proj"): File {
        val dir = File(parent, name).apply { mkdirs() }
        val bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)
        for (x in 8 until 32) for (y in 8 until 32) bmp.setPixel(x, y, if (x < 20) Color.RED else Color.BLUE)
        File(dir, "subject.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return dir
    }

    fun start(project: File?): EditorActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), EditorActivity::class.java)
        if (project != null) intent.putExtra("arg_project", project.path)
        val activity = Robolectric.buildActivity(EditorActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    /** Starts the editor on the project and waits until the subject sticker is on the canvas. */
    fun startWithSubject(project: File): EditorActivity =
        start(project).also { a -> check(waitFor { sticker(a, "subject") != null }) { "no subject" } }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds (background work posts back to it). */
    fun waitFor(timeoutMs: Long = 10000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            idle()
            if (condition()) return true
            Thread.sleep(20)
        }
        return false
    }

    fun sticker(activity: EditorActivity, name: String): Sticker? = activity.getStickers().firstOrNull { it.name == name }

    fun touch(view: View, action: Int, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        val e = MotionEvent.obtain(t, t, action, x, y, 0)
        view.dispatchTouchEvent(e)
        e.recycle()
    }

    fun tap(view: View, x: Float, y: Float) {
        touch(view, MotionEvent.ACTION_DOWN, x, y)
        touch(view, MotionEvent.ACTION_UP, x, y)
    }

    /** Taps the middle of a shown view with a finger, dispatched through its window. */
    fun fingerTap(view: View) {
        val xy = IntArray(2).also { view.getLocationInWindow(it) }
        tap(view.rootView, xy[0] + view.width / 2f, xy[1] + view.height / 2f)
    }

    fun drag(view: View, x0: Float, y0: Float, x1: Float, y1: Float) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0)
        touch(view, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2)
        touch(view, MotionEvent.ACTION_MOVE, x1, y1)
        touch(view, MotionEvent.ACTION_UP, x1, y1)
    }

    /** Slides a laid-out SeekBar to the fraction of its track, as a finger would. */
    fun slide(bar: View, fraction: Float) {
        val x = bar.paddingLeft + fraction * (bar.width - bar.paddingLeft - bar.paddingRight)
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.height / 2f)
        touch(bar, MotionEvent.ACTION_MOVE, x, bar.height / 2f)
        touch(bar, MotionEvent.ACTION_UP, x, bar.height / 2f)
    }

    /** Lets animations and layout passes run. */
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))

    /** Clicks the item at position of a shown RecyclerView. */
    fun clickItem(list: RecyclerView, position: Int) {
        list.scrollToPosition(position)
        idle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /** Caches a category list the way the splash screen does, e.g. { l, cb -> l.fetchBgCats(cb) }. */
    fun cacheCategories(fetch: (judi.com.kottlinbase.ui.erase.EraseResourceLoader, judi.com.kottlinbase.ui.erase.EraseResourceLoader.LoadCallback) -> Unit) {
        var done = false
        fetch(judi.com.kottlinbase.ui.erase.EraseResourceLoader(RuntimeEnvironment.getApplication()),
            object : judi.com.kottlinbase.ui.erase.EraseResourceLoader.LoadCallback {
                override fun onProgress(fileName: String, per: Int) {}
                override fun onError(fileName: String?, e: Exception) { throw e }
                override fun onComplete(fileName: String?) { done = true }
            })
        check(waitFor { done })
    }

    /** A Firebase Storage root with bucket storage-bucket.example; files are given as path to colour. */
    fun bucket(root: File, files: Map<String, Int>): File {
        for ((path, color) in files) {
            val f = File(root, "storage-bucket.example/erase/$path").apply { parentFile!!.mkdirs() }
            val bmp = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        System.setProperty("storage.root", root.path)
        return root
    }
}
