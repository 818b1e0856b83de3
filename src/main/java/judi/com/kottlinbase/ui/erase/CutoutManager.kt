/*
 * Manages the working images of one cutout session as files in config.outPutDir (input.jpg,
 * mask.jpg, subject.png and one PNG per id) and turns the subject bitmap into edited versions.
 * OpenCV does the mask work: the alpha channel is split out and filtered into a feathered matte, a
 * bounding box or an outline shape. To combine a mask with input.jpg, the shared MaskProcessor
 * first gets a ShaderRenderer request holding the input, and only then is process called with the
 * mask. Every load uses Glide's blocking get(), which ties up the calling thread until decoding
 * ends.
 */
package judi.com.kottlinbase.ui.erase

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.Log
import app.filter.ModelRequest
import app.media.BitmapSaver
import app.media.BitmapScaler
import app.media.CutoutConfig
import app.media.ShaderRenderer
import app.processing.MaskProcessor
import com.bumptech.glide.Glide
import judi.com.kottlinbase.R
import judi.com.kottlinbase.model.SubjectFx
import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Point
import org.opencv.core.Rect
import org.opencv.core.Scalar
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc
import app.util.FileUtils
import java.io.File

class CutoutManager(private val context: Context, private val config: CutoutConfig) {

    /**
     * Shared by refineMask and loadMaskedSubject, and each of them replaces its request before
     * processing.
     */
    private var processor = MaskProcessor(context)



    /**
     * Maps an id to <id>.png in the output directory, e.g. layer2 to layer2.png.
     */
    private fun fileFor(id: String): File {
        return File(config.outPutDir, "$id.png")
    }

    fun applyShadow(bitmap: Bitmap, fx: SubjectFx): Bitmap {
        // The shadow is black at alpha 150 of 255, about 59% opacity, offset and blurred by the
        // effect values, in a bitmap the size of the input.
        return drawShadow(
            bitmap,
            bitmap.width,
            bitmap.height,
            Color.argb(150, 0, 0, 0),
            fx.shadowRadius,
            fx.shadowX.toFloat(),
            fx.shadowY.toFloat()
        )
    }

    fun saveBitmap(id: String, bitmap: Bitmap) {
        val out = fileFor(id)
        BitmapSaver.saveIconToFile(context, out.path, bitmap, Bitmap.CompressFormat.PNG)
    }

    fun writeBitmap(id: String, bitmap: Bitmap) {
        saveBitmap(id, bitmap)
    }

    fun getFile(id: String): File {
        return fileFor(id)
    }

    fun clearCache() {
        // Empties the whole directory, so the session files go along with the per-id ones.
        FileUtils.clearDirectory(File(config.outPutDir))
    }


    fun deleteCache(id: String) {
        // An empty id is skipped.
        if (id.isNotEmpty()) {
            val file = fileFor(id)
            Log.d("TAG", ": deleteCache ${file.path}")
            file.delete()
        }
    }


    /**
     * Builds a feathered mask from the alpha channel of [bitmap] and applies it to the input image.
     */
    fun refineMask(feather: Float, bitmap: Bitmap): Bitmap? {
        val maskMat = Mat()
        Utils.bitmapToMat(bitmap, maskMat)
        // The caller's bitmap is recycled here and must not be used afterwards.
        bitmap.recycle()
        val gray = Mat(maskMat.rows(), maskMat.cols(), CvType.CV_8UC1, Scalar(0.0))
        val maskChannels: MutableList<Mat?> = ArrayList()
        Core.split(maskMat, maskChannels)
        // Any pixel with nonzero alpha becomes 250 and the rest stays 0. Index 3 is alpha because
        // the Mat is RGBA.
        gray.setTo(Scalar(250.0), maskChannels[3])
        maskChannels.clear()
        maskMat.release()
        // Median 13 rounds ragged edges. The erode then pulls the edge in by about half the
        // feather, and the equal-sized box blur softens it, so feather 9 shrinks the edge about 4
        // px and fades it over about 9 px.
        Imgproc.medianBlur(gray, gray, 13)
        Imgproc.erode(
            gray,
            gray,
            Imgproc.getStructuringElement(
                Imgproc.MORPH_RECT,
                Size(feather.toDouble(), feather.toDouble())
            )
        )
        Imgproc.blur(
            gray,
            gray,
            Size(
                feather.toDouble(),
                feather.toDouble()
            )
        )
        // The one-channel Mat becomes equal R, G and B in each pixel.
        val blurredBitmap =
            Bitmap.createBitmap(gray.cols(), gray.rows(), Bitmap.Config.RGB_565)
        Utils.matToBitmap(gray, blurredBitmap)
        val inputFile = inputFile
        // Without input.jpg the refined mask is dropped and null is returned.
        if (!inputFile.exists()) {
            return null
        }
        val request: ModelRequest = ShaderRenderer(context, R.raw.in_out_matte)
        request.setBitmap(BitmapLoader.loadFile(context, inputFile))
        processor.setRequest(request)
        return processor.process(blurredBitmap)
    }

