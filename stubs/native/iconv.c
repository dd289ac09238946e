/*
 * Stand-in for the "iconv" native library (GNU libiconv) that the zbar AAR ships for Android only.
 * BarcodeScanner loads it with System.loadLibrary("iconv"); the decoding itself is done in Java by
 * the net.sourceforge.zbar stand-ins in stubs/java, so this library only has to load.
 * build/android.sh builds it with gcc into target/native (on java.library.path in the tests).
 */
int JNI_OnLoad(void *vm, void *reserved) {
    (void) vm;
    (void) reserved;
    return 0x00010006; /* JNI_VERSION_1_6 */
}
