// Stands in for the sticker library (com.xiaopo.flying.sticker), which Maven Central does not
// serve; a small replacement written from this app's calls.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/** Mirrors the selected sticker left to right. */
public class FlipHorizontallyEvent implements StickerIconEvent {
    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.flipCurrentSticker();
    }
}
