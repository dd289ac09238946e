package tech.cytetro.kit.ui.camera;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Process;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.component.graphics.gl.BaseRenderer;

/**
 * Draws the moving scan bar with OpenGL ES 2.0.
 */
class ScanRenderer extends BaseRenderer {

    private ScanBar scanBar;
    private final float[] mvpMatrix = new float[16];
    private final float[] projectionMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private final Context appContext;

    ScanRenderer(Context context) {
        // Keeps the application context instead of the passed Context, so the renderer does not
        // keep an Activity alive.
        appContext = context.getApplicationContext();
    }

    @Override public void onDrawFrame(GL10 gl) {
        // scanBar exists only after onSurfaceChanged, so earlier frames draw nothing.
        if (scanBar == null) {
            return;
        }

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // The eye sits at z = -2 looking at the origin. With a near plane of 2, the z = 0 plane
        // spans -ratio..ratio by -1..1 and fills the viewport.
        Matrix.setLookAtM(viewMatrix, 0, 0, 0, -2, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
        scanBar.draw(mvpMatrix);
    }

    @Override public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);

        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Standard alpha blending, so the glow's alpha fades the bar over the camera image.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // this projection matrix is applied to object coordinates
        // in the onDrawFrame() method
        float ratio = (float) width / height;
        Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -1, 1, 2, 10);

        // A new bar is built on every size change. Its width 2 * ratio matches the visible width
        // of the z = 0 plane.
        scanBar = new ScanBar(appContext, ratio * 2);
    }

    @Override public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        // This runs on the GL thread, so that thread gets the raised priority.
        Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE);
    }
}
