/*
 * A Robolectric shadow, enabled through @Config(shadows = ...), that replaces
 * YuvImage.compressToJpeg. It reads the first width*height bytes of the YUV data as luma, builds a
 * grey ARGB bitmap from them and encodes that with Bitmap's JPEG compression at the given quality.
 */
package tech.cytetro.kit.ui.camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Test stand-in for YuvImage's native JPEG encoder, which Robolectric lacks: the frame's luma as grey. */
@Implements(YuvImage.class)
public class YuvImageJpeg {
    @RealObject
    private YuvImage image;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        int[] grey = new int[image.getWidth() * image.getHeight()];
        for (int i = 0; i < grey.length; i++) {
            // The & 0xff turns a signed byte into 0..255, so a byte of -1 gives luma 255.
            int luma = image.getYuvData()[i] & 0xff;
            grey[i] = Color.rgb(luma, luma, luma);
        }
        return Bitmap.createBitmap(grey, image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }
}
