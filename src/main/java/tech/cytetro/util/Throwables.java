package tech.cytetro.util;

/**
 * Builds a readable message from an exception and its chain of causes.
 */
public class Throwables {

    public static String toMessageChain(Throwable th) {
        StringBuilder sb = new StringBuilder();
        // Joins each throwable's toString with "; caused by: ", for example "A: x; caused by: B:
        // y".
        sb.append(th);
        while (th.getCause() != null) {
            th = th.getCause();
            sb.append("; caused by: ").append(th);
        }
        return sb.toString();
    }

}
