/*
 * An ImageView that edits a private mutable ARGB copy of its bitmap, drawing every tool straight
 * into it through imageCanvas. onTouchEvent maps each finger position back into bitmap pixels and
 * snapshots the bitmap on touch-down. stroke then applies the current mode segment by segment, and
 * outline finishes on lift in keepInside. Undo and redo swap whole-bitmap snapshots between two
 * stacks and report their sizes to UndoRedoListener. setImageBitmap must run before
 * setResultBitmap or getFinalBitmap.
 */
package eraseview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Shows the cut-out subject and edits its alpha with the finger: erase clears pixels, restore
 * paints the original photo back, outline keeps only what lies inside a drawn loop, feather clears
 * the pixels within the brush whose colour is close to the colour first touched (threshold).
 * The brush sits offset pixels above the finger. Each stroke can be undone and redone.
 */
public class MaskImageView extends ImageView {
    public static final int MODE_ERASE = 1;
    public static final int MODE_OUTLINE = 2;
    public static final int MODE_FEATHER = 3;
    public static final int MODE_RESTORE = 4;
    /**
     * At most 10 snapshots exist across both stacks. pushUndo trims undo to this and empties redo,
     * and move shifts one snapshot between stacks, keeping the total.
     */
    private static final int MAX_HISTORY = 10;

    public interface UndoRedoListener {
        /**
         * layer receives the stack size, for example 3 after three strokes with nothing undone.
         */
        void onUndoStateChanged(boolean canUndo, int layer);

        void onRedoStateChanged(boolean canRedo, int layer);
    }

    private final Deque<Bitmap> undoStack = new ArrayDeque<>();
    private final Deque<Bitmap> redoStack = new ArrayDeque<>();
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path outline = new Path();
    private Bitmap image;
    private Canvas imageCanvas;
    private Bitmap restoreBitmap;
    private ShaderOverlayView shaderView;
    private UndoRedoListener undoRedoListener;
    private String cachingId;
    private int mode = MODE_ERASE;
    private int threshold = 180;
    private int radius = 20;
    private int offset;
    private int pickedColor;
    private float lastX, lastY;

    public MaskImageView(Context context) {
        super(context);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Copied as mutable ARGB_8888 so edits leave the caller's bitmap untouched and imageCanvas
        // can draw into it. The view shows the copy.
        image = bm == null ? null : bm.copy(Bitmap.Config.ARGB_8888, true);
        imageCanvas = image == null ? null : new Canvas(image);
        super.setImageBitmap(image);
    }

    public void setRestoreBmpShader(Bitmap bitmap) {
        // Kept by reference. stroke scales it to the image size each time restore paints.
        restoreBitmap = bitmap;
    }

    public void setShaderView(ShaderOverlayView view) {
        shaderView = view;
    }

    public void setUndoRedoListener(UndoRedoListener listener) {
        undoRedoListener = listener;
    }

    public void setMODE(int mode) {
        this.mode = mode;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /** Id under which the current mask was saved by the last commit; null after any later edit. */
    public String getCachingId() {
        return cachingId;
    }

    public void commit() {
        // Strokes, undo and redo set this back to null.
        cachingId = "mask_" + System.currentTimeMillis();
    }

    /** A new copy on every read: callers may recycle it. */
    public Bitmap getFinalBitmap() {
        return image.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** Replaces the subject with a refined one (undoable); the committed base stays. */
    public void setResultBitmap(Bitmap bitmap) {
        // Snapshots first so the replacement can be undone. The new bitmap is stretched to the
        // image size, for example 500x500 into 1000x800, and drawn onto a cleared image so its
        // transparency carries over.
        pushUndo();
        Bitmap scaled = EraseBitmapUtils.resize(bitmap, image.getWidth(), image.getHeight());
        image.eraseColor(Color.TRANSPARENT);
        imageCanvas.drawBitmap(scaled, 0, 0, null);
        invalidate();
    }

    public void undo() {
        move(undoStack, redoStack);
    }

    public void redo() {
        move(redoStack, undoStack);
    }

    /**
     * Shared by undo and redo. The current image is saved onto the opposite stack before the
     * popped snapshot overwrites it, so every step can be reversed. The image object itself is
     * kept, so imageCanvas stays valid.
     */
    private void move(Deque<Bitmap> from, Deque<Bitmap> to) {
        if (from.isEmpty() || image == null) return;
        to.push(image.copy(Bitmap.Config.ARGB_8888, true));
        Bitmap previous = from.pop();
        // drawBitmap blends, so without this clear the current pixels would show through the
        // snapshot's transparent areas.
        image.eraseColor(Color.TRANSPARENT);
        imageCanvas.drawBitmap(previous, 0, 0, null);
        cachingId = null;
        notifyHistory();
        invalidate();
    }

    private void pushUndo() {
        undoStack.push(image.copy(Bitmap.Config.ARGB_8888, true));
        // push adds at the front, so the last element is the oldest snapshot.
        if (undoStack.size() > MAX_HISTORY) undoStack.removeLast();
        // A new edit ends the redo branch.
        redoStack.clear();
        notifyHistory();
    }

    private void notifyHistory() {
        if (undoRedoListener == null) return;
        undoRedoListener.onUndoStateChanged(!undoStack.isEmpty(), undoStack.size());
        undoRedoListener.onRedoStateChanged(!redoStack.isEmpty(), redoStack.size());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null) return false;
        // The brush works offset px above the finger: with offset 100, a touch at y 600 edits view
        // y 500 before mapping.
        float[] p = {event.getX(), event.getY() - offset};
        Matrix inverse = new Matrix();
        // The inverted image matrix turns view coordinates into bitmap pixels for any scale type.
        // mapRadius scales the brush the same way: a bitmap shown at half size gets radius 40 for
        // radius 20.
        getImageMatrix().invert(inverse);
        inverse.mapPoints(p);
        float r = inverse.mapRadius(radius);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Snapshots before the first mark, so the whole stroke from down to up is one undo
                // step.
                pushUndo();
                cachingId = null;
                lastX = p[0];
                lastY = p[1];
                outline.reset();
                outline.moveTo(p[0], p[1]);
                // Feather compares against this colour for the whole stroke. A touch off the
                // bitmap picks 0, which is transparent black.
                pickedColor = pixelAt(p[0], p[1]);
                stroke(p[0], p[1], r);
                break;
            case MotionEvent.ACTION_MOVE:
                stroke(p[0], p[1], r);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stroke(p[0], p[1], r);
                // Outline acts only on lift, because stroke has only been collecting points into
                // the path.
                if (mode == MODE_OUTLINE) keepInside();
                if (shaderView != null) shaderView.hideBrush();
                invalidate();
                // Returns early so the brush ring that was just hidden is not shown again below.
                return true;
        }
        if (shaderView != null) {
            // showBrush takes overlay coordinates: the raw touch minus offset, shifted by the
            // difference between the two views' window positions. radius is sent unmapped, in view
            // pixels.
            int[] at = new int[2], overlayAt = new int[2];
            getLocationInWindow(at);
            shaderView.getLocationInWindow(overlayAt);
            shaderView.showBrush(event.getX() + at[0] - overlayAt[0],
                    event.getY() - offset + at[1] - overlayAt[1], radius);
        }
        invalidate();
        return true;
    }

