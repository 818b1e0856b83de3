// Stand-in for ML Kit's SelfieSegmenterOptions (com.google.mlkit:segmentation-selfie, not served
// here). The stand-in segmenter has one mode: a still image at its own mask size.
package com.google.mlkit.vision.segmentation.selfie;

public class SelfieSegmenterOptions {
    public static final int SINGLE_IMAGE_MODE = 2;

    public static class Builder {
        public Builder setDetectorMode(int detectorMode) {
            return this;
        }

        public Builder enableRawSizeMask() {
            return this;
        }

        public SelfieSegmenterOptions build() {
            return new SelfieSegmenterOptions();
        }
    }
}
