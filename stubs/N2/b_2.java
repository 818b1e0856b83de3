// Stand-in for ML Kit's InputImage (com.google.mlkit:vision-common, not served here), under the
// name the segmenters call: new b_2(bitmap).a() gives the image handed to the segmenter.
package N2;

import android.graphics.Bitmap;

public class b_2 {
    private final Bitmap bitmap;

    public b_2(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap a() {
        return bitmap;
    }
}
