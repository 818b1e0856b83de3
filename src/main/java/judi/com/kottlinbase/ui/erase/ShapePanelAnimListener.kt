/*
 * Drives the shape list's visibility around its slide animation. A show makes the list visible and
 * starts loading shapes as the slide begins.
 */
package judi.com.kottlinbase.ui.erase

import android.view.View
import android.view.animation.Animation
import uikit.SimpleAnimationListener

internal class ShapePanelAnimListener(
    private val visible: Boolean,
    private val target: BgEraseActivity
) : SimpleAnimationListener() {

    override fun onAnimationStart(animation: Animation?) {
        val panel = target.binding.filterList
        if (visible) {
            panel.visibility = View.VISIBLE
            BgEraseActivity.reloadShapes(target)
        }
    }

    /**
     * Hiding empties the shared shape list and refreshes the adapter after the slide ends, so
     * every reopen loads the list afresh.
     */
    override fun onAnimationEnd(animation: Animation?) {
        if (!visible) {
            val panel = target.binding.filterList
            panel.visibility = View.GONE
            BgEraseActivity.getShapeList(target).clear()
            panel.adapter?.notifyDataSetChanged()
        }
    }
}
