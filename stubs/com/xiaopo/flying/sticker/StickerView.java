// Stands in for the sticker library (com.xiaopo.flying.sticker), which Maven Central does not
// serve; a small replacement written from this app's calls.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sticker.StickerIcon;
import sticker.ZoomIconEvent;

/**
 * A canvas of stickers with a fixed aspect ratio. Stickers are kept back to front (index 0 is
 * drawn first). A tap selects a sticker (frame and corner icons) and reports it; one finger drags
 * it, two fingers scale and turn it. Locked stickers ignore touches.
 */
public class StickerView extends View {

    public interface OnStickerOperationListener {
        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerCopied(Sticker sticker, String parentName);
    }

    private final List<Sticker> stickers = new ArrayList<>();
    private List<StickerIcon> icons = new ArrayList<>();
    private OnStickerOperationListener listener;
    private float ratioWidth = 1f;
    private float ratioHeight = 1f;
    private String activeLayer;
    private Sticker current;
    private Sticker handling;
    private StickerIcon handlingIcon;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float iconRadius;
    private final int touchSlop;
    private float downX, downY, lastX, lastY, lastDistance, lastAngle;
    private boolean moved;
    private int copies;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        iconRadius = 14 * density;
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Only the ratio w:h matters; the view fits the largest such rectangle into its space. */
    public void setCanvasSize(float w, float h) {
        ratioWidth = w;
        ratioHeight = h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if (w <= 0 || h <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float ratio = ratioWidth / ratioHeight;
        if (w > h * ratio) w = Math.round(h * ratio);
        else h = Math.round(w / ratio);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (Sticker s : stickers) {
            if (s.fill || !s.placed || oldw <= 0) place(s);
            else s.matrix.postTranslate((w - oldw) / 2f, (h - oldh) / 2f);
        }
    }

    /** Centres the sticker: a fill sticker covers the canvas, the rest fit inside it (free ones at half size). */
    private void place(Sticker s) {
        if (getWidth() <= 0 || getHeight() <= 0) return;
        float sw = s.getWidth(), sh = s.getHeight();
        float scale = s.fill ? Math.max(getWidth() / sw, getHeight() / sh)
                : Math.min(getWidth() / sw, getHeight() / sh) * (s.getLayer() == 0 ? 0.5f : 1f);
        s.matrix.reset();
        s.matrix.postScale(scale, scale);
        s.matrix.postTranslate((getWidth() - sw * scale) / 2f, (getHeight() - sh * scale) / 2f);
        s.placed = true;
    }

    public List<StickerIcon> getIcons() {
        return icons;
    }

    public void setIcons(List<StickerIcon> icons) {
        this.icons = new ArrayList<>(icons);
        invalidate();
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    /** The named sticker also takes drags that hit no selectable sticker (e.g. the overlay). */
    public void setActiveLayer(String name) {
        activeLayer = name;
    }

    public void addSticker(Sticker sticker, boolean fill) {
        addStickerAt(sticker, stickers.size(), fill);
    }

    /**
     * Adds at the given z index (clamped; a fill sticker always goes to the back). A sticker with
     * the name of one already shown replaces it in its slot, keeping its lock, position, scale and
     * turn.
     */
    public void addStickerAt(Sticker sticker, int index, boolean fill) {
        sticker.fill = fill;
        Sticker old = findSticker(sticker.getName());
        if (old != null) {
            sticker.locked = old.locked;
            if (!fill && old.placed) {
                float[] c = old.center();
                sticker.matrix.set(old.matrix);
                float[] n = sticker.center();
                sticker.matrix.postTranslate(c[0] - n[0], c[1] - n[1]);
                sticker.placed = true;
            } else {
                place(sticker);
            }
            stickers.set(stickers.indexOf(old), sticker);
            if (current == old) current = sticker;
            if (handling == old) handling = null;
        } else {
            stickers.add(fill ? 0 : Math.max(0, Math.min(index, stickers.size())), sticker);
            place(sticker);
        }
        invalidate();
    }

    private Sticker findSticker(String name) {
        for (Sticker s : stickers) {
            if (s.getName().equals(name)) return s;
        }
        return null;
    }

    /** Back to front. */
    public List<Sticker> getStickers() {
        return new ArrayList<>(stickers);
    }

    public boolean removeSticker(Sticker sticker) {
        if (!stickers.remove(sticker)) return false;
        if (current == sticker) current = null;
        if (handling == sticker) handling = null;
        invalidate();
        if (listener != null) listener.onStickerDeleted(sticker);
        return true;
    }

    public boolean bringToFront(Sticker sticker) {
        if (!stickers.remove(sticker)) return false;
        stickers.add(sticker);
        invalidate();
        return true;
    }

    /** Swaps with the neighbour step slots away (+1 = toward the front); never past a fill sticker. */
    public boolean moveSticker(Sticker sticker, int step) {
        int i = stickers.indexOf(sticker);
        int j = i + step;
        if (i < 0 || j < 0 || j >= stickers.size() || sticker.fill || stickers.get(j).fill) return false;
        Collections.swap(stickers, i, j);
        invalidate();
        return true;
    }

    public void setLocked(String name, boolean locked) {
        Sticker s = findSticker(name);
        if (s == null) return;
        s.locked = locked;
        if (locked && current == s) current = null;
        invalidate();
    }

    public void clearSelection() {
        current = null;
        invalidate();
    }

    /** The named sticker's own image at its intrinsic size, untransformed; null if absent. */
    public Bitmap getStickerBitmap(String name) {
        Sticker s = findSticker(name);
        if (s == null || s.getDrawable() == null) return null;
        Drawable d = s.getDrawable();
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
            return ((BitmapDrawable) d).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(s.getWidth(), s.getHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, s.getWidth(), s.getHeight());
        d.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The canvas at view size, without selection frame or icons. */
    public Bitmap renderBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Sticker s : stickers) {
            if (!s.placed) place(s);
            s.draw(canvas);
        }
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Sticker s : stickers) {
            if (!s.placed) place(s);
            s.draw(canvas);
        }
        if (current == null) return;
        float[] p = current.corners();
        canvas.drawLine(p[0], p[1], p[2], p[3], framePaint);
        canvas.drawLine(p[2], p[3], p[6], p[7], framePaint);
        canvas.drawLine(p[6], p[7], p[4], p[5], framePaint);
        canvas.drawLine(p[4], p[5], p[0], p[1], framePaint);
        for (StickerIcon icon : icons) {
            if (!iconAllowed(icon, current) || icon.getDrawable() == null) continue;
            float x = p[icon.getPosition() * 2], y = p[icon.getPosition() * 2 + 1];
            icon.getDrawable().setBounds((int) (x - iconRadius), (int) (y - iconRadius),
                    (int) (x + iconRadius), (int) (y + iconRadius));
            icon.getDrawable().draw(canvas);
        }
    }

