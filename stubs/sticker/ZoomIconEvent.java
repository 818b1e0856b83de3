// Stands in for the sticker library (package sticker), which Maven Central does not serve; a
// small replacement written from this app's calls.
package sticker;

import android.view.MotionEvent;

import com.xiaopo.flying.sticker.StickerIconEvent;
import com.xiaopo.flying.sticker.StickerView;

/** Scales and turns the selected sticker about its centre, following the finger. */
public class ZoomIconEvent implements StickerIconEvent {
    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
        view.zoomAndRotateCurrentSticker(event);
    }
}
