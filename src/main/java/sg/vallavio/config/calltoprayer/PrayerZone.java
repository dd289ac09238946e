package sg.vallavio.config.calltoprayer;

/**
 * A zone with its own prayer times: the name and description the zone picker shows, and its
 * schedules.
 */
public class PrayerZone {
    private String name;
    private String description;
    private PrayerSchedule[] schedules;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
