package tech.cytetro.kit.ui.camera;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * Translucent OpenGL ES 2.0 surface over the camera preview, where ScanRenderer sweeps the scan
 * bar. onPause and onResume stop and restart its render thread with the camera.
 */
public class CameraOverlayView extends GLSurfaceView {

    public CameraOverlayView(Context context) {
        this(context, null);
    }

    public CameraOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        // RGBA with alpha and no depth buffer, drawn above the preview so only the bar covers it.
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderMediaOverlay(true);
        setRenderer(new ScanRenderer(context));
    }
}
