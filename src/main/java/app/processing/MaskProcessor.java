package app.processing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import app.filter.ModelRequest;

/**
 * Applies a ModelRequest to a mask: the result has the mask's size, the colours of the request's
 * image (stretched to that size) and the mask's red channel as alpha.
 */
public class MaskProcessor {
    private ModelRequest request;

    public MaskProcessor(Context context) {
    }

    public void setRequest(ModelRequest request) {
        this.request = request;
    }

    public Bitmap process(Bitmap mask) {
        if (request == null || request.getBitmap() == null || mask == null) return null;
        int w = mask.getWidth(), h = mask.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(request.getBitmap(), null, new Rect(0, 0, w, h), null);
        int[] image = new int[w * h];
        int[] alpha = new int[w * h];
        out.getPixels(image, 0, w, 0, 0, w, h);
        mask.getPixels(alpha, 0, w, 0, 0, w, h);
        for (int i = 0; i < image.length; i++) {
            image[i] = (image[i] & 0x00ffffff) | (Color.red(alpha[i]) << 24);
        }
        out.setPixels(image, 0, w, 0, 0, w, h);
        return out;
    }
}