    fun loadBitmap(id: String): Bitmap? {
        val file = fileFor(id)
        return if (file.exists()) {
            BitmapLoader.loadFile(context, file)
        } else null
    }

    /**
     * Rebuilds the cutout from mask.jpg and input.jpg, or returns null if either is missing.
     */
    fun loadMaskedSubject(): Bitmap? {
        val maskFile = maskFile
        if (!maskFile.exists()) {
            return null
        }
        val input = inputFile
        if (!input.exists()) {
            return null
        }
        val mask = BitmapLoader.loadFile(context, maskFile)
        val inputBitmap = BitmapLoader.loadFile(context, input)
        val request: ModelRequest = ShaderRenderer(context, R.raw.in_out_matte)
        request.setBitmap(inputBitmap)
        processor.setRequest(request)
        return processor.process(mask)
    }

    fun loadScaledInput(width: Int, height: Int): Bitmap? {
        return if (inputFile.exists()) {
            // Fits inside width by height while keeping the aspect ratio, e.g. 4000x3000 into
            // 1000x1000 gives 1000x750.
            BitmapLoader.loadScaled(context, inputFile.path, width, height)
        } else null
    }

    val inputFile: File
        get() = File(config.outPutDir, "input.jpg")
    val maskFile: File
        get() = File(config.outPutDir, "mask.jpg")
    val outputDir: String
        get() = config.outPutDir
    val subjectFile: File
        get() = File(config.outPutDir, "subject.png")

    fun cropToSubject(bitmap: Bitmap): String {
        val file = subjectFile
        val srcMat = Mat()
        Utils.bitmapToMat(bitmap, srcMat)
        val channels: MutableList<Mat?> = ArrayList()
        Core.split(srcMat, channels)
        // This is the box around all nonzero alpha, e.g. opaque columns 40 to 139 give width 100.
        // A fully transparent image gives an empty box, and then the whole image is kept.
        val bounds = Imgproc.boundingRect(channels[3])
        channels.clear()
        val cropped = srcMat.submat(
            if (bounds.empty())
                Rect(Point(0.0,0.0),Point(srcMat.width().toDouble(),srcMat.height().toDouble()))
            else bounds
        )
        val outputBitmap =
            Bitmap.createBitmap(cropped.width(), cropped.height(), Bitmap.Config.ARGB_8888)
        Utils.matToBitmap(cropped, outputBitmap)
        // The submat shares srcMat's memory, so it is copied into outputBitmap before both are
        // released. The caller's bitmap is not recycled.
        cropped.release()
        srcMat.release()
        BitmapSaver.saveBitmapToFile(
            context,
            Bitmap.CompressFormat.PNG,
            file.parentFile,
            outputBitmap,
            file.name
        )
        outputBitmap.recycle()
        return file.path
    }

    fun exportCutout() {
        val subject = subjectFile
        // Only a non-empty subject.png is copied, named by the output directory's own name plus
        // _subject.png.
        if (subject.exists() && subject.length() > 0) {
            val exportDir = File(context.filesDir, "myCut")
            exportDir.mkdirs()
            FileUtils.copyFile(
                subject, File(
                    exportDir, File(
                        config.outPutDir
                    )
                        .name + "_" + subjectFile.name
                ), true
            )
        }
    }

    fun loadSubject(): Bitmap? {
        val file = subjectFile
        // A missing or empty subject.png falls back to loadMaskedSubject, which can still return
        // null.
        return if (!file.exists() || file.length() <= 0) {
            loadMaskedSubject()
        } else {
            BitmapLoader.loadFile(context, file)
        }
    }

