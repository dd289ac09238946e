package sg.vallavio.config;

import java.io.Serializable;
import java.util.Objects;

/**
 * A picture of the config (logo, background) by its URL.
 */
public class Image implements Serializable {
    private String url;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(url, ((Image) o).url);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(url);
    }
}
