/*
 * Pairs a call-to-prayer id with its zones, keyed by zone key.
 */
package sg.vallavio.config.calltoprayer;

import java.util.Map;

import sg.vallavio.config.Validatable;

/**
 * A station's call-to-prayer zones by zone key.
 */
public class PrayerInfo implements Validatable {
    private String id;
    private Map<String, PrayerZone> zones;

    public Map<String, PrayerZone> getZones() {
        return zones;
    }

    @Override
    public boolean isValid() {
        // Needs a non-empty id and a non-null zones map; an empty map still passes.
        return id != null && !id.isEmpty() && zones != null;
    }
}
