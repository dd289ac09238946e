/*
 * Carries a response's nullable code and message, treats code 0 as success, and writes both as
 * elements 0 and 1 for subclass serializers that call write first. Its constructors fill in code 0
 * and message "" when a mask or seen bit says a value was not given.
 */
package tech.cytetro.api.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.StringSerializer;

public class ResponseBase {

    private final Integer code;

    private final String message;

    public ResponseBase() {
        this(0, "");
    }

    public ResponseBase(Integer code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Bit 1 of mask replaces code with 0 and bit 2 replaces message with ""; mask 3 gives code 0
     * and message "".
     */
    public ResponseBase(Integer code, String message, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? Integer.valueOf(0) : code, (mask & 2) != 0 ? "" : message);
    }

    public Integer getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }

    // A code of 0 means success.
    public final boolean isSuccess() {
        // Goes through getCode, so an override decides the result; a null code gives false.
        Integer code = getCode();
        return code != null && code.intValue() == 0;
    }

    public void write(CompositeEncoder output, SerialDescriptor serialDesc) {
        Intrinsics.checkNotNullParameter(output, "output");
        Intrinsics.checkNotNullParameter(serialDesc, "serialDesc");
        // A default value (code 0 or message "") is written only when the encoder asks for it; any
        // other value is always written.
        if (!Intrinsics.areEqual(getCode(), 0) || output.shouldEncodeElementDefault(serialDesc, 0)) {
            output.encodeNullableSerializableElement(serialDesc, 0, IntSerializer.INSTANCE, getCode());
        }
        if (!Intrinsics.areEqual(getMessage(), "") || output.shouldEncodeElementDefault(serialDesc, 1)) {
            output.encodeNullableSerializableElement(serialDesc, 1, StringSerializer.INSTANCE, getMessage());
        }
    }

    /**
     * Inverse of the mask rule: a set bit keeps the decoded value, so seen = 1 keeps code and sets
     * message to "".
     */
    public ResponseBase(int seen, Integer code, String message, SerializationConstructorMarker marker) {
        this.code = (seen & 1) == 0 ? Integer.valueOf(0) : code;
        if ((seen & 2) != 0) {
            this.message = message;
        } else {
            this.message = "";
        }
    }
}
