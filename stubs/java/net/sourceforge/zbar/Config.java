package net.sourceforge.zbar;

/**
 * Stand-in for zbar's net.sourceforge.zbar.Config (the served zbar AAR decodes in an Android-only
 * native library): the configuration keys the kit sets, with zbar's values.
 */
public class Config {
    public static final int ENABLE = 0;
    public static final int X_DENSITY = 0x100;
    public static final int Y_DENSITY = 0x101;
}
