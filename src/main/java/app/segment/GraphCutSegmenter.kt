/*
 * Produces a foreground mask for an image file by refining an ML Kit selfie-segmentation mask with
 * OpenCV GrabCut. startSegment loads and saves the image on a background thread, segment runs the
 * model, and its success callback passes the raw float mask to runGraphCut, which runs runGrabCut
 * on another thread. runGrabCut converts probabilities to GrabCut labels, refines them and hands a
 * 0/255 mask to onGraphCutFinished, which scales, smooths and writes mask.jpg before notifying the
 * shared listener.
 */
package app.segment

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.bumptech.glide.Glide
import app.media.BitmapSaver
import app.media.BitmapScaler
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.segmentation.Segmentation
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.Executors
import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Rect
import org.opencv.core.Scalar
import org.opencv.imgcodecs.Imgcodecs
import org.opencv.imgproc.Imgproc

open class GraphCutSegmenter(private val context: Context, private val dir : String) : Segmenter {
    val logTag = "MlSegment"

    /**
     * A raw-size mask keeps the model's own output size, so its width and height are passed along
     * separately and the result is later resized to the bitmap.
     */
    val model: com.google.mlkit.vision.segmentation.Segmenter? = run {
        val options = SelfieSegmenterOptions.Builder()
            .setDetectorMode(SelfieSegmenterOptions.SINGLE_IMAGE_MODE)
            .enableRawSizeMask()
            .build()
        Segmentation.getClient(options)
    }

    /**
     * Linear rescale; e.g. 0.5 from 0..1 to 0..255 gives 127.5. Equal inputMin and inputMax divide
     * by zero.
     */
    fun mapRange(
        value: Float,
        inputMin: Float,
        inputMax: Float,
        outputMin: Float,
        outputMax: Float
    ): Float {
        return outputMin + (outputMax - outputMin) * ((value - inputMin) / (inputMax - inputMin))
    }


    /**
     * Set by segment and read by the asynchronous failure and finish paths; each new run replaces
     * it.
     */
    var listener: SegmentCallback? = null

    private fun loadInput(path: String, segmentListener: SegmentCallback) {
        val bmp = try {
            // The blocking get() needs a background thread, which startSegment provides; both
            // caches are skipped so every call decodes the file anew.
            Glide.with(context).asBitmap().load(path).override(1024)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(true)
                .submit().get()
        } catch (e: Exception) {
            Log.d(logTag, "load input err : " + e)
            // A load error reports code -1 and stops before anything is saved or segmented.
            segmentListener.onSegmentFailed(null, -1)
            return
        }
        Log.d(logTag, "input bmp : " + bmp.isRecycled() + "/" + bmp)

        BitmapSaver.saveIconToFile(context, inputFile.path, bmp, Bitmap.CompressFormat.JPEG)

        segment(bmp, segmentListener)
    }

    var startTime = 0L

