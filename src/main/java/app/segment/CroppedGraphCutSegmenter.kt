/*
 * Runs the parent's ML Kit then GrabCut segmentation, but first measures where the ML mask is
 * non-empty. computeBoundAndCut rebuilds the float mask as an 8-bit image at bitmap size,
 * thresholds it and stores its bounding rectangle before handing off to runGraphCut. The
 * overridden onGraphCutFinished either defers to the parent or pastes the GrabCut mask into that
 * rectangle of a black, bitmap-sized mask.
 */
package app.segment

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.google.mlkit.vision.common.InputImage
import java.nio.ByteBuffer
import java.util.concurrent.Executors
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Rect
import org.opencv.core.Scalar
import org.opencv.core.Size
import org.opencv.imgcodecs.Imgcodecs
import org.opencv.imgproc.Imgproc

class CroppedGraphCutSegmenter(context: Context, dir : String) : GraphCutSegmenter(context, dir) {

    private var width = 0
    private var height = 0

    private var boundingRect : Rect? = null

    override fun segment(bmp: Bitmap?, segmentListener: SegmentCallback) {
        // Cleared at the start of each run so a rectangle from an earlier image is not carried
        // over.
        boundingRect = null

        listener = segmentListener
        if (bmp == null) {
            listener!!.onSegmentFailed(null, 0)
            return
        }
        if (model == null) {
            listener!!.onSegmentFailed(null, 0)
            return
        }
        //save size of origin bmp
        width = bmp.width
        height = bmp.height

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
                val byteBuffer = it.buffer
                runCropped(byteBuffer, it.width, it.height, bmp)
            }
            .addOnFailureListener { e ->
                Log.d(logTag, "segment failed: " + e)
                listener?.onSegmentFailed(e, 999)
            }
    }

    private fun runCropped(
        maskBuffer: ByteBuffer,
        maskWidth: Int,
        maskHeight: Int,
        bmp: Bitmap
    ) {
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            computeBoundAndCut(maskBuffer, maskHeight, maskWidth, bmp)
        }
        executor.shutdown()
    }

    /**
     * The height and width parameters shadow the fields, so here they are the mask's dimensions,
     * not the original bitmap's.
     */
    private fun computeBoundAndCut(
        maskBuffer: ByteBuffer,
        height: Int,
        width: Int,
        bmp: Bitmap
    ) {
        startTime = System.currentTimeMillis()
        // Rewinds so the row-major float read starts at the first pixel; runGrabCut rewinds again
        // before reading the same buffer.
        maskBuffer.rewind()

        val matMl = Mat(height, width, CvType.CV_8UC1)

        for (y in 0 until height) {
            for (x in 0 until width) {
                // Scales each confidence from 0..1 to 0..255, e.g. 0.5 becomes 127.5.
                matMl.put(y, x, mapRange(maskBuffer.float, 0.0f, 1.0f, 0.0f, 255.0f).toDouble())
            }
        }

        Imgproc.resize(matMl, matMl, Size(bmp.width.toDouble(), bmp.height.toDouble()))

        //binary threshold for binary mask
        Imgproc.threshold(matMl, matMl, 10.0, 255.0, Imgproc.THRESH_BINARY)

        // After the threshold, pixels above 10 (a confidence of about 0.04) are 255, and
        // boundingRect encloses those non-zero pixels in bitmap coordinates because of the resize
        // above.
        boundingRect = Imgproc.boundingRect(matMl)
        Log.d(logTag, ":maskBound  " + boundingRect)

        boundingRect = null

        runGraphCut(maskBuffer, width, height, bmp)
    }

    /**
     * Takes the cropped path only when a bounding rectangle is set and both recorded original
     * dimensions are positive; otherwise the parent resizes the mask to w by h.
     */
    override fun onGraphCutFinished(matMaskGrap: Mat, w: Int, h: Int) {
        var isOutOfBound = true
        if (boundingRect != null) {
            if (width > 0 && height > 0) {
                isOutOfBound = false
            }
        }

        if (isOutOfBound) {
            super.onGraphCutFinished(matMaskGrap, w, h)
            return
        }

        //create matMask with origin rect, full black
        val maskOrigin = Mat(height, width, CvType.CV_8UC1, Scalar(0.0))

        //scale to origin size
        Imgproc.resize(matMaskGrap, matMaskGrap, Size(w.toDouble(), h.toDouble()))

        //draw maskgraphcut to cropped rect
        val targetRect = Mat(maskOrigin, boundingRect!!)
        // Writes the GrabCut mask into the boundingRect region of maskOrigin; everything outside
        // it stays 0.
        matMaskGrap.copyTo(targetRect)
        matMaskGrap.release()

        Imgproc.medianBlur(maskOrigin, maskOrigin, 21)

        Imgcodecs.imwrite(maskFile.path, maskOrigin)
        maskOrigin.release()

        matMaskGrap.release()

        listener?.onSegmentFinished(null)
    }
}
