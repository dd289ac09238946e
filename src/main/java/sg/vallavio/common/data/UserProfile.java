package sg.vallavio.common.data;

import org.joda.time.LocalDate;

/**
 * The listener's profile. Valid with an id.
 */
public class UserProfile {
    private String id;
    private String name;
    private String gender;
    private LocalDate dateOfBirth;

    public boolean isValid() {
        return id != null && !id.isEmpty();
    }
}
