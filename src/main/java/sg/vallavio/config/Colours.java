package sg.vallavio.config;

import java.io.Serializable;
import java.util.Objects;

/**
 * The colours of a product or station; null when the config gives none.
 */
public class Colours implements Serializable {
    private Colour primary;

    public Colour getPrimary() {
        return primary;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(primary, ((Colours) o).primary);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(primary);
    }
}
