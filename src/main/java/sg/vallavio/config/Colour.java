/*
 * Holds one RGB colour that compares and hashes by its three components.
 */
package sg.vallavio.config;

import java.io.Serializable;

/**
 * One RGB colour, each component 0 to 255.
 */
public class Colour implements Serializable {
    private int r;
    private int g;
    private int b;

    public int getR() {
        return r;
    }

    public int getG() {
        return g;
    }

    public int getB() {
        return b;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Colour colour = (Colour) o;
        return r == colour.r && g == colour.g && b == colour.b;
    }

    @Override
    public int hashCode() {
        // Mixes the components in base 31: r=1, g=2, b=3 gives (1*31+2)*31+3 = 1026, so colours
        // that are equal always hash alike.
        return (r * 31 + g) * 31 + b;
    }
}
