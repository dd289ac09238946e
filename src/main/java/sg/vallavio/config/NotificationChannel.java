package sg.vallavio.config;

/**
 * A channel the app can send notifications on.
 */
public class NotificationChannel implements Validatable {
    private String id;
    private String name;
    private String description;

    @Override
    public boolean isValid() {
        return id != null && !id.isEmpty();
    }
}
