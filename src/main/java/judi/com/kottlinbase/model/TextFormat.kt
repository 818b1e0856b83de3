package judi.com.kottlinbase.model

import androidx.core.graphics.ColorUtils

/**
 * Everything the text editor sets on one text sticker; its id is the sticker's name. Each
 * xxx(progress) takes a 0..100 slider value and normalXxx() gives the slider value back.
 * Opacities are kept apart and written as the alpha of the stored colours, so repeated edits do
 * not compound.
 */
class TextFormat(var id: String, var text: String) {

    companion object {
        const val NORMAL = 0
        const val BOLD = 1
        const val UNDERLINE = 2
        const val ITALIC = 4

        const val CENTER = 0
        const val LEFT = 1
        const val RIGHT = 2
    }

    var font: String = ""
    var textSize: Float = 40f
    var textStyle: Int = NORMAL
    var textAlign: Int = CENTER
    var textColor: GraColor = GraColor.white()
    var background: GraColor = GraColor()
    var borderColor: GraColor = GraColor()
    var borderWeight: Float = 0f
    var shadowColor: GraColor = GraColor()
    var shadowX: Int = 0
    var shadowY: Int = 0
    var shadowBlur: Int = 0
    var spacing: Float = 0f
    var lineSpacing: Float = 1f

    private var textAlpha = 255
    private var bgAlpha = 255
    private var shadowAlpha = 255

    val isBold: Boolean get() = textStyle and BOLD != 0
    val isItalic: Boolean get() = textStyle and ITALIC != 0
    val isUnderLine: Boolean get() = textStyle and UNDERLINE != 0

    /** Pads every line with a space at both ends so italic overhang, stroke and shadow stay inside the view. */
    fun fixClipText(): String = text.split("\n").joinToString("\n") { " $it " }

    fun copy(): TextFormat {
        val c = TextFormat(id, text)
        c.font = font; c.textSize = textSize; c.textStyle = textStyle; c.textAlign = textAlign
        c.textColor = textColor.clone(); c.background = background.clone()
        c.borderColor = borderColor.clone(); c.borderWeight = borderWeight
        c.shadowColor = shadowColor.clone(); c.shadowX = shadowX; c.shadowY = shadowY; c.shadowBlur = shadowBlur
        c.spacing = spacing; c.lineSpacing = lineSpacing
        c.textAlpha = textAlpha; c.bgAlpha = bgAlpha; c.shadowAlpha = shadowAlpha
        return c
    }

    // 0..100 -> 12..92 sp
    fun textSize(progress: Int) { textSize = 12f + progress * 0.8f }

    fun textColor(color: GraColor) { textColor = withAlpha(color, textAlpha) }
    fun textOpacity(progress: Int) { textAlpha = toAlpha(progress); textColor = withAlpha(textColor, textAlpha) }
    fun normalTextOpacity(): Int = toProgress(textAlpha)

    fun bgColor(color: GraColor) { background = withAlpha(color, bgAlpha) }
    fun bgOpacity(progress: Int) { bgAlpha = toAlpha(progress); background = withAlpha(background, bgAlpha) }
    fun normalBgOpacity(): Int = toProgress(bgAlpha)

    fun borderColor(color: GraColor) { borderColor = color.clone() }
    // 0..100 -> 0..20 px
    fun borderWeight(progress: Int) { borderWeight = progress / 5f }
    fun normalBorderWeight(): Int = Math.round(borderWeight * 5)

    fun shadowColor(color: GraColor) { shadowColor = withAlpha(color, shadowAlpha) }
    fun shadowOpacity(progress: Int) { shadowAlpha = toAlpha(progress); shadowColor = withAlpha(shadowColor, shadowAlpha) }
    fun normalShadowOpacity(): Int = toProgress(shadowAlpha)
    // 0..100 -> radius 0..20 px
    fun shadowBlur(progress: Int) { shadowBlur = progress / 5 }
    fun normalShadowBlur(): Int = shadowBlur * 5
    // 0..100 -> offset -25..25 px, 50 = no offset
    fun shadowTranslate(x: Int, y: Int) { shadowX = (x - 50) / 2; shadowY = (y - 50) / 2 }
    fun normalShadowTranslate(): IntArray = intArrayOf(shadowX * 2 + 50, shadowY * 2 + 50)

    // 0..100 -> letter spacing 0..0.5 em
    fun spacing(progress: Int) { spacing = progress / 200f }
    fun normalSpacing(): Int = Math.round(spacing * 200)
    // 0..100 -> line spacing multiplier 0.5..2.5 (1.0 = slider 25)
    fun lineSpacing(progress: Int) { lineSpacing = 0.5f + progress / 50f }
    fun normalLineSpacing(): Int = Math.round((lineSpacing - 0.5f) * 50)

    private fun toAlpha(progress: Int) = Math.round(progress.coerceIn(0, 100) * 2.55f)
    private fun toProgress(alpha: Int) = Math.round(alpha / 2.55f)

    /** A copy of the colour with the given alpha; "none" stays none. */
    private fun withAlpha(color: GraColor, alpha: Int): GraColor {
        val c = color.clone()
        if (!c.isNone()) c.colors = c.colors.map { ColorUtils.setAlphaComponent(it, alpha) }.toMutableList()
        return c
    }
}
