package net.sourceforge.zbar;

/**
 * Stand-in for zbar's net.sourceforge.zbar.Image (the served zbar AAR decodes in an Android-only
 * native library): a frame's bytes, size and fourcc format, read by the ImageScanner stand-in.
 */
public class Image {
    byte[] data;
    int width;
    int height;
    String format;

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
