// Stands in for the sticker library (package sticker), which Maven Central does not serve; a
// small replacement written from this app's calls.
package sticker;

import android.graphics.drawable.BitmapDrawable;

/** A sticker showing a bitmap. */
public class BitmapSticker extends DrawableSticker {
    public BitmapSticker(BitmapDrawable drawable, String name) {
        super(drawable, name);
    }
}
