// Stands in for the sticker library (com.xiaopo.flying.sticker), which Maven Central does not
// serve; a small replacement written from this app's calls.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

/**
 * One item on the sticker canvas: a drawable placed by a matrix (drawable px to view px). The name
 * is its key: adding another sticker under the same name replaces this one.
 */
public abstract class Sticker {
    private final String name;
    protected final Matrix matrix = new Matrix();
    private boolean draggable = true;
    private boolean scalable = true;
    private boolean flippable = true;
    private boolean selectable = true;
    private int layer;
    boolean locked;
    /** Mirrored left to right inside its frame; the frame and its corners stay put. */
    boolean flipped;
    /** Kept at the back and scaled to cover the canvas (the background). */
    boolean fill;
    /** False until the view has fitted it into the canvas. */
    boolean placed;

    protected Sticker(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract Drawable getDrawable();

    /** A duplicate under another name, with the same flags, layer and matrix. */
    public abstract Sticker copy(String name);

    protected Sticker copyStateTo(Sticker other) {
        other.matrix.set(matrix);
        other.draggable = draggable;
        other.scalable = scalable;
        other.flippable = flippable;
        other.selectable = selectable;
        other.layer = layer;
        other.flipped = flipped;
        other.placed = placed;
        return other;
    }

    /** Intrinsic size; a drawable without one (e.g. a plain colour) counts as 1 px and is scaled up. */
    public int getWidth() {
        Drawable d = getDrawable();
        return d == null ? 1 : Math.max(d.getIntrinsicWidth(), 1);
    }

    public int getHeight() {
        Drawable d = getDrawable();
        return d == null ? 1 : Math.max(d.getIntrinsicHeight(), 1);
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setScalable(boolean scalable) {
        this.scalable = scalable;
    }

    public boolean isScalable() {
        return scalable;
    }

    public void setFlippable(boolean flippable) {
        this.flippable = flippable;
    }

    public boolean isFlippable() {
        return flippable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isSelectable() {
        return selectable;
    }

    /** 0 = free sticker (text, image: can be deleted and copied); other values are fixed parts. */
    public void setLayer(int layer) {
        this.layer = layer;
    }

    public int getLayer() {
        return layer;
    }

    void draw(Canvas canvas) {
        Drawable d = getDrawable();
        if (d == null) return;
        canvas.save();
        canvas.concat(matrix);
        if (flipped) canvas.scale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
        // Bounds are set on every draw, since the same drawable may be shown elsewhere too.
        d.setBounds(0, 0, getWidth(), getHeight());
        d.draw(canvas);
        canvas.restore();
    }

    /** The four corners in view px: left-top, right-top, left-bottom, right-bottom. */
    float[] corners() {
        float[] pts = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        matrix.mapPoints(pts);
        return pts;
    }

    float[] center() {
        float[] c = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(c);
        return c;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) return false;
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= getWidth() && p[1] <= getHeight();
    }
}
