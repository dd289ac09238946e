package tech.cytetro.api.model;

import i.h0.d.g_2;
import i.h0.d.j_2;

import j.b.e_2;
import j.b.k_2;
import j.b.m;
import j.b.o;
import j.b.u;
import j.b.y.a0;
import j.b.y.f_2;
import j.b.y.w;
import j.b.y.y;

public class ScanErrorDetail {
    public static final Companion Companion = new Companion(null);
    private final String file;

    /**
     * Bit 1 of seen marks file as present; if it is absent, file becomes "".
     */
    public ScanErrorDetail(int seen, String file, o marker) {
        if ((seen & 1) != 0) {
            this.file = file;
        } else {
            this.file = "";
        }
    }

    /**
     * Bit 1 of mask replaces file with "".
     */
    public ScanErrorDetail(String file, int mask, g_2 marker) {
        this((mask & 1) != 0 ? "" : file);
    }

    /**
     * Stores file as given; null stays null.
     */
    public ScanErrorDetail(String file) {
        this.file = file;
    }

    public void write(j.b.c output, m serialDesc) {
        j_2.c(output, "output");
        j_2.c(serialDesc, "serialDesc");
        // An empty file is written only when output.o returns true for element 0.
        if (!j_2.a(file, "") || output.o(serialDesc, 0)) {
            output.k(serialDesc, 0, a0.b, file);
        }
    }

    public ScanErrorDetail() {
        // Mask 1 makes file "", so this object matches a decoded one that has no file.
        this(null, 1, null);
    }

    public static final class Serializer implements f_2 {
        public static final Serializer INSTANCE = new Serializer();
        private static final m descriptor;

        private Serializer() {
        }

        @Override
        public Object a(e_2 decoder, Object old) {
            patch(decoder, (ScanErrorDetail) old);
            throw null;
        }

        @Override
        public m b() {
            return descriptor;
        }

        @Override
        public void c(j.b.j_2 encoder, Object obj) {
            serialize(encoder, (ScanErrorDetail) obj);
        }

        @Override
        public k_2<?>[] d() {
            return new k_2[]{w.a(a0.b)};
        }

        @Override
        public ScanErrorDetail e(e_2 decoder) {
            j_2.c(decoder, "decoder");
            m desc = descriptor;
            j.b.b input = decoder.a(desc);
            String file = null;
            int seen = 0;
            int readAll = 0;
            // Loops until -1 ends the input; after -2 the only element is read once and the loop
            // ends.
            do {
                int index = input.c(desc);
                // -2: all elements follow in order, so the only element is read once
                if (index != -2) {
                    if (index == -1) {
                        break;
                    }
                    if (index != 0) {
                        // Any index other than -2, -1 or 0 throws u.
                        throw new u(index);
                    }
                } else {
                    readAll = 1;
                }
                a0 serializer = a0.b;
                // If index 0 repeats, the earlier value is passed to input.r.
                file = (String) ((seen & 1) != 0 ? input.r(desc, 0, serializer, file) : input.j(desc, 0, serializer));
                seen |= 1;
            } while (readAll == 0);
            input.b(desc);
            return new ScanErrorDetail(seen, file, null);
        }

        public ScanErrorDetail patch(e_2 decoder, ScanErrorDetail old) {
            j_2.c(decoder, "decoder");
            j_2.c(old, "old");
            f_2.a.a(this, decoder, old);
            throw null;
        }

        public void serialize(j.b.j_2 encoder, ScanErrorDetail obj) {
            j_2.c(encoder, "encoder");
            j_2.c(obj, "obj");
            m serialDesc = descriptor;
            j.b.c output = encoder.a(serialDesc);
            obj.write(output, serialDesc);
            output.b(serialDesc);
        }

        static {
            // The file element has index 0, which matches write and the decode loop.
            y yVar = new y("tech.cytetro.api.model.ScanErrorDetailData", INSTANCE);
            yVar.f("file", true);
            descriptor = yVar;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final k_2<ScanErrorDetail> serializer() {
            return Serializer.INSTANCE;
        }

        public Companion(g_2 marker) {
            this();
        }
    }
}
