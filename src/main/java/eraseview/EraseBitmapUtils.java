package eraseview;

import android.graphics.Bitmap;

public final class EraseBitmapUtils {
    private EraseBitmapUtils() {
    }

    /** Stretches the bitmap to exactly width x height, so layers of the same size line up. */
    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
