package sg.vallavio.config.events;

import sg.vallavio.config.Validatable;

/**
 * An event of a product or station; start and end as ISO-8601 text.
 */
public class Event implements Validatable {
    private String id;
    private String title;
    private String description;
    private String start;
    private String end;

    @Override
    public boolean isValid() {
        return id != null && !id.isEmpty();
    }
}
