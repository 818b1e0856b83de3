/*
 * Text view that can draw its text up to three times per frame: a shadow pass, an outline stroke
 * pass and a final fill pass, each with its own shader built from a GraColor. The setters store a
 * shader or sizes and invalidate, and onDraw reuses the shared text paint, changing its shadow,
 * style and shader between calls to the base draw. Shaders span from the padding corner to the
 * width and height the view has when the setter runs.
 */
package judi.com.kottlinbase.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.Log
import androidx.appcompat.widget.AppCompatTextView
import judi.com.kottlinbase.model.GraColor

class OutlineTextView : AppCompatTextView {
    private var strokeShader: LinearGradient? = null
    private var fillShader: LinearGradient? = null
    private var shadowShader: LinearGradient? = null
    private var strokeWidth: Float = 0f
    private var shadowRadius: Int = 0
    private var shadowDx: Int = 0
    private var shadowDy: Int = 0

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    }

    private fun createShader(color: GraColor): LinearGradient? {
        // A solid colour becomes a two-stop gradient of that colour, so every pass can use a
        // shader. A solid 0 returns null, which turns the shadow or stroke pass off, or lets the
        // text colour fill.
        if (color.type() == GraColor.TYPE_GRADIENT) {
            return LinearGradient(
                paddingLeft.toFloat(), paddingTop.toFloat(), width.toFloat(), height.toFloat(),
                color.colors.toIntArray(), null, Shader.TileMode.CLAMP
            )
        } else if (color.solidColor() != 0) {
            return LinearGradient(
                paddingLeft.toFloat(), paddingTop.toFloat(), width.toFloat(), height.toFloat(),
                intArrayOf(color.solidColor(), color.solidColor()), null, Shader.TileMode.CLAMP
            )
        }
        return null
    }

    /**
     * Renders the view, background included, into a new bitmap of its current size. A width or
     * height of 0 cannot make a bitmap, so the view must be laid out first.
     */
    fun toBitmap(): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        draw(canvas)
        return bitmap
    }

    fun applyColorBackground(color: GraColor) {
        if (color.type() == GraColor.TYPE_GRADIENT) {
            val drawable = GradientDrawable(color.orientation, color.colors.toIntArray())
            // Both coloured cases round the background corners by 20 px, and a solid 0 removes the
            // background.
            drawable.cornerRadius = 20F
            background = drawable
        } else if (color.solidColor() != 0) {
            val drawable = GradientDrawable(color.orientation, intArrayOf(color.solidColor(), color.solidColor()))
            drawable.cornerRadius = 20F
            background = drawable
        } else {
            background = null
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (shadowRadius > 0 && shadowShader != null) {
            // The shadow pass draws with a black shadow layer, then clears the layer so the later
            // passes draw without one.
            paint.setShadowLayer(shadowRadius.toFloat(), shadowDx.toFloat(), shadowDy.toFloat(), Color.BLACK)
            paint.shader = shadowShader
            super.onDraw(canvas)
            paint.clearShadowLayer()
        }

        if (strokeWidth > 0 && strokeShader != null) {
            // The outline is drawn at strokeWidth px over the shadow pass, before the fill pass.
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidth
            paint.shader = strokeShader
            super.onDraw(canvas)
        }

        // Resets the style and shader left by the earlier passes; without a fill shader the text
        // colour fills.
        paint.style = Paint.Style.FILL
        paint.shader = fillShader
        super.onDraw(canvas)
    }

    fun setFillColor(textColor: GraColor) {
        fillShader = createShader(textColor)
        Log.d("TAG", ": $width/$height")
        invalidate()
    }

    fun setShadow(color: GraColor, dx: Int, dy: Int, radius: Int) {
        // A radius of 0 or less turns the shadow pass off, even when a shader is set.
        shadowRadius = radius
        shadowDx = dx
        shadowDy = dy
        shadowShader = createShader(color)
        invalidate()
    }

    fun setStrokeColor(color: GraColor) {
        strokeShader = createShader(color)
        invalidate()
    }

    /**
     * Only stores the width without invalidating, so the change shows on the next redraw. A width
     * of 0 or less turns the stroke pass off.
     */
    fun setStrokeWidth(width: Float) {
        strokeWidth = width
    }
}
