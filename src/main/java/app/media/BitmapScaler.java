package app.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public abstract class BitmapScaler {
    /**
     * Resize the bitmap to 'newWidth' x 'newHeight', keeping its config.
     *
     * @param bitmap    Bitmap to resize.
     * @param newWidth  New width in pixels.
     * @param newHeight New height in pixels.
     * @return Resized image.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        Bitmap.Config config = bitmap.getConfig();
        return resizeBitmapWithConfig(bitmap, config, newWidth, newHeight);
    }

    /**
     * Returns null for a null bitmap. The whole source is stretched to fill the target, so aspect
     * ratio is not kept. For example, 200x100 into 50x50 squashes the width by 4 but the height by
     * only 2.
     */
    public static Bitmap resizeBitmapWithConfig(Bitmap bitmap, Bitmap.Config config, int newWidth, int newHeight) {
        if (bitmap == null) {
            return null;
        }
        Bitmap resizedBitmap = Bitmap.createBitmap(newWidth, newHeight, config);
        Canvas canvas = new Canvas(resizedBitmap);
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect dest = new Rect(0, 0, newWidth, newHeight);
        canvas.drawBitmap(bitmap, src, dest, null);
        return resizedBitmap;
    }
}
