/*
 * Effect settings for a subject: a border with a weight and a GraColor, and a shadow with a radius
 * and x/y offsets. The shadow fields are stored in small ranges. The normal* getters and the
 * setters convert them through RangeMapper, with 0–100 as the other bound pair.
 */
package judi.com.kottlinbase.model

import util.RangeMapper

data class SubjectFx(var thumb: String,
                     var type: Int,
                     //border
                     var borderWeight: Int = 15,
                     var borderColor: GraColor = GraColor.white(),
                     //shadow
                     var shadowRadius: Int = 0, var shadowX: Int = 0, var shadowY: Int = 0) : SelectItem(false) {

    companion object {
        val NONE = 1
        val BORDER = 2
        val SHADOW = 4
    }

    fun normalShadowBlur() = RangeMapper.mapRange(shadowRadius.toFloat(), 1f, 10f, 0f, 100f).toInt()

    fun normalShadowTranslate() = intArrayOf(
            RangeMapper.mapRange(shadowX.toFloat(), -10f, 10f, 0f, 100f).toInt(),
            RangeMapper.mapRange(shadowY.toFloat(), -10f, 10f, 0f, 100f).toInt()
    )

    /**
     * toInt() truncates the mapped value, so a round trip through the 0–100 scale can lose
     * precision.
     */
    fun shadowBlur(radius: Int) {
        shadowRadius = RangeMapper.mapRange(radius.toFloat(), 0f, 100f, 1f, 10f).toInt()
    }

    fun shadowTranslate(x: Int, y: Int) {
        shadowX = RangeMapper.mapRange(x.toFloat(), 0f, 100f, -10f, 10f).toInt()
        shadowY = RangeMapper.mapRange(y.toFloat(), 0f, 100f, -10f, 10f).toInt()
    }
}
