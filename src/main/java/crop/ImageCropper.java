/*
 * maskRect is the state every path shares. setMask clears it and placeMask fills it once the view
 * has a size. The scale listener and onTouchEvent move or resize it, and onDraw and
 * getCroppedBitmap both draw the mask bitmap stretched into it. placeMask acts only on an empty
 * rect, so a later size change keeps a shape the user already moved.
 */
package crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Overlay that places a shape mask over the image below it: one finger drags the shape, two
 * fingers scale it. Outside the shape the empty pattern is drawn. croppedBitmap is the placed
 * shape in this view's coordinates: white where the shape is opaque, whatever its colours, black
 * outside.
 */
public class ImageCropper extends View {
    private final RectF maskRect = new RectF();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private Drawable emptyPattern;
    private BitmapMask mask;
    /**
     * Last touch position, updated on every event so each move shifts the shape by the finger's
     * travel since the previous event.
     */
    private float lastX, lastY;

    public ImageCropper(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float f = detector.getScaleFactor();
                float cx = maskRect.centerX(), cy = maskRect.centerY();
                // Scales about the rect's centre: factor 1.1 on a 600 by 600 rect centred at (450,
                // 600) gives 660 by 660 around the same point.
                float hw = maskRect.width() * f / 2, hh = maskRect.height() * f / 2;
                maskRect.set(cx - hw, cy - hh, cx + hw, cy + hh);
                invalidate();
                return true;
            }
        });
    }

    public void setImageDrawable(Drawable drawable) {
        emptyPattern = drawable;
        invalidate();
    }

    public void setMask(BitmapMask mask) {
        this.mask = mask;
        // Emptied so placeMask fits the new shape instead of keeping the old one's rect.
        maskRect.setEmpty();
        placeMask();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        placeMask();
    }

    /** Centres the shape at two thirds of the view, keeping its aspect ratio. */
    private void placeMask() {
        // Skips when there is no mask, when a rect is already placed, or before the first layout;
        // onSizeChanged or getCroppedBitmap then does the work.
        if (mask == null || !maskRect.isEmpty() || getWidth() == 0) return;
        Bitmap b = mask.getBitmap();
        // For a 900 by 1200 view and a 300 by 300 mask, min(3, 4) times 2/3 gives 2, so the shape
        // is 600 by 600, from (150, 300) to (750, 900).
        float scale = Math.min(getWidth() / (float) b.getWidth(), getHeight() / (float) b.getHeight()) * 2 / 3;
        float hw = b.getWidth() * scale / 2, hh = b.getHeight() * scale / 2;
        maskRect.set(getWidth() / 2f - hw, getHeight() / 2f - hh, getWidth() / 2f + hw, getHeight() / 2f + hh);
    }

    public Bitmap getCroppedBitmap() {
        if (mask == null || getWidth() == 0 || getHeight() == 0) return null;
        placeMask();
        Bitmap out = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.BLACK);
        Paint white = new Paint(maskPaint);
        // SRC_IN with white keeps each mask pixel's alpha but replaces its colour, so any opaque
        // part becomes white.
        white.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(mask.getBitmap(), null, maskRect, white);
        return out;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (emptyPattern == null) return;
        // The offscreen layer lets DST_OUT erase the pattern only inside this layer, so the hole
        // shows what lies beneath the view instead of clearing the window.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        emptyPattern.setBounds(0, 0, getWidth(), getHeight());
        emptyPattern.draw(canvas);
        if (mask != null) {
            Paint cut = new Paint(maskPaint);
            cut.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(mask.getBitmap(), null, maskRect, cut);
        }
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Dragging needs exactly one pointer so it does not fight a two-finger scale.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            maskRect.offset(event.getX() - lastX, event.getY() - lastY);
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
