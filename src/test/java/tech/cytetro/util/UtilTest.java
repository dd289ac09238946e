/*
 * Plain JUnit tests that pin down how ByteUtils, Charsets and Throwables behave on normal input,
 * empty input, null input and failing input.
 */
package tech.cytetro.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UtilTest {

    @Test
    public void byteUtilsConcatAndCopyRange() {
        // Empty arrays add nothing, and a call with no arguments gives an empty array.
        assertArrayEquals(new byte[]{1, 2, 3}, ByteUtils.concat(new byte[]{1}, new byte[0], new byte[]{2, 3}));
        assertArrayEquals(new byte[0], ByteUtils.concat());
        // The arguments are a start and a length: 2 bytes taken from index 1 of {1,2,3,4} give
        // {2,3}.
        assertArrayEquals(new byte[]{2, 3}, ByteUtils.copyRange(new byte[]{1, 2, 3, 4}, 1, 2));
    }

    @Test(expected = IndexOutOfBoundsException.class)
    public void copyRangePastTheEndThrows() {
        // Start 1 plus length 2 reaches index 3, which is past the end of a 2-byte array.
        ByteUtils.copyRange(new byte[]{1, 2}, 1, 2);
    }

    @Test
    public void charsetsRoundTripAndNulls() {
        byte[] utf8 = Charsets.toUtf8Bytes("é€");
        // In UTF-8 "é" takes 2 bytes and "€" takes 3, giving 5.
        assertEquals(5, utf8.length);
        assertEquals("é€", Charsets.decodeUtf8(utf8));
        // A character that ASCII cannot encode becomes '?'.
        assertArrayEquals(new byte[]{'?'}, Charsets.toAsciiBytes("é"));
        assertNull(Charsets.toUtf8Bytes(null));
        assertNull(Charsets.decodeUtf8(null));
    }

    @Test(expected = IllegalStateException.class)
    public void unknownCharsetIsUnchecked() {
        // An unknown charset name comes out as an unchecked IllegalStateException, not as a
        // checked exception.
        Charsets.toBytes("x", "no-such-charset");
    }

    @Test
    public void throwablesJoinTheCauseChain() {
        Exception chain = new IllegalStateException("x", new RuntimeException("y"));
        // Each link in the chain is written as its toString, and the links are joined with ";
        // caused by: ".
        assertEquals("java.lang.IllegalStateException: x; caused by: java.lang.RuntimeException: y",
                Throwables.toMessageChain(chain));
    }
}
