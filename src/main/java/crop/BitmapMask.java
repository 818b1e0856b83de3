package crop;

import android.graphics.Bitmap;

/** A crop shape: opaque pixels of the bitmap are kept, transparent ones are cut away. */
public class BitmapMask {
    private final Bitmap bitmap;

    public BitmapMask(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
