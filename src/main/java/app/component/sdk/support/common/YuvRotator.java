package app.component.sdk.support.common;

/**
 * Turns NV21 camera frames clockwise: a width x height frame gives a height x width one for 90 and
 * 270 degrees. The luma plane has one byte per pixel; the chroma plane after it has one V,U pair
 * per 2x2 block, so width and height must be even.
 */
public final class YuvRotator {

    private YuvRotator() {
    }

    public static byte[] rotate90(byte[] data, int width, int height) {
        return rotate(data, width, height, 90);
    }

    public static byte[] rotate180(byte[] data, int width, int height) {
        return rotate(data, width, height, 180);
    }

    public static byte[] rotate270(byte[] data, int width, int height) {
        return rotate(data, width, height, 270);
    }

    private static byte[] rotate(byte[] data, int width, int height, int degrees) {
        byte[] rotated = new byte[data.length];
        rotatePlane(data, rotated, 0, width, height, 1, degrees);
        rotatePlane(data, rotated, width * height, width / 2, height / 2, 2, degrees);
        return rotated;
    }

    /**
     * Copies a plane of width x height cells of cellSize bytes, starting at offset, to its place in
     * the turned plane.
     */
    private static void rotatePlane(byte[] in, byte[] out, int offset, int width, int height, int cellSize, int degrees) {
        int outWidth = degrees == 180 ? width : height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int outX;
                int outY;
                if (degrees == 90) {
                    outX = height - 1 - y;
                    outY = x;
                } else if (degrees == 180) {
                    outX = width - 1 - x;
                    outY = height - 1 - y;
                } else {
                    outX = y;
                    outY = width - 1 - x;
                }
                int from = offset + (y * width + x) * cellSize;
                int to = offset + (outY * outWidth + outX) * cellSize;
                for (int i = 0; i < cellSize; i++) {
                    out[to + i] = in[from + i];
                }
            }
        }
    }
}
