// Stand-in for OpenCV's Android Utils (org.opencv.android.Utils: the openpnp OpenCV jar has no
// Android part): copies between Bitmaps (ARGB_8888 or RGB_565) and Mats in RGBA byte order, as
// the Android version does with its defaults (colours stored premultiplied by alpha).
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {
    /** Fills mat as an 8UC4 RGBA copy of the bitmap. */
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        if (bmp.getConfig() != Bitmap.Config.ARGB_8888 && bmp.getConfig() != Bitmap.Config.RGB_565) {
            throw new IllegalArgumentException("Bitmap must be ARGB_8888 or RGB_565");
        }
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] data = new byte[w * h * 4];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i], a = c >>> 24;
            data[4 * i] = (byte) ((((c >> 16) & 0xff) * a + 127) / 255);
            data[4 * i + 1] = (byte) ((((c >> 8) & 0xff) * a + 127) / 255);
            data[4 * i + 2] = (byte) (((c & 0xff) * a + 127) / 255);
            data[4 * i + 3] = (byte) a;
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, data);
    }

    /** Writes an 8UC1 (gray), 8UC3 (RGB) or 8UC4 (RGBA) mat of the bitmap's size into the bitmap. */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int w = bmp.getWidth(), h = bmp.getHeight(), ch = mat.channels();
        if (mat.cols() != w || mat.rows() != h || mat.depth() != CvType.CV_8U || ch == 2 || ch > 4) {
            throw new IllegalArgumentException("Mat must be 8UC1/3/4 of the bitmap's size");
        }
        byte[] data = new byte[w * h * ch];
        mat.get(0, 0, data);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int r = data[ch * i] & 0xff;
            if (ch == 1) {
                pixels[i] = 0xff000000 | r << 16 | r << 8 | r;
                continue;
            }
            int g = data[ch * i + 1] & 0xff, b = data[ch * i + 2] & 0xff;
            int a = ch == 4 ? data[ch * i + 3] & 0xff : 255;
            if (a == 0) continue;
            if (a < 255) {
                r = Math.min(255, Math.round(r * 255f / a));
                g = Math.min(255, Math.round(g * 255f / a));
                b = Math.min(255, Math.round(b * 255f / a));
            }
            pixels[i] = a << 24 | r << 16 | g << 8 | b;
        }
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
