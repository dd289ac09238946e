/*
 * A DJ is valid only with a non-null, non-empty id; name and description are not checked.
 */
package sg.vallavio.config.djs;

import sg.vallavio.config.Validatable;

/**
 * A presenter of a station.
 */
public class DJ implements Validatable {
    private String id;
    private String name;
    private String description;

    @Override
    public boolean isValid() {
        return id != null && !id.isEmpty();
    }
}
