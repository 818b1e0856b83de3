/*
 * Color fill that is solid when it holds one color and a gradient with an orientation when it
 * holds more. type() derives the kind from the list size alone. clone() copies the color list, so
 * editing the copy's colors leaves the source unchanged.
 */
package judi.com.kottlinbase.model

import android.graphics.Color
import android.graphics.drawable.GradientDrawable

data class GraColor(var name: String = "",
                    var colors: MutableList<Int> = mutableListOf(0),
                    var orientation: GradientDrawable.Orientation = GradientDrawable.Orientation.TOP_BOTTOM)
    : SelectItem(false), Cloneable {

    companion object {
        var TYPE_SOLID = 1
        var TYPE_GRADIENT = 2

        fun black() = GraColor("BLACK", mutableListOf(Color.BLACK))
        fun white() = GraColor("WHITE", mutableListOf(Color.WHITE))
        fun test() = GraColor("test", mutableListOf(Color.BLUE, Color.RED))
    }

    fun type(): Int {
        return if (colors.size > 1) {
            TYPE_GRADIENT
        } else {
            TYPE_SOLID
        }
    }

    public override fun clone(): GraColor {
        var clone = GraColor()
        clone.name = name
        clone.colors = colors.toMutableList()
        clone.orientation = orientation
        return clone
    }

    /**
     * An empty list also counts as none, because size 0 is solid and solidColor() then returns 0.
     */
    fun isNone() = this.type() == TYPE_SOLID && this.solidColor() == 0
    fun isSolid() = this.type() == TYPE_SOLID
    fun solidColor() = if (this.colors.isNotEmpty()) this.colors.first() else 0
}
