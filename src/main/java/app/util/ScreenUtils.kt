/*
 * Helpers for screen width, dp-to-px rounding and running code once after layout.
 */
package app.util

import android.content.Context
import android.view.View
import android.view.ViewTreeObserver

object ScreenUtils {

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    /**
     * Adding 0.5 before truncating rounds positive results: 10 dp at density 2.625 gives 26.75, so
     * 26 px.
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    /** Runs action once, after the view's next layout pass. */
    @JvmStatic
    fun afterLayout(view: View, action: () -> Unit) {
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed before action runs, so a layout that action triggers does not call it
                // again.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                action()
            }
        })
    }
}
