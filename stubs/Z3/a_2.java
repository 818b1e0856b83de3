// Stand-in for ML Kit's SelfieSegmenterOptions (com.google.mlkit:segmentation-selfie, not served
// here), under the name the segmenters call. a_3 is its Builder: c = detector mode, b = raw-size
// mask, a = build. The stand-in segmenter has one mode: a still image at its own mask size.
package Z3;

public class a_2 {
    public static class a_3 {
        public a_3 c(int detectorMode) {
            return this;
        }

        public a_3 b() {
            return this;
        }

        public a_2 a() {
            return new a_2();
        }
    }
}
