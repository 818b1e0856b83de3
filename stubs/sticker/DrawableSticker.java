// Stands in for the sticker library (package sticker), which Maven Central does not serve; a
// small replacement written from this app's calls.
package sticker;

import android.graphics.drawable.Drawable;

import com.xiaopo.flying.sticker.Sticker;

/** A sticker showing any drawable. */
public class DrawableSticker extends Sticker {
    private final Drawable drawable;

    public DrawableSticker(Drawable drawable, String name) {
        super(name);
        this.drawable = drawable;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public Sticker copy(String name) {
        Drawable.ConstantState state = drawable == null ? null : drawable.getConstantState();
        return copyStateTo(new DrawableSticker(state != null ? state.newDrawable().mutate() : drawable, name));
    }
}
