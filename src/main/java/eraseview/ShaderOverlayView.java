/*
 * Draws a red ring at the brush position while the mask view reports one and clears it on lift;
 * nothing else changes its state.
 */
package eraseview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** Overlay over the editing area showing the brush circle where the brush (not the finger) is. */
public class ShaderOverlayView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float x, y, radius;
    private boolean showing;

    public ShaderOverlayView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.RED);
    }

    /**
     * Expects coordinates in this view's own space, converted by MaskImageView from window
     * positions. Package-private, so only eraseview classes drive it.
     */
    void showBrush(float x, float y, float radius) {
        this.x = x;
        this.y = y;
        this.radius = radius;
        showing = true;
        invalidate();
    }

    void hideBrush() {
        showing = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showing) canvas.drawCircle(x, y, radius, paint);
    }
}
