/*
 * Loads an image from a content URI at a bounded size. It opens the stream up to three times: once
 * to read only the dimensions, once to decode the image subsampled, and once more for the EXIF
 * orientation when asked. The decoded bitmap is then scaled and turned with a single Matrix, and a
 * new bitmap is made only when that matrix changes something. Failures surface as IOException.
 */
package app.component.sdk.util.media;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class ImageDecoder {

    private ImageDecoder() {
    }

    /**
     * Decodes the image at uri with its longer side at maxSize: larger images are scaled down,
     * smaller ones are scaled up only with upscale. With applyExifOrientation the picture is turned
     * upright by its EXIF orientation tag.
     */
    public static Bitmap decodeUri(Context context, Uri uri, int maxSize, boolean applyExifOrientation, boolean upscale) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = open(resolver, uri);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            IoUtils.closeQuietly(in);
        }
        // When the data is not an image, the bounds pass gives no usable size, and this stops
        // before the second read.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Not an image: " + uri);
        }

        // Subsamples by powers of two while the longer side stays at least maxSize.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // For a 4000 x 3000 image and maxSize 1000: 2000 >= 1000 gives 2, 1000 >= 1000 gives 4,
        // and 500 stops the loop, so the image is decoded at about 1000 x 750.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        in = open(resolver, uri);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            IoUtils.closeQuietly(in);
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode image: " + uri);
        }

        Matrix matrix = new Matrix();
        // The scale comes from the decoded size: 1000 x 750 with maxSize 1000 gives 1.0, and 1500
        // x 1000 gives about 0.67.
        float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1.0f || upscale) {
            matrix.postScale(scale, scale);
        }
        if (applyExifOrientation) {
            // The turn comes after the scale. createBitmap sizes its output to the turned bounds,
            // so 90 or 270 degrees swaps width and height.
            matrix.postRotate(exifDegrees(resolver, uri));
        }
        // With no scale and no turn, the decoded bitmap is returned without a copy.
        if (matrix.isIdentity()) {
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap may hand back the same bitmap, and recycling it then would also destroy the
        // result.
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    private static InputStream open(ContentResolver resolver, Uri uri) throws IOException {
        InputStream in = resolver.openInputStream(uri);
        // openInputStream can return null; turning that into FileNotFoundException keeps every
        // failure an IOException.
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return in;
    }

    private static int exifDegrees(ContentResolver resolver, Uri uri) throws IOException {
        InputStream in = open(resolver, uri);
        try {
            // A missing tag reads as ORIENTATION_NORMAL, and it falls to 0 along with the flipped
            // and transposed orientations.
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
