package tech.cytetro.api.model;

import client.sdk.support.codec.Codec;
import i.h0.d.g_2;
import i.h0.d.j_2;

import j.b.e_2;
import j.b.k_2;
import j.b.m;
import j.b.o;
import j.b.u;
import j.b.y.a0;
import j.b.y.f_2;
import j.b.y.p;
import j.b.y.w;
import j.b.y.y;

import java.nio.charset.CharsetEncoder;

public class AuthData extends ResponseBase {
    public static final Companion Companion = new Companion(null);
    private final Long expire;
    private final Integer expireIn;
    private final String token;

    /**
     * Bits of seen: 1 code, 2 message, 4 token, 8 expireIn, 0x10 expire. For example, seen 5 keeps
     * code and token and defaults the rest.
     */
    public AuthData(int seen, Integer code, String message, String token, Integer expireIn, Long expire, o marker) {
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

    @Override
    public void write(j.b.c output, m serialDesc) {
        j_2.c(output, "output");
        j_2.c(serialDesc, "serialDesc");
        // The parent writes indices 0 and 1 first, so token, expireIn and expire take indices 2 to
        // 4.
        super.write(output, serialDesc);
        // Values equal to their defaults ("" or 0) are skipped unless output.o asks for element 2,
        // 3 or 4.
        if (!j_2.a(token, "") || output.o(serialDesc, 2)) {
            output.k(serialDesc, 2, a0.b, token);
        }
        if (!j_2.a(expireIn, 0) || output.o(serialDesc, 3)) {
            output.k(serialDesc, 3, j.b.y.j_2.b, expireIn);
        }
        if (!j_2.a(expire, 0L) || output.o(serialDesc, 4)) {
            output.k(serialDesc, 4, p.b, expire);
        }
    }

    public final String getEncodedToken() {
        String token = this.token;
        // A null token gives an empty string rather than an encoded value.
        if (token != null) {
            Codec.Companion codec = Codec.Companion;
            CharsetEncoder encoder = i.m0.d_2.a.newEncoder();
            j_2.b(encoder, "charset.newEncoder()");
            return codec.encode(j.a.a.c.d(encoder, token, 0, token.length()));
        }
        return "";
    }

    public final String getToken() {
        return this.token;
    }

    // The expiry is held in seconds.
    public final long getExpireMillis() {
        Long expire = this.expire;
        // For example, an expire of 3600 gives 3600000; null gives 0.
        return (expire != null ? expire.longValue() : 0L) * 1000;
    }

    public AuthData() {
        // Mask 3 sets code to 0 and message to "", matching the defaults of the fields below.
        super(null, null, 3, null);
        token = "";
        expireIn = 0;
        expire = 0L;
    }

    public static final class Serializer implements f_2 {
        public static final Serializer INSTANCE = new Serializer();
        private static final m descriptor;

        private Serializer() {
        }

        @Override
        public Object a(e_2 decoder, Object old) {
            patch(decoder, (AuthData) old);
            throw null;
        }

        @Override
        public m b() {
            return descriptor;
        }

        @Override
        public void c(j.b.j_2 encoder, Object obj) {
            serialize(encoder, (AuthData) obj);
        }

        @Override
        public k_2<?>[] d() {
            // The order must match the descriptor indices 0 to 4: code, message, token, expireIn,
            // expire.
            return new k_2[]{w.a(j.b.y.j_2.b), w.a(a0.b), w.a(a0.b), w.a(j.b.y.j_2.b), w.a(p.b)};
        }

        @Override
        public AuthData e(e_2 decoder) {
            j_2.c(decoder, "decoder");
            m desc = descriptor;
            j.b.b input = decoder.a(desc);
            Integer code = null;
            String message = null;
            String token = null;
            Integer expireIn = null;
            Long expire = null;
            int seen = 0;
            int readAll = 0;
            // Loops once per element index until -1 ends the input; an index outside -2 to 4
            // throws u.
            while (true) {
                int index = input.c(desc);
                switch (index) {
                    // -2: all elements follow in order, so every case is read in turn
                    case -2:
                        // No break follows, so each case falls through to the next and reads all
                        // five elements in one pass.
                        readAll = 1;
                    case 0:
                        {
                            j.b.y.j_2 serializer = j.b.y.j_2.b;
                            // If the index repeats, the value read earlier is passed to input.r
                            // along with it.
                            code = (Integer) ((seen & 1) != 0 ? input.r(desc, 0, serializer, code) : input.j(desc, 0, serializer));
                            seen |= 1;
                            if (readAll == 0) {
                                continue;
                            }
                        }
                    case 1:
                        {
                            a0 serializer = a0.b;
                            message = (String) ((seen & 2) != 0 ? input.r(desc, 1, serializer, message) : input.j(desc, 1, serializer));
                            seen |= 2;
                            if (readAll == 0) {
                                continue;
                            }
                        }
                    case 2:
                        {
                            a0 serializer = a0.b;
                            token = (String) ((seen & 4) != 0 ? input.r(desc, 2, serializer, token) : input.j(desc, 2, serializer));
                            seen |= 4;
                            if (readAll == 0) {
                                continue;
                            }
                        }
                    case 3:
                        {
                            j.b.y.j_2 serializer = j.b.y.j_2.b;
                            expireIn = (Integer) ((seen & 8) != 0 ? input.r(desc, 3, serializer, expireIn) : input.j(desc, 3, serializer));
                            seen |= 8;
                            if (readAll == 0) {
                                continue;
                            }
                        }
                    case 4:
                        {
                            p serializer = p.b;
                            expire = (Long) ((seen & 0x10) != 0 ? input.r(desc, 4, serializer, expire) : input.j(desc, 4, serializer));
                            seen |= 0x10;
                            if (readAll == 0) {
                                continue;
                            }
                            // Leaves the switch after a full in-order read.
                            break;
                        }
                    case -1:
                        break;
                    default:
                        throw new u(index);
                }
                input.b(desc);
                // Any field whose bit is missing from seen gets its default in the constructor.
                return new AuthData(seen, code, message, token, expireIn, expire, null);
            }
        }

        public AuthData patch(e_2 decoder, AuthData old) {
            j_2.c(decoder, "decoder");
            j_2.c(old, "old");
            f_2.a.a(this, decoder, old);
            throw null;
        }

        public void serialize(j.b.j_2 encoder, AuthData obj) {
            j_2.c(encoder, "encoder");
            j_2.c(obj, "obj");
            m serialDesc = descriptor;
            j.b.c output = encoder.a(serialDesc);
            obj.write(output, serialDesc);
            output.b(serialDesc);
        }

        static {
            // The order of the f calls fixes the indices used by write and the decode switch, so
            // reordering them breaks both.
            y yVar = new y("tech.cytetro.api.model.AuthData", INSTANCE);
            yVar.f("code", true);
            yVar.f("message", true);
            yVar.f("token", true);
            yVar.f("expireIn", true);
            yVar.f("expire", true);
            descriptor = yVar;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final k_2<AuthData> serializer() {
            return Serializer.INSTANCE;
        }

        public Companion(g_2 marker) {
            this();
        }
    }
}
