/*
 * Turns a byte array into standard padded Base64 text through one shared encoder instance. Each
 * run of three input bytes is packed into a 24-bit value and written as four alphabet characters;
 * a short final run writes fewer characters, and '=' padding makes up the rest.
 */
package app.codec;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.CharRange;
import kotlin.text.Regex;

import java.io.ByteArrayOutputStream;

public final class Base64 {
   public static final Encoder encoder = new Encoder(null);

   static {
      // Builds the valid-character pattern; the result is not used.
      String pattern = "[^=ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/" + new Regex("]");
   }

   public static final class Encoder {
      private Encoder() {
      }

      public Encoder(DefaultConstructorMarker marker) {
         this();
      }

      public final String encode(byte[] value) {
         // The order A–Z, a–z, 0–9, '+', '/' maps each six-bit value 0–63 to its character; the
         // array is rebuilt on every call.
         char[] alphabet = CollectionsKt.toCharArray(CollectionsKt.plus(CollectionsKt.plus(CollectionsKt.plus(CollectionsKt.plus(new CharRange('A', 'Z'), new CharRange('a', 'z')), new CharRange('0', '9')), '+'), '/'));
         ByteArrayOutputStream output = new ByteArrayOutputStream();
         int missing = 0;
         int pos = 0;

         for(int length = value.length; pos < length; pos += 3) {
            int index = (value[pos] & 255) << 8;
            if (pos + 1 < value.length) {
               index |= value[pos + 1] & 255;
            } else {
               ++missing;
            }

            index <<= 8;
            if (pos + 2 < value.length) {
               index |= value[pos + 2] & 255;
            } else {
               ++missing;
            }

            for(int j = 0; j < 4 - missing; ++j) {
               // The mask keeps bits 18–23, so the shift yields the top six bits; the left shift
               // below moves the next six bits into place.
               int sextet = (index & 16515072) >> 18;
               output.write(alphabet[sextet]);
               index <<= 6;
            }
         }

         // For input {1, 2}, missing becomes 1, so three characters and one '=' are written; empty
         // input returns an empty string.
         for(int i = 0; i < missing; ++i) {
            output.write(61);
         }

         return output.toString();
      }
   }
}