    override fun startSegment(path: String, segmentListener: SegmentCallback) {
        Log.d(logTag, ": startSegment" + path)

        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            loadInput(path, segmentListener)
        }
        executor.shutdown()
    }

    /**
     * Fixed names in dir, so each run overwrites the previous input.jpg and mask.jpg.
     */
    val inputFile: File
        get() = File(dir, "input.jpg")

    val maskFile: File
        get() = File(dir, "mask.jpg")


    open fun segment(bmp: Bitmap?, segmentListener: SegmentCallback) {
        listener = segmentListener
        if (bmp == null) {
            segmentListener.onSegmentFailed(null, 0)
            return
        }
        // A null bitmap or model reports code 0; a model error later reports 999.
        if (model == null) {
            segmentListener.onSegmentFailed(null, 0)
            return
        }

        var argbBitmap = bmp
        if (bmp.config != Bitmap.Config.ARGB_8888) {
            argbBitmap = bmp.copy(Bitmap.Config.ARGB_8888, false)
        }


        Log.d(logTag, ": startSegment inputbmp size" + bmp.width + "/" + bmp.height)
        val inputImage = InputImage.fromBitmap(argbBitmap, 0)

        startTime = System.currentTimeMillis()
        model.process(inputImage)
            .addOnSuccessListener {
                Log.d(logTag, "segmeht : " + (System.currentTimeMillis() - startTime) + " ms")
                val segmentationMask = it.buffer

                runGraphCut(
                    segmentationMask,
                    it.width,
                    it.height,
                    bmp
                )

            }
            .addOnFailureListener { e ->
                Log.d(logTag, "segment failed: " + e)
                listener?.onSegmentFailed(e, 999)
            }
    }


    open fun runGraphCut(
        maskBuffer: ByteBuffer,
        maskWidth: Int,
        maskHeight: Int,
        bmp: Bitmap

    ) {
        Log.d(logTag, ": graphCutProcess")
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            runGrabCut(bmp, maskBuffer, maskHeight, maskWidth)
        }
        executor.shutdown()
    }

    /**
     * w and h are the original bitmap size; resizing brings the mask-sized result back to it, and
     * the median blur kernel of 21 is odd as medianBlur requires.
     */
    open fun onGraphCutFinished(matMaskGrap: Mat, w: Int, h: Int) {
        Log.d(logTag, ": onGraphCutFished")
        val matResize = Mat()
        Imgproc.resize(matMaskGrap, matResize, org.opencv.core.Size(w.toDouble(), h.toDouble()))

        matMaskGrap.release()

        Imgproc.medianBlur(matResize, matResize, 21)

        Imgcodecs.imwrite(maskFile.path, matResize)

        listener?.onSegmentFinished(null)
    }

    private fun runGrabCut(
        bm: Bitmap,
        maskBuffer: ByteBuffer,
        height: Int,
        width: Int
    ) {
        // Original size is read before bm is recycled below, for onGraphCutFinished.
        val w = bm.width
        val h = bm.height
        startTime = System.currentTimeMillis()

        maskBuffer.rewind()


        /*
    In the mask, it should be a single-channel 8-bit image, and pixel values should represent the
    mask state. For OpenCV, this is typically done using values:

cv2.GC_BGD = 0 (for pixels surely belonging to the background).
cv2.GC_FGD = 1 (for pixels surely belonging to the foreground).
cv2.GC_PR_BGD = 2 (for pixels possibly background).
cv2.GC_PR_FGD = 3 (for pixels possibly foreground).
     */

        //create mask as grabcut input mask
        //default all soft background

        val matMask = Mat(height, width, CvType.CV_8UC1, Scalar(2.0))

        val bgdModel = Mat()
        val fgdModel = Mat()

        // With GC_INIT_WITH_MASK the starting labels come from matMask, not from this rectangle.
        val rect = Rect(org.opencv.core.Point(1.0, 1.0), org.opencv.core.Point(1.0*(width-1), 1.0*(height-1)))

        // Binary copy of the ML mask: 0 where confidence is below 0.2, 255 elsewhere; it is ANDed
        // with the GrabCut result later.
        val matMaskMlInputDebug =  Mat(height, width, CvType.CV_8UC1, Scalar(0.0, 0.0, 0.0))

        // Scales the image to the mask's size so image pixel (x, y) lines up with mask pixel (x,
        // y); bm is recycled afterward, so callers must not use it again.
        val bmpOutInput = BitmapScaler.resizeBitmap(bm, width, height)
        bm.recycle()

        val mat = Mat()

        Utils.bitmapToMat(bmpOutInput, mat)
        // grabCut needs a 3-channel 8-bit image, so the alpha channel is dropped.
        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_RGBA2RGB)

        bmpOutInput.recycle()

        // Reads one float per pixel in row-major order; e.g. p = 0.7 falls in 0.6..0.9 and gets
        // label 3 (possibly foreground), while p = 0.1 gets 0 (surely background).
        for (y in 0 until height) {
            for (x in 0 until width) {
                //set probability
                val p = maskBuffer.float.toDouble()
                if (p < 0.2) {
                    //surely background 0.0 ~ 0.2
                    matMaskMlInputDebug.put(y, x, 0.0)
                    matMask.put(y, x, 0.0)
                } else if (0.2 <= p && p < 0.6) {
                    //possibly background 0.2 ~ 0.6
                    matMaskMlInputDebug.put(y, x, 255.0)
                    matMask.put(y, x, 2.0)
                } else if (0.6 <= p && p < 0.9) {
                    //possibly foreground 0.6 ~ 0.9
                    matMaskMlInputDebug.put(y, x, 255.0)
                    matMask.put(y, x, 3.0)
                } else {
                    //surely foreground 0.9 ~ 1.0
                    matMaskMlInputDebug.put(y, x, 255.0)
                    matMask.put(y, x, 1.0)
                }
            }
        }
        try {
            // Five iterations start from the labels in matMask; on an exception every Mat is
            // released and the listener gets -1.
            Imgproc.grabCut(mat, matMask, rect, bgdModel, fgdModel, 5, Imgproc.GC_INIT_WITH_MASK)
        } catch (e: Exception) {
            Log.d(logTag, ": " +e)
            listener?.onSegmentFailed(e, -1)
            mat.release()
            matMask.release()
            bgdModel.release()
            fgdModel.release()
            matMaskMlInputDebug.release()
            return
        }

        mat.release()
        bgdModel.release()
        fgdModel.release()

        // compare gives 255 where the label is 2 (possibly background) and 0 elsewhere;
        // bitwise_not flips it, so pixels labelled 0, 1 or 3 become 255.
        Core.compare(matMask, Mat(1, 1, CvType.CV_8U, Scalar(2.0)), matMask, Core.CMP_EQ)
        Core.bitwise_not(matMask, matMask)

        Log.d(logTag, ": matMaskGrap >> " + matMask)
        Log.d(logTag, ": matMaskMl >> " + matMaskMlInputDebug)

        // The AND clears every pixel whose ML confidence was below 0.2, including label-0 pixels
        // the inversion turned on; e.g. p = 0.7 stays 255 only if GrabCut left it at label 3.
        Core.bitwise_and(matMask, matMaskMlInputDebug, matMask)

        matMaskMlInputDebug.release()

        onGraphCutFinished(matMask, w, h)

        Log.d(logTag, ": cv process " + (System.currentTimeMillis() - startTime) + " ms")
    }
}