    private void stroke(float x, float y, float r) {
        // A width of 2r with round caps sweeps a circle of radius r. The shader and xfermode are
        // reset so one mode's settings don't carry into another.
        brushPaint.setStrokeWidth(2 * r);
        brushPaint.setShader(null);
        brushPaint.setXfermode(null);
        if (mode == MODE_ERASE) {
            brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            imageCanvas.drawLine(lastX, lastY, x, y, brushPaint);
        } else if (mode == MODE_RESTORE && restoreBitmap != null) {
            BitmapShader shader = new BitmapShader(restoreBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix fit = new Matrix();
            // Scales the original to the image size so restored pixels line up: a 2000 px wide
            // original over a 1000 px image gets a scale of 0.5.
            fit.setScale(image.getWidth() / (float) restoreBitmap.getWidth(),
                    image.getHeight() / (float) restoreBitmap.getHeight());
            shader.setLocalMatrix(fit);
            brushPaint.setShader(shader);
            // SRC replaces pixels with the original's, alpha included, instead of blending over
            // what remains.
            brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            imageCanvas.drawLine(lastX, lastY, x, y, brushPaint);
        } else if (mode == MODE_OUTLINE) {
            outline.lineTo(x, y);
        } else if (mode == MODE_FEATHER) {
            clearSimilar(x, y, r);
        }
        // The next segment starts here, so consecutive moves join into one continuous line.
        lastX = x;
        lastY = y;
    }

    /** Clears everything outside the loop drawn with the outline tool. */
    private void keepInside() {
        // INVERSE_WINDING fills everything outside the closed loop, which CLEAR then wipes.
        outline.close();
        outline.setFillType(Path.FillType.INVERSE_WINDING);
        Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        imageCanvas.drawPath(outline, clear);
    }

    private int pixelAt(float x, float y) {
        // Off-bitmap points read as 0 instead of reaching getPixel, which rejects out-of-range
        // coordinates.
        int px = Math.round(x), py = Math.round(y);
        if (px < 0 || py < 0 || px >= image.getWidth() || py >= image.getHeight()) return 0;
        return image.getPixel(px, py);
    }

    /** Within the brush, clears pixels whose RGB distance to the picked colour is under threshold. */
    private void clearSimilar(float cx, float cy, float r) {
        // Clips the brush's bounding box to the bitmap, with +1 including the pixel on the right
        // and bottom edge. The box is read and written back in one call each.
        int left = Math.max(0, (int) (cx - r)), top = Math.max(0, (int) (cy - r));
        int right = Math.min(image.getWidth(), (int) (cx + r) + 1);
        int bottom = Math.min(image.getHeight(), (int) (cy + r) + 1);
        if (right <= left || bottom <= top) return;
        int w = right - left, h = bottom - top;
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, left, top, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float dx = left + x - cx, dy = top + y - cy;
                int c = pixels[y * w + x];
                // Skips the box corners that lie outside the circle.
                if (dx * dx + dy * dy > r * r) continue;
                // Manhattan RGB distance, ranging 0..765, with alpha ignored. For example, picked
                // (200,200,200) and pixel (190,210,200) give 20, which is cleared at the default
                // threshold of 180.
                int d = Math.abs(Color.red(c) - Color.red(pickedColor))
                        + Math.abs(Color.green(c) - Color.green(pickedColor))
                        + Math.abs(Color.blue(c) - Color.blue(pickedColor));
                if (d < threshold) pixels[y * w + x] = Color.TRANSPARENT;
            }
        }
        image.setPixels(pixels, 0, w, left, top, w, h);
    }
}
