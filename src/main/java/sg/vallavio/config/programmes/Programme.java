package sg.vallavio.config.programmes;

import sg.vallavio.config.Validatable;

/**
 * A show of a station's schedule; days and times as text.
 */
public class Programme implements Validatable {
    private String id;
    private String name;
    private String description;
    private String days;
    private String startTime;
    private String endTime;

    @Override
    public boolean isValid() {
        return id != null && !id.isEmpty();
    }
}
