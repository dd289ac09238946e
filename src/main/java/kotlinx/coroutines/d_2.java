package kotlinx.coroutines;

/**
 * Forwards the coroutine builder calls to e_2.
 */
public final class d_2 {
    /**
     * Each method passes its arguments to e_2 unchanged and returns its result.
     */
    public static final a1 a(c0 scope, i.e0.f_2 context, e0 start,
            i.h0.c.p<? super c0, ? super i.e0.c<? super i.a0>, ? extends Object> block) {
        return e_2.a(scope, context, start, block);
    }

    /**
     * mask and marker are passed through to e_2 untouched.
     */
    public static a1 b(c0 scope, i.e0.f_2 context, e0 start, i.h0.c.p block, int mask, Object marker) {
        return e_2.b(scope, context, start, block, mask, marker);
    }

    public static final <T> Object c(i.e0.f_2 context, i.h0.c.p<? super c0, ? super i.e0.c<? super T>, ? extends Object> block,
            i.e0.c<? super T> continuation) {
        return e_2.c(context, block, continuation);
    }
}
