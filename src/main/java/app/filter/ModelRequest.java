package app.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * A two-input filter: a fragment shader run over the processed image with a second image
 * (setBitmap) as its other input. The GL hooks serve a GL pipeline; MaskProcessor computes the
 * matte on the CPU.
 */
public class ModelRequest {
    private final String fragmentShader;
    private Bitmap bitmap;
    private int program;

    public ModelRequest(String fragmentShader) {
        this.fragmentShader = fragmentShader;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getProgram() {
        return program;
    }

    public void drawFrame(int program, FloatBuffer positionBuffer, FloatBuffer texBuffer) {
        this.program = program;
    }

    public void fetchUniformLocations() {
    }

    public void onResize(int width, int height) {
    }

    protected void setFloat(int location, float value) {
        GLES20.glUniform1f(location, value);
    }

    protected void setFloatArray(int location, float[] values) {
        GLES20.glUniform1fv(location, values.length, values, 0);
    }
}
