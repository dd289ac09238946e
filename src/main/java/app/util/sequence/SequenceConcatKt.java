package app.util.sequence;

import g.a.b.k_2;
import g.a.b.l_2;

public final class SequenceConcatKt {
   /**
    * If either part is empty, the other is returned as the same instance, not a copy. first always
    * comes before other.
    */
   public static final k_2 concat(k_2 first, k_2 other) {
      if (first.isEmpty()) {
         return other;
      }
      if (other.isEmpty()) {
         return first;
      }
      // Both parts are non-empty: join them through a builder.
      l_2 builder = new l_2(0, 1, null);
      builder.b(first);
      builder.b(other);
      return builder.l();
   }
}
