package app.segment

/** Cuts the subject out of the image at a path and writes its mask, reporting to the callback. */
interface Segmenter {
    fun startSegment(path: String, segmentListener: SegmentCallback)
}
