/*
 * Checks concat on Ktor headers: with an empty side it returns the other object itself, and
 * otherwise it joins both.
 */
package app.util.sequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import io.ktor.http.Headers;
import io.ktor.http.HeadersKt;
import org.junit.Test;

public class SequenceConcatKtTest {

    @Test
    public void concatReturnsTheOtherSideOrJoinsBothInOrder() {
        Headers first = HeadersKt.headersOf("X", "1");
        Headers empty = Headers.Companion.getEmpty();
        assertSame(first, SequenceConcatKt.concat(empty, first));
        assertSame(first, SequenceConcatKt.concat(first, empty));
        Headers both = SequenceConcatKt.concat(first, HeadersKt.headersOf("x", "2"));
        // Header names ignore case, so X and x merge, and the values keep first-then-second order.
        assertEquals(Arrays.asList("1", "2"), both.getAll("X"));
    }
}
