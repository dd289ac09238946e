package sg.vallavio.laylio.common.calltoprayer;

/**
 * The saved call-to-prayer settings: the id of the chosen prayer zone, "" while none is saved.
 */
public class PrayerPrefs {

    private final String prayerZoneId;

    public PrayerPrefs(String prayerZoneId) {
        this.prayerZoneId = prayerZoneId;
    }

    public String getPrayerZoneId() {
        return prayerZoneId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PrayerPrefs && prayerZoneId.equals(((PrayerPrefs) o).prayerZoneId);
    }

    @Override
    public int hashCode() {
        return prayerZoneId.hashCode();
    }
}
