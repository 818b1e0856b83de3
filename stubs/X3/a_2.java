// Stand-in for ML Kit's Segmentation entry point (com.google.mlkit:segmentation-selfie, not served
// here), under the name the segmenters call: a(options) gives a segmenter client.
package X3;

public class a_2 {
    public static c_2 a(Z3.a_2 options) {
        return new c_2();
    }
}
