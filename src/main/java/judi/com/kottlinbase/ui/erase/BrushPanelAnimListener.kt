/*
 * Shows or hides the activity's ratioLayout around a slide animation. The panel becomes visible
 * when a show starts and gone when a hide ends, so either slide plays on a visible panel.
 */
package judi.com.kottlinbase.ui.erase

import android.view.View
import android.view.animation.Animation
import uikit.SimpleAnimationListener

internal class BrushPanelAnimListener(
    private val visible: Boolean,
    private val target: BgEraseActivity
) : SimpleAnimationListener() {

    override fun onAnimationStart(animation: Animation?) {
        val overlay = target.binding.ratioLayout
        if (visible) {
            overlay.visibility = View.VISIBLE
        }
    }

    override fun onAnimationEnd(animation: Animation?) {
        if (!visible) {
            target.binding.ratioLayout.visibility = View.GONE
        }
    }
}
