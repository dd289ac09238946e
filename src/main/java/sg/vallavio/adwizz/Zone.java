package sg.vallavio.adwizz;

/**
 * An AdsWizz ad zone, by the id the ad server knows it under.
 */
public class Zone {
    private String zoneId;
}