    /**
     * Draws a solid outline of the border weight around the opaque area of [bmp].
     */
    fun applyBorder(bmp: Bitmap, fx: SubjectFx): Bitmap {
        val weight = fx.borderWeight
        if (weight <= 0) {
            return bmp
        }
        // Padded by weight on each side to make room for the outline, e.g. 100x80 with weight 10
        // becomes 120x100.
        val newBitmap = Bitmap.createBitmap(
            bmp.width + weight * 2,
            bmp.height + weight * 2,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(newBitmap)
        val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        bitmapPaint.isDither = true
        canvas.drawBitmap(bmp, weight.toFloat(), weight.toFloat(), bitmapPaint)
        val mat = Mat()
        Utils.bitmapToMat(newBitmap, mat)
        val channels: MutableList<Mat?> = ArrayList()
        Core.split(mat, channels)
        val element =
            Imgproc.getStructuringElement(
                Imgproc.MORPH_RECT,
                Size(
                    weight.toDouble(),
                    weight.toDouble()
                )
            )
        // Binary: alpha above 128 becomes 255 and the rest 0, so faint fringe pixels get no border.
        Imgproc.threshold(channels[3]!!, channels[3]!!, 128.0, 255.0, Imgproc.THRESH_BINARY)
        // Median 21 smooths the hard edge, then dilation by a weight-sized square grows the shape
        // by about half the weight.
        Imgproc.medianBlur(channels[3]!!, channels[3]!!, 21)
        Imgproc.dilate(channels[3]!!, channels[3]!!, element)
        val color = fx.borderColor.solidColor()
        // All four channels inside the grown shape take the border color at full opacity, covering
        // the subject too. Redrawing the subject on top leaves only the rim.
        mat.setTo(
            Scalar(
                Color.red(color).toDouble(),
                Color.green(color).toDouble(),
                Color.blue(color).toDouble(),
                255.0
            ), channels[3]
        )
        channels.clear()
        Utils.matToBitmap(mat, newBitmap)
        canvas.drawBitmap(bmp, weight.toFloat(), weight.toFloat(), bitmapPaint)
        // Scaled back to the input size, so the subject shrinks a little to fit the outline, e.g.
        // 120x100 back to 100x80.
        return BitmapScaler.resizeBitmap(newBitmap, bmp.width, bmp.height)
    }

    private fun drawShadow(
        source: Bitmap, width: Int, height: Int, shadowColor: Int,
        radius: Int, dx: Float, dy: Float
    ): Bitmap {
        val shadowMask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8)
        val fitMatrix = Matrix()
        // The source is fitted, centered, into the area reduced by the offset so the shifted copy
        // still fits: width 200 with dx 10 gives 0..190, and with dx -10 gives 10..200.
        fitMatrix.setRectToRect(
            RectF(
                0f, 0f, source.width.toFloat(),
                source.height.toFloat()
            ),
            RectF(
                Math.max(0f, -dx), Math.max(0f, -dy), width - Math.max(0f, dx),
                height - Math.max(0f, dy)
            ), Matrix.ScaleToFit.CENTER
        )
        val shiftedMatrix = Matrix(fitMatrix)
        shiftedMatrix.postTranslate(dx, dy)
        val canvas = Canvas(shadowMask)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        canvas.drawBitmap(source, fitMatrix, paint)
        // SRC_OUT keeps the shifted copy only where the unshifted one gave no coverage, so the
        // mask is the part of the shadow outside the subject.
        paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_OUT))
        canvas.drawBitmap(source, shiftedMatrix, paint)
        val blurFilter = BlurMaskFilter(radius.toFloat(), BlurMaskFilter.Blur.NORMAL)
        paint.reset()
        paint.isAntiAlias = true
        paint.color = shadowColor
        paint.maskFilter = blurFilter
        paint.isFilterBitmap = true
        val finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val finalCanvas = Canvas(finalBitmap)
        // An ALPHA_8 bitmap is drawn in the paint's color, so the mask appears as blurred
        // shadowColor, and the subject is then drawn over it unshifted.
        finalCanvas.drawBitmap(shadowMask, 0f, 0f, paint)
        finalCanvas.drawBitmap(source, fitMatrix, null)
        shadowMask.recycle()
        return finalBitmap
    }

    companion object BitmapLoader {
        fun loadFile(context: Context, file: File): Bitmap {
            // Both caches are skipped, so a file rewritten under the same name is decoded again.
            // The path is trimmed first.
            return Glide.with(context).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                .load(File(file.path.trim())).submit().get()
        }

        fun loadScaled(context: Context, path: String, width: Int, height: Int): Bitmap {
            return Glide.with(context)
                .asBitmap()
                .override(width, height)
                .apply(RequestOptions().fitCenter())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .load(path.trim())
                .submit()
                .get()
        }
    }
}
