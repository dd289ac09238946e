/*
 * Checks the codec's encoder against known groups: three bytes make four characters, shorter tails
 * are padded with =, and bytes of 0x80 and up encode as unsigned values.
 */
package app.codec;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Base64Test {

    @Test
    public void encodesFullGroupsAndPadsShortOnes() {
        assertEquals("TWFu", Base64.encoder.encode("Man".getBytes()));
        assertEquals("TWE=", Base64.encoder.encode("Ma".getBytes()));
        assertEquals("TQ==", Base64.encoder.encode("M".getBytes()));
        assertEquals("", Base64.encoder.encode(new byte[0]));
    }

    @Test
    public void encodesHighBytesWithoutSignExtension() {
        // 0xff 0xe0 is 11111111 11100000; in six-bit groups 111111 111110 0000(00) this gives /, +
        // and A, then one =.
        assertEquals("/+A=", Base64.encoder.encode(new byte[]{(byte) 0xff, (byte) 0xe0}));
        assertEquals(java.util.Base64.getEncoder().encodeToString(new byte[]{(byte) 0x80, 1, (byte) 0xfe, 7}),
                Base64.encoder.encode(new byte[]{(byte) 0x80, 1, (byte) 0xfe, 7}));
    }
}
