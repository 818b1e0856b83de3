// Stand-in for ML Kit's Segmentation entry point (com.google.mlkit:segmentation-selfie, not served
// here): getClient(options) gives a segmenter client.
package com.google.mlkit.vision.segmentation;

import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

public class Segmentation {
    public static Segmenter getClient(SelfieSegmenterOptions options) {
        return new Segmenter();
    }
}
