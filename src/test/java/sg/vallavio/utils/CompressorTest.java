/*
 * Checks that Compressor round-trips text and throws CompressorException for input it can't
 * handle, and that a Failure has nothing to get.
 */
package sg.vallavio.utils;

import static org.junit.Assert.assertEquals;

import java.util.NoSuchElementException;

import org.junit.Test;

public class CompressorTest {

    @Test
    public void roundTripsUtf8Text() {
        // Non-ASCII characters plus 3000 'x's, built from a char array of zeros with each zero
        // replaced.
        String text = "{\"name\":\"Zohor – ظهر\"}" + new String(new char[3000]).replace('\0', 'x');
        byte[] compressed = Compressor.compress(text);
        // 0x1f is the first byte of the gzip header.
        assertEquals(0x1f, compressed[0] & 0xff);
        assertEquals(text, Compressor.decompress(compressed));
    }

    @Test
    public void rejectsEmptyAndNonGzipInput() {
        assertThrows(() -> Compressor.compress(""));
        assertThrows(() -> Compressor.compress(null));
        assertThrows(() -> Compressor.decompress(new byte[0]));
        assertThrows(() -> Compressor.decompress("plain".getBytes()));
    }

    @Test(expected = NoSuchElementException.class)
    public void failureHasNothingToGet() {
        new Failure<String>().get();
    }

    /**
     * Only CompressorException passes. Any other exception propagates and fails the test, and no
     * exception at all raises AssertionError.
     */
    private static void assertThrows(Runnable call) {
        try {
            call.run();
        } catch (CompressorException expected) {
            return;
        }
        throw new AssertionError("no CompressorException");
    }
}
