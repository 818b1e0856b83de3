/*
 * Frame layout that stacks a full-size image view under an ImageCropper and keeps its own size to
 * a given aspect ratio. It cuts the stored source image with a mask bitmap using OpenCV. Callers
 * set the ratio and the image, then a mask for the cropper. cropWithMask works on the stored
 * source image, not on what is displayed. An empty pattern named by an attribute is applied to the
 * cropper after a post.
 */
package judi.com.kottlinbase.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import crop.BitmapMask
import crop.ImageCropper
import drawable.RepeatingDrawable
import judi.com.kottlinbase.R
import kotlin.math.roundToInt
import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.Mat
import org.opencv.core.Rect
import org.opencv.core.Scalar
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

class ShapeCropView : FrameLayout {
    private var imageView: ImageView? = null
    private var cropper: ImageCropper? = null
    /**
     * Width divided by height, where 0 means no ratio and measuring falls through to the default.
     */
    private var aspectRatio: Float = 0F
    private var emptyPatternRes: Int = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (aspectRatio != 0F) {
            var w = View.MeasureSpec.getSize(widthMeasureSpec)
            var h = View.MeasureSpec.getSize(heightMeasureSpec)
            // shrink one side so the view keeps the aspect ratio
            if (w / aspectRatio < h) {
                // With a ratio of 2 and 1000x800 available, 1000/2 = 500 < 800, so the height
                // becomes 500. With 1000x400, the width becomes 400*2 = 800.
                h = (w / aspectRatio).roundToInt()
            } else {
                w = (h * aspectRatio).roundToInt()
            }
            super.onMeasure(
                View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY)
            )
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    private var sourceImage: Bitmap? = null

    val croppedBitmap: Bitmap?
        get() = cropper?.croppedBitmap

    private fun applyEmptyPattern() {
        setEmptyPattern(emptyPatternRes)
    }

    fun setEmptyPattern(resId: Int) {
        val drawable = ContextCompat.getDrawable(context, resId)
        drawable?.let {
            val pd = RepeatingDrawable(drawable, Shader.TileMode.REPEAT)
            cropper?.setImageDrawable(pd)
        }
    }

    fun setImage(bitmap: Bitmap) {
        imageView?.setImageBitmap(bitmap)
        sourceImage = bitmap
    }

    fun setAspectRatio(width: Float, height: Float) {
        aspectRatio = width / height
    }

    fun cropWithMask(clipMask: Bitmap): Bitmap? {
        if (sourceImage == null) {
            return null
        }
        val mask = Mat()
        Utils.bitmapToMat(clipMask, mask)
        // The mask is stretched to the source size so mask pixels line up one to one with source
        // pixels.
        Imgproc.resize(mask, mask, Size(sourceImage!!.width.toDouble(), sourceImage!!.height.toDouble()))
        val planes = ArrayList<Mat>()
        Core.split(mask, planes)
        // bitmapToMat yields an RGBA Mat, and only its first channel serves as the mask while the
        // others are released.
        val cropMask = planes[0]
        mask.release()
        planes.drop(1).forEach { it.release() }
        planes.clear()

        // Bounding box of the nonzero mask pixels, taken before inversion, which becomes the crop
        // rectangle.
        var roi = Imgproc.boundingRect(cropMask)

        val sourceMat = Mat()
        Utils.bitmapToMat(sourceImage, sourceMat)
        // invert the mask so the pixels outside of it are cleared
        Imgproc.threshold(cropMask, cropMask, 127.0, 255.0, Imgproc.THRESH_BINARY_INV)
        // After inversion, pixels whose mask value was 127 or below become fully transparent
        // zeros, and brighter pixels keep their source colour.
        sourceMat.setTo(Scalar(0.0, 0.0, 0.0, 0.0), cropMask)
        cropMask.release()

        // An all-zero mask gives an empty box, so the full image size is returned with every pixel
        // cleared.
        if (roi.empty()) {
            roi = Rect(0, 0, sourceMat.width(), sourceMat.height())
        }
        val croppedMat = sourceMat.submat(roi)
        // croppedMat shares sourceMat's pixel data, and release only drops this header's reference,
        // so the copy below still reads valid pixels.
        sourceMat.release()
        // The bitmap takes roi's size, which matches the Mat that matToBitmap copies from.
        val bitmap = Bitmap.createBitmap(roi.width, roi.height, Bitmap.Config.ARGB_8888)
        Utils.matToBitmap(croppedMat, bitmap)
        croppedMat.release()
        return bitmap
    }

    fun setDefaultMask() {
        // Builds a 300x300 mask with a white rounded rectangle from 25 to 250 on each axis,
        // leaving the rest transparent.
        val bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val rect = RectF(25F, 25F, 250F, 250F)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.WHITE
        paint.style = Paint.Style.FILL
        canvas.drawRoundRect(rect, 10F, 10F, paint)
        setMask(bitmap)
    }

    fun setMask(maskBmp: Bitmap) {
        val mask = BitmapMask(maskBmp)
        cropper?.setMask(mask)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {

        val attributes = context.obtainStyledAttributes(attrs, R.styleable.ShapeCropView)
        emptyPatternRes = attributes.getResourceId(R.styleable.ShapeCropView_emptyPattern, 0)
        attributes.recycle()

        imageView = ImageView(context)
        imageView!!.setScaleType(ImageView.ScaleType.FIT_XY)
        val imageLayoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        // The image view goes in at index 0, so the cropper added later draws above it.
        addView(imageView, 0, imageLayoutParams)

        cropper = ImageCropper(context)
        val cropperLayoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        addView(cropper, cropperLayoutParams)
        if (emptyPatternRes != 0) {
            // The pattern is applied in a post, after the constructor has returned. With no
            // attribute the resource is 0 and no pattern is set.
            post { applyEmptyPattern() }
        }
    }

}
