/*
 * Models an authentication response on top of ResponseBase's code and message, adding a token, an
 * expireIn value and an expire value, and converts it to and from kotlinx.serialization elements.
 * Serializer.serialize opens a structure and lets write emit elements 0 and 1 through ResponseBase
 * and then elements 2 to 4, skipping values equal to their defaults unless the encoder asks for
 * them. Serializer.deserialize reads elements by index into locals, records each one read as a bit
 * in a seen mask, and hands both to the mask constructor, which fills defaults for unread
 * elements. The descriptor built in the static block fixes each element's index for both
 * directions.
 */
package tech.cytetro.api.model;

import app.codec.Base64;
import io.ktor.utils.io.charsets.CharsetJVMKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Encoder;

import java.nio.charset.CharsetEncoder;

public class AuthData extends ResponseBase {
    /**
     * serializer() on the class and on Companion both return the single Serializer.INSTANCE.
     */
    public static final Companion Companion = new Companion(null);

    public static KSerializer<AuthData> serializer() {
        return Companion.serializer();
    }
    /**
     * Boxed and nullable because a decoded element may carry an explicit null; elements absent
     * from the input become "", 0 or 0L instead.
     */
    private final Long expire;
    private final Integer expireIn;
    private final String token;

    /**
     * Used by deserialize: bits 1 and 2 of seen go to ResponseBase for code and message, and bits
     * 4, 8 and 0x10 mark token, expireIn and expire. For seen = 5 (binary 101), code and token
     * keep the decoded values, while message becomes "", expireIn 0 and expire 0L. A set bit with
     * a null value leaves that field null.
     */
    public AuthData(int seen, Integer code, String message, String token, Integer expireIn, Long expire, SerializationConstructorMarker marker) {
        super(seen, code, message, null);
        if ((seen & 4) != 0) {
            this.token = token;
        } else {
            this.token = "";
        }
        if ((seen & 8) != 0) {
            this.expireIn = expireIn;
        } else {
            this.expireIn = 0;
        }
        if ((seen & 0x10) != 0) {
            this.expire = expire;
        } else {
            this.expire = 0L;
        }
    }

    /**
     * Writes elements in index order after super.write has written code and message at indices 0
     * and 1; the indices used here must match the descriptor.
     */
    @Override
    public void write(CompositeEncoder output, SerialDescriptor serialDesc) {
        Intrinsics.checkNotNullParameter(output, "output");
        Intrinsics.checkNotNullParameter(serialDesc, "serialDesc");
        super.write(output, serialDesc);
        // Values equal to their defaults ("" or 0) are skipped unless the encoder asks for element 2,
        // 3 or 4.
        if (!Intrinsics.areEqual(token, "") || output.shouldEncodeElementDefault(serialDesc, 2)) {
            output.encodeNullableSerializableElement(serialDesc, 2, StringSerializer.INSTANCE, token);
        }
        if (!Intrinsics.areEqual(expireIn, 0) || output.shouldEncodeElementDefault(serialDesc, 3)) {
            output.encodeNullableSerializableElement(serialDesc, 3, IntSerializer.INSTANCE, expireIn);
        }
        if (!Intrinsics.areEqual(expire, 0L) || output.shouldEncodeElementDefault(serialDesc, 4)) {
            output.encodeNullableSerializableElement(serialDesc, 4, LongSerializer.INSTANCE, expire);
        }
    }

    /**
     * Encodes the token's characters to UTF-8 bytes and passes them to Base64.encoder.encode; a
     * null token returns "" without encoding anything.
     */
    public final String getEncodedToken() {
        String token = this.token;
        if (token != null) {
            CharsetEncoder encoder = kotlin.text.Charsets.UTF_8.newEncoder();
            Intrinsics.checkNotNullExpressionValue(encoder, "charset.newEncoder()");
            return Base64.encoder.encode(CharsetJVMKt.encodeToByteArray(encoder, token, 0, token.length()));
        }
        return "";
    }

    public final String getToken() {
        return this.token;
    }

    // The expiry is held in seconds.
    public final long getExpireMillis() {
        Long expire = this.expire;
        // A null expire counts as 0, so the result is 0; otherwise 90 seconds gives 90000
        // milliseconds. Values above Long.MAX_VALUE / 1000 wrap around, as Java long
        // multiplication does.
        return (expire != null ? expire.longValue() : 0L) * 1000;
    }

    /**
     * Mask 3 tells ResponseBase's mask constructor to use code 0 and message ""; the three fields
     * here get the same defaults the decoding constructor uses for absent elements.
     */
    public AuthData() {
        super(null, null, 3, null);
        token = "";
        expireIn = 0;
        expire = 0L;
    }

    /**
     * Singleton serializer; every use shares the one descriptor built in the static block.
     */
    public static final class Serializer implements GeneratedSerializer {
        public static final Serializer INSTANCE = new Serializer();
        private static final SerialDescriptor descriptor;

        private Serializer() {
        }

