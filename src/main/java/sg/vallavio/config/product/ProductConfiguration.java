/*
 * Lists a product's enabled content types and compares them by array content, not by identity.
 */
package sg.vallavio.config.product;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The content types a product syncs and shows, e.g. "feeds", "djs", "audioplaylists".
 */
public class ProductConfiguration implements Serializable {
    private String[] enabledContent;

    public ProductConfiguration() {
        // Starts empty rather than null, so a caller that iterates the array needs no null check
        // when nothing was set.
        this.enabledContent = new String[0];
    }

    public String[] getEnabledContent() {
        return enabledContent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Compares element by element and in order, so the same types listed in another order are
        // not equal.
        return Arrays.equals(enabledContent, ((ProductConfiguration) o).enabledContent);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(enabledContent);
    }
}
