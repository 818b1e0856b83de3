/*
 * Runs a fragment shader loaded from a raw resource and feeds it two uniforms: iTime, the seconds
 * since construction, and iResolution, the surface size. fetchUniformLocations looks up both
 * locations, so it must run before drawFrame or onResize use them. Until then both location fields
 * hold 0.
 */
package app.media;

import app.filter.ModelRequest;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

public class ShaderRenderer extends ModelRequest {

    private int timeLocation;
    private int resolutionLocation;
    private final long startTime;


    public ShaderRenderer(Context context, int id) {
        super(BitmapSaver.readRawResource(context, id)); // Set the shader for this scene.

        /** Start time for the elapsed-time uniform */
        startTime = System.currentTimeMillis();
    }

    @Override
    public void drawFrame(int program, FloatBuffer positionBuffer, FloatBuffer texBuffer) {
        super.drawFrame(program, positionBuffer, texBuffer);

        /** Set the time uniform in seconds */
        float elapsed = (System.currentTimeMillis() - startTime) / 1000.0f;
        setFloat(timeLocation, elapsed);
    }

    @Override
    public void fetchUniformLocations() {
        super.fetchUniformLocations();
        timeLocation = GLES20.glGetUniformLocation(getProgram(), "iTime");
        resolutionLocation = GLES20.glGetUniformLocation(getProgram(), "iResolution");
    }

    @Override
    public void onResize(int width, int height) {
        super.onResize(width, height);
        // The third component is always 0.
        setFloatArray(resolutionLocation, new float[]{width, height, 0.0f});
    }
}
