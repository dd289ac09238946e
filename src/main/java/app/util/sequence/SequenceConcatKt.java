/*
 * Merges two ktor header sets: if either is empty, the other argument itself is returned;
 * otherwise a new set is built with first's entries appended before other's.
 */
package app.util.sequence;

import io.ktor.http.Headers;
import io.ktor.http.HeadersBuilder;

public final class SequenceConcatKt {
   public static final Headers concat(Headers first, Headers other) {
      if (first.isEmpty()) {
         return other;
      }
      if (other.isEmpty()) {
         return first;
      }
      // Both parts are non-empty: join them through a builder.
      HeadersBuilder builder = new HeadersBuilder();
      builder.appendAll(first);
      builder.appendAll(other);
      return builder.build();
   }
}
