/*
 * Holds one optional file string and converts it to and from kotlinx.serialization as a structure
 * with a single element at index 0. Serializer.serialize wraps write in beginStructure and
 * endStructure, and write omits an empty file unless the encoder asks for defaults.
 * Serializer.deserialize reads the element, tracks it in bit 1 of a seen mask, and passes the mask
 * to the constructor that turns a missing element into "". The other constructors build it
 * directly, and the no-argument one also produces "".
 */
package tech.cytetro.api.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Encoder;

public class ScanErrorDetail {
    public static final Companion Companion = new Companion(null);

    /**
     * serializer() here and on Companion both return the single Serializer.INSTANCE.
     */
    public static KSerializer<ScanErrorDetail> serializer() {
        return Companion.serializer();
    }
    /**
     * May hold null when the decoded element is an explicit null or the one-argument constructor
     * receives null.
     */
    private final String file;

    /**
     * With seen bit 1 unset, for example seen = 0 after input with no elements, file becomes "".
     */
    public ScanErrorDetail(int seen, String file, SerializationConstructorMarker marker) {
        if ((seen & 1) != 0) {
            this.file = file;
        } else {
            this.file = "";
        }
    }

    /**
     * Mask bit 1 discards the file argument and uses ""; mask 0 keeps the argument.
     */
    public ScanErrorDetail(String file, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? "" : file);
    }

    public ScanErrorDetail(String file) {
        this.file = file;
    }

    public void write(CompositeEncoder output, SerialDescriptor serialDesc) {
        Intrinsics.checkNotNullParameter(output, "output");
        Intrinsics.checkNotNullParameter(serialDesc, "serialDesc");
        // An empty file is written only when the encoder asks for element 0.
        if (!Intrinsics.areEqual(file, "") || output.shouldEncodeElementDefault(serialDesc, 0)) {
            output.encodeNullableSerializableElement(serialDesc, 0, StringSerializer.INSTANCE, file);
        }
    }

    /**
     * Passes mask 1, so file is "".
     */
    public ScanErrorDetail() {
        this(null, 1, null);
    }

    public static final class Serializer implements GeneratedSerializer {
        public static final Serializer INSTANCE = new Serializer();
        private static final SerialDescriptor descriptor;

        private Serializer() {
        }

        public Object patch(Decoder decoder, Object old) {
            patch(decoder, (ScanErrorDetail) old);
            throw null;
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public void serialize(Encoder encoder, Object obj) {
            serialize(encoder, (ScanErrorDetail) obj);
        }

        @Override
        public KSerializer<?>[] childSerializers() {
            // One nullable String serializer, matching the single element in the descriptor.
            return new KSerializer[]{BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE)};
        }

        @Override
        public ScanErrorDetail deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor desc = descriptor;
            CompositeDecoder input = decoder.beginStructure(desc);
            String file = null;
            int seen = 0;
            int readAll = 0;
            // Loops until DECODE_DONE; in the -2 mode the do-while stops after the single read
            // because readAll is 1.
            do {
                int index = input.decodeElementIndex(desc);
                // -2: all elements follow in order, so the only element is read once
                if (index != -2) {
                    if (index == CompositeDecoder.DECODE_DONE) {
                        break;
                    }
                    if (index != 0) {
                        // Any index other than -2, -1 or 0 throws UnknownFieldException.
                        throw new UnknownFieldException(index);
                    }
                } else {
                    readAll = 1;
                }
                StringSerializer serializer = StringSerializer.INSTANCE;
                // If index 0 repeats, the earlier value is passed to the decoder.
                file = (seen & 1) != 0 ? input.decodeNullableSerializableElement(desc, 0, serializer, file) : input.decodeNullableSerializableElement(desc, 0, serializer, null);
                seen |= 1;
            } while (readAll == 0);
            // Reached either by the break on DECODE_DONE or by leaving the loop after a read in -2
            // mode.
            input.endStructure(desc);
            // Input without the element leaves seen at 0, so the constructor stores "" rather than
            // the null local.
            return new ScanErrorDetail(seen, file, null);
        }

        public ScanErrorDetail patch(Decoder decoder, ScanErrorDetail old) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            Intrinsics.checkNotNullParameter(old, "old");
            throw null;
        }

        /**
         * Begins the structure with the shared descriptor, lets write emit element 0, and then
         * ends the structure.
         */
        public void serialize(Encoder encoder, ScanErrorDetail obj) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(obj, "obj");
            SerialDescriptor serialDesc = descriptor;
            CompositeEncoder output = encoder.beginStructure(serialDesc);
            obj.write(output, serialDesc);
            output.endStructure(serialDesc);
        }

        static {
            // Declares one optional element, file, at index 0; that index must match write and
            // deserialize.
            PluginGeneratedSerialDescriptor desc = new PluginGeneratedSerialDescriptor("tech.cytetro.api.model.ScanErrorDetailData", INSTANCE, 1);
            desc.addElement("file", true);
            descriptor = desc;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final KSerializer<ScanErrorDetail> serializer() {
            return Serializer.INSTANCE;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
