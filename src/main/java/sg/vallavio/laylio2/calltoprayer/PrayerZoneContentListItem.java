/*
 * Wraps a PrayerZone as a row of the zone picker. It pairs the zone with the key the picker
 * reports back and a selected flag. Name and description are read from the zone on each call. The
 * two-argument constructor makes an unselected row.
 */
package sg.vallavio.laylio2.calltoprayer;

import sg.vallavio.config.calltoprayer.PrayerZone;
import sg.vallavio.laylio2.contentFragments.ContentListItemType;

/**
 * A prayer zone row of the zone picker, under its key; selected marks the saved zone.
 */
public class PrayerZoneContentListItem implements ContentListItemType {

    private final String zoneKey;
    private final PrayerZone zone;
    private final boolean selected;

    public PrayerZoneContentListItem(String zoneKey, PrayerZone zone) {
        this(zoneKey, zone, false);
    }

    public PrayerZoneContentListItem(String zoneKey, PrayerZone zone, boolean selected) {
        this.zoneKey = zoneKey;
        this.zone = zone;
        this.selected = selected;
    }

    public String getZoneKey() {
        return zoneKey;
    }

    public String getZoneName() {
        return zone.getName();
    }

    public String getZoneDescription() {
        return zone.getDescription();
    }

    public boolean isSelected() {
        return selected;
    }
}
