package app.segment

import android.graphics.Bitmap

/** Receives the outcome of a [Segmenter] run; the mask itself is left in the segmenter's folder. */
interface SegmentCallback {
    fun onSegmentFinished(result: Bitmap?)
    fun onSegmentFailed(e: Exception?, code: Int)
}