        public Object patch(Decoder decoder, Object old) {
            patch(decoder, (AuthData) old);
            throw null;
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public void serialize(Encoder encoder, Object obj) {
            serialize(encoder, (AuthData) obj);
        }

        @Override
        public KSerializer<?>[] childSerializers() {
            // Listed in descriptor index order: nullable Int for code, String for message, String
            // for token, Int for expireIn and Long for expire.
            return new KSerializer[]{BuiltinSerializersKt.getNullable(IntSerializer.INSTANCE), BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE), BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE), BuiltinSerializersKt.getNullable(IntSerializer.INSTANCE), BuiltinSerializersKt.getNullable(LongSerializer.INSTANCE)};
        }

        @Override
        public AuthData deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor desc = descriptor;
            CompositeDecoder input = decoder.beginStructure(desc);
            Integer code = null;
            String message = null;
            String token = null;
            Integer expireIn = null;
            Long expire = null;
            // Bit 1 << index is set once element index has been read; the constructor turns unset
            // bits into defaults.
            int seen = 0;
            // Set to 1 by index -2, after which the switch falls through every case once and
            // leaves at the break after case 4.
            int readAll = 0;
            // Loops once per element index until -1 ends the input; an index outside -2 to 4
            // throws UnknownFieldException.
            while (true) {
                int index = input.decodeElementIndex(desc);
                switch (index) {
                    // -2: all elements follow in order, so every case is read in turn
                    case -2:
                        readAll = 1;
                    case 0:
                        {
                            IntSerializer serializer = IntSerializer.INSTANCE;
                            // If the index repeats, the value read earlier is passed to the decoder
                            // along with it.
                            code = (seen & 1) != 0 ? input.decodeNullableSerializableElement(desc, 0, serializer, code) : input.decodeNullableSerializableElement(desc, 0, serializer, null);
                            seen |= 1;
                            if (readAll == 0) {
                                continue;
                            }
                        }
                    case 1:
                        {
                            StringSerializer serializer = StringSerializer.INSTANCE;
                            message = (seen & 2) != 0 ? input.decodeNullableSerializableElement(desc, 1, serializer, message) : input.decodeNullableSerializableElement(desc, 1, serializer, null);
                            seen |= 2;
                            if (readAll == 0) {
                                continue;
                            }
                        }
                    case 2:
                        {
                            StringSerializer serializer = StringSerializer.INSTANCE;
                            token = (seen & 4) != 0 ? input.decodeNullableSerializableElement(desc, 2, serializer, token) : input.decodeNullableSerializableElement(desc, 2, serializer, null);
                            seen |= 4;
                            if (readAll == 0) {
                                continue;
                            }
                        }
                    case 3:
                        {
                            IntSerializer serializer = IntSerializer.INSTANCE;
                            expireIn = (seen & 8) != 0 ? input.decodeNullableSerializableElement(desc, 3, serializer, expireIn) : input.decodeNullableSerializableElement(desc, 3, serializer, null);
                            seen |= 8;
                            if (readAll == 0) {
                                continue;
                            }
                        }
                    case 4:
                        {
                            LongSerializer serializer = LongSerializer.INSTANCE;
                            expire = (seen & 0x10) != 0 ? input.decodeNullableSerializableElement(desc, 4, serializer, expire) : input.decodeNullableSerializableElement(desc, 4, serializer, null);
                            seen |= 0x10;
                            if (readAll == 0) {
                                continue;
                            }
                            break;
                        }
                    // DECODE_DONE (-1) leaves the switch, ending the structure with whatever
                    // elements were read so far.
                    case CompositeDecoder.DECODE_DONE:
                        break;
                    default:
                        throw new UnknownFieldException(index);
                }
                input.endStructure(desc);
                // Elements that never appeared in the input are still null here, but their unset
                // bits in seen make the constructor replace them with defaults.
                return new AuthData(seen, code, message, token, expireIn, expire, null);
            }
        }

        public AuthData patch(Decoder decoder, AuthData old) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            Intrinsics.checkNotNullParameter(old, "old");
            throw null;
        }

        /**
         * Element writing is left to obj.write, so the parent's elements come before this class's;
         * endStructure must follow on the same descriptor that beginStructure received.
         */
        public void serialize(Encoder encoder, AuthData obj) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(obj, "obj");
            SerialDescriptor serialDesc = descriptor;
            CompositeEncoder output = encoder.beginStructure(serialDesc);
            obj.write(output, serialDesc);
            output.endStructure(serialDesc);
        }

        static {
            // The order of the addElement calls fixes the indices used by write and the decode switch, so
            // reordering them breaks both.
            PluginGeneratedSerialDescriptor desc = new PluginGeneratedSerialDescriptor("tech.cytetro.api.model.AuthData", INSTANCE, 5);
            desc.addElement("code", true);
            desc.addElement("message", true);
            desc.addElement("token", true);
            desc.addElement("expireIn", true);
            desc.addElement("expire", true);
            descriptor = desc;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final KSerializer<AuthData> serializer() {
            return Serializer.INSTANCE;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
