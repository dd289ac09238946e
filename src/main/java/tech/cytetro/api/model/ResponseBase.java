package tech.cytetro.api.model;

import i.h0.d.g_2;
import i.h0.d.j_2;

import j.b.m;
import j.b.o;
import j.b.y.a0;

public class ResponseBase {

    private final Integer code;

    private final String message;

    public ResponseBase(Integer code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Bit 1 of mask replaces code with 0 and bit 2 replaces message with "", so mask 3 gives code
     * 0 and message "".
     */
    public ResponseBase(Integer code, String message, int mask, g_2 marker) {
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
        Integer code = getCode();
        // A null code counts as failure, not success.
        return code != null && code.intValue() == 0;
    }

    public void write(j.b.c output, m serialDesc) {
        j_2.c(output, "output");
        j_2.c(serialDesc, "serialDesc");
        // A default value (code 0 or message "") is written only when output.o returns true; any
        // other value is always written.
        if (!j_2.a(getCode(), 0) || output.o(serialDesc, 0)) {
            output.k(serialDesc, 0, j.b.y.j_2.b, getCode());
        }
        if (!j_2.a(getMessage(), "") || output.o(serialDesc, 1)) {
            output.k(serialDesc, 1, a0.b, getMessage());
        }
    }

    public ResponseBase(int seen, Integer code, String message, o marker) {
        // Bit 1 of seen marks code as present and bit 2 marks message; fields that are absent get
        // 0 and "".
        this.code = (seen & 1) == 0 ? Integer.valueOf(0) : code;
        if ((seen & 2) != 0) {
            this.message = message;
        } else {
            this.message = "";
        }
    }
}
