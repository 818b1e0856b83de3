// Stands in for the sticker library (com.xiaopo.flying.sticker), which Maven Central does not
// serve; a small replacement written from this app's calls.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/** What a corner icon of the selected sticker does while it is pressed. */
public interface StickerIconEvent {
    default void onActionDown(StickerView view, MotionEvent event) {
    }

    default void onActionMove(StickerView view, MotionEvent event) {
    }

    default void onActionUp(StickerView view, MotionEvent event) {
    }
}
