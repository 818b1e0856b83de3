// Stands in for the sticker library (package sticker), which Maven Central does not serve; a
// small replacement written from this app's calls.
package sticker;

import android.graphics.drawable.Drawable;

import com.xiaopo.flying.sticker.StickerIconEvent;

/** An icon drawn at one corner of the selected sticker's frame. */
public class StickerIcon {
    private final Drawable drawable;
    private final int position;
    private StickerIconEvent iconEvent;

    public StickerIcon(Drawable drawable, int position) {
        this.drawable = drawable;
        this.position = position;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public int getPosition() {
        return position;
    }

    public StickerIconEvent getIconEvent() {
        return iconEvent;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }
}
