/*
 * Drives sizeLayout's visibility around its slide animation; a show makes the panel visible as the
 * slide begins.
 */
package judi.com.kottlinbase.ui.erase

import android.view.View
import android.view.animation.Animation
import uikit.SimpleAnimationListener

internal class ToolPanelAnimListener(
    private val visible: Boolean,
    private val target: BgEraseActivity
) : SimpleAnimationListener() {

    override fun onAnimationStart(animation: Animation?) {
        val panel = target.binding.sizeLayout
        if (visible) {
            panel.visibility = View.VISIBLE
        }
    }

    /**
     * After a hide ends, every child's selection is cleared and label4 is selected before the
     * panel is marked gone, so the next feather starts from label4's brush size of 3.
     */
    override fun onAnimationEnd(animation: Animation?) {
        if (!visible) {
            val panel = target.binding.sizeLayout
            
            repeat(panel.childCount) { index ->
                panel.getChildAt(index).isSelected = false
            }
            
            target.binding.label4.isSelected = true
            panel.visibility = View.GONE
        }
    }
}