    /** Zoom and flip follow the sticker's flags; delete and copy only serve free stickers (layer 0). */
    private boolean iconAllowed(StickerIcon icon, Sticker s) {
        if (icon.getIconEvent() instanceof ZoomIconEvent) return s.isScalable();
        if (icon.getIconEvent() instanceof FlipHorizontallyEvent) return s.isFlippable();
        return s.getLayer() == 0;
    }

    private StickerIcon findIcon(float x, float y) {
        if (current == null) return null;
        float[] p = current.corners();
        for (StickerIcon icon : icons) {
            if (!iconAllowed(icon, current)) continue;
            float dx = x - p[icon.getPosition() * 2], dy = y - p[icon.getPosition() * 2 + 1];
            if (dx * dx + dy * dy <= iconRadius * iconRadius * 2) return icon;
        }
        return null;
    }

    /** The top unlocked, selectable sticker under the point, else the active layer's sticker. */
    private Sticker findHandling(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Sticker s = stickers.get(i);
            if (!s.locked && !s.fill && s.isSelectable() && s.contains(x, y)) return s;
        }
        Sticker active = activeLayer == null ? null : findSticker(activeLayer);
        if (active != null && !active.locked && (active.isDraggable() || active.isScalable())
                && active.contains(x, y)) return active;
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                handlingIcon = findIcon(x, y);
                if (handlingIcon != null) {
                    handling = current;
                    if (handlingIcon.getIconEvent() != null) handlingIcon.getIconEvent().onActionDown(this, event);
                } else {
                    handling = findHandling(x, y);
                    current = handling != null && handling.isSelectable() ? handling : null;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = distance(event);
                lastAngle = angle(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (handlingIcon != null) {
                    if (handlingIcon.getIconEvent() != null) handlingIcon.getIconEvent().onActionMove(this, event);
                } else if (handling != null && event.getPointerCount() >= 2 && handling.isScalable()) {
                    float d = distance(event), a = angle(event);
                    float[] c = handling.center();
                    if (lastDistance > 0) handling.matrix.postScale(d / lastDistance, d / lastDistance, c[0], c[1]);
                    handling.matrix.postRotate(a - lastAngle, c[0], c[1]);
                    lastDistance = d;
                    lastAngle = a;
                } else if (handling != null && event.getPointerCount() == 1 && handling.isDraggable()) {
                    handling.matrix.postTranslate(x - lastX, y - lastY);
                }
                if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) moved = true;
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (handlingIcon != null) {
                    if (handlingIcon.getIconEvent() != null) handlingIcon.getIconEvent().onActionUp(this, event);
                } else if (!moved && handling != null && handling == current && listener != null) {
                    listener.onStickerClicked(handling);
                }
                handlingIcon = null;
                handling = null;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private static float distance(MotionEvent e) {
        return e.getPointerCount() < 2 ? 0 : (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    private static float angle(MotionEvent e) {
        return e.getPointerCount() < 2 ? 0
                : (float) Math.toDegrees(Math.atan2(e.getY(0) - e.getY(1), e.getX(0) - e.getX(1)));
    }

    public void removeCurrentSticker() {
        if (current != null) removeSticker(current);
    }

    public void flipCurrentSticker() {
        if (current == null || !current.isFlippable()) return;
        current.flipped = !current.flipped;
        invalidate();
    }

    /** The copy keeps the original's name as its prefix, sits a little lower right, on top, selected. */
    public void copyCurrentSticker() {
        if (current == null) return;
        Sticker parent = current;
        Sticker copy = parent.copy(parent.getName() + "_" + (++copies));
        copy.matrix.postTranslate(iconRadius, iconRadius);
        stickers.add(copy);
        current = copy;
        invalidate();
        if (listener != null) listener.onStickerCopied(copy, parent.getName());
    }

    /** Scales and turns the selected sticker about its centre by the finger's move since the last event. */
    public void zoomAndRotateCurrentSticker(MotionEvent event) {
        if (current == null || !current.isScalable()) return;
        float[] c = current.center();
        float d0 = (float) Math.hypot(lastX - c[0], lastY - c[1]);
        float d1 = (float) Math.hypot(event.getX() - c[0], event.getY() - c[1]);
        if (d0 <= 0) return;
        current.matrix.postScale(d1 / d0, d1 / d0, c[0], c[1]);
        double turn = Math.atan2(event.getY() - c[1], event.getX() - c[0]) - Math.atan2(lastY - c[1], lastX - c[0]);
        current.matrix.postRotate((float) Math.toDegrees(turn), c[0], c[1]);
    }
}
