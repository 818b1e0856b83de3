/*
 * Stands the standard seek bar upright by swapping width and height when measuring and sizing, and
 * by rotating the canvas before the parent draws. Touches are handled here rather than by the
 * parent: the y coordinate maps to progress with the top as max. Every change goes through
 * setProgressInternal, which is also where the locally kept listener is notified.
 */
package judi.com.kottlinbase.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class VerticalSeekBar extends AppCompatSeekBar {

    /**
     * Kept here because the override below does not pass the listener to the parent, so the parent
     * never calls it.
     */
    private OnSeekBarChangeListener changeListener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The progress is clamped to 0..max first, and the listener fires only when the value
     * actually changes. The size pass runs every time.
     */
    public final void setProgressInternal(int progress, boolean fromUser) {
        progress = Math.max(0, Math.min(progress, getMax()));
        if (progress != this.getProgress()) {
            // super.setProgress is called directly because this class's setProgress would route
            // back here.
            super.setProgress(progress);
            if (null != changeListener) {
                changeListener.onProgressChanged(this, progress, fromUser);
            }
        }

        // reapply only the sizeChange logic
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    protected final synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs go in swapped and the measured size is swapped back, so the parent measures as
        // if horizontal.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // Rotation alone would place the drawing above the view; translating by minus the height
        // moves it back into the view's bounds.
        canvas.translate(-getHeight(), 0);

        super.onDraw(canvas);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Example: with max 100 and height 400, a touch at y 100 gives 100 - 25 = 75. A y
                // beyond the edges is clamped by setProgressInternal.
                setProgressInternal(getMax() - (int) (getMax() * event.getY() / getHeight()), true);
                if (null != changeListener) {
                    changeListener.onStartTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                setProgressInternal(getMax() - (int) (getMax() * event.getY() / getHeight()), true);
                break;
            case MotionEvent.ACTION_UP:
                setProgressInternal(getMax() - (int) (getMax() * event.getY() / getHeight()), true);
                if (null != changeListener) {
                    changeListener.onStopTrackingTouch(this);
                }
                break;

            // Cancel only ends tracking and leaves progress unchanged.
            case MotionEvent.ACTION_CANCEL:
                if (null != changeListener) {
                    changeListener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public final void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.changeListener = listener;
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public final void setProgress(int progress) {
        setProgressInternal(progress, false);
    }
}
