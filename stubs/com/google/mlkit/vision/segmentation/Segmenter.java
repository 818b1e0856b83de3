// Stand-in for ML Kit's selfie Segmenter (com.google.mlkit:segmentation-selfie, not served here).
// There is no model: process(image) scores each pixel of the image,
// scaled to 256 px on the long side, by its colour distance from the image border (taken as
// background), weighted by a centre prior, and maps the score to a foreground probability.
package com.google.mlkit.vision.segmentation;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Segmenter {
    private static final int SIZE = 256;
    private static final int RING = 6;
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "segmentation");
        t.setDaemon(true);
        return t;
    });

    public Task<SegmentationMask> process(InputImage image) {
        return Tasks.call(EXECUTOR, () -> segment(image.getBitmapInternal()));
    }

    private static SegmentationMask segment(Bitmap image) {
        float scale = (float) SIZE / Math.max(image.getWidth(), image.getHeight());
        int w = Math.max(1, Math.round(image.getWidth() * scale));
        int h = Math.max(1, Math.round(image.getHeight() * scale));
        int[] px = new int[w * h];
        Bitmap.createScaledBitmap(image, w, h, true).getPixels(px, 0, w, 0, 0, w, h);
        // background colour model: mean and spread of the border ring
        double[] mean = new double[3];
        int n = 0;
        for (int i = 0; i < px.length; i++) {
            if (!inRing(i % w, i / w, w, h, RING)) continue;
            mean[0] += Color.red(px[i]);
            mean[1] += Color.green(px[i]);
            mean[2] += Color.blue(px[i]);
            n++;
        }
        for (int c = 0; c < 3; c++) mean[c] /= Math.max(n, 1);
        double spread = 0;
        for (int i = 0; i < px.length; i++) {
            if (inRing(i % w, i / w, w, h, RING)) spread += distance(px[i], mean);
        }
        spread = spread / Math.max(n, 1) + 10;
        float[] p = new float[w * h];
        boolean foreground = false;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                double dx = (x + 0.5) / w - 0.5, dy = (y + 0.5) / h - 0.5;
                double prior = 0.5 + 0.5 * Math.exp(-(dx * dx + dy * dy) / (2 * 0.35 * 0.35));
                double score = distance(px[i], mean) / spread * prior;
                p[i] = inRing(x, y, w, h, 4) ? 0.05f : (float) (1 / (1 + Math.exp(-3 * (score - 1.5))));
                foreground |= p[i] >= 0.6f;
            }
        }
        if (!foreground) { // nothing stands out: take the central box as probable foreground
            for (int y = h / 3; y < 2 * h / 3; y++) {
                for (int x = w / 3; x < 2 * w / 3; x++) p[y * w + x] = 0.7f;
            }
        }
        ByteBuffer buffer = ByteBuffer.allocate(w * h * 4);
        for (float v : p) buffer.putFloat(v);
        buffer.rewind();
        return new SegmentationMask(buffer, w, h);
    }

    private static boolean inRing(int x, int y, int w, int h, int ring) {
        return x < ring || y < ring || x >= w - ring || y >= h - ring;
    }

    private static double distance(int color, double[] mean) {
        double r = Color.red(color) - mean[0], g = Color.green(color) - mean[1], b = Color.blue(color) - mean[2];
        return Math.sqrt(r * r + g * g + b * b);
    }
}
