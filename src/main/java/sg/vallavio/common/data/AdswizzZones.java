package sg.vallavio.common.data;

import java.util.Map;

import sg.vallavio.adwizz.Duration;
import sg.vallavio.adwizz.SkipConfiguration;
import sg.vallavio.adwizz.Zone;
import sg.vallavio.config.Validatable;

/**
 * The AdsWizz set-up of a stream or playlist: the frame (AFR) and splash-ad base URLs and, by ad
 * slot, its zones, durations and skip rules. Valid when none of the five is null.
 */
public class AdswizzZones implements Validatable {
    private String afrBaseUrl;
    private String splashAdsBaseUrl;
    private Map<String, Zone> zonesMap;
    private Map<String, Duration> durationsMap;
    private Map<String, SkipConfiguration> allowSkipMap;

    public AdswizzZones(String afrBaseUrl, String splashAdsBaseUrl, Map<String, Zone> zonesMap,
                        Map<String, Duration> durationsMap, Map<String, SkipConfiguration> allowSkipMap) {
        this.afrBaseUrl = afrBaseUrl;
        this.splashAdsBaseUrl = splashAdsBaseUrl;
        this.zonesMap = zonesMap;
        this.durationsMap = durationsMap;
        this.allowSkipMap = allowSkipMap;
    }

    public String getAfrBaseUrl() {
        return afrBaseUrl;
    }

    public String getSplashAdsBaseUrl() {
        return splashAdsBaseUrl;
    }

    public Map<String, Zone> getZonesMap() {
        return zonesMap;
    }

    public Map<String, Duration> getDurationsMap() {
        return durationsMap;
    }

    public Map<String, SkipConfiguration> getAllowSkipMap() {
        return allowSkipMap;
    }

    @Override
    public boolean isValid() {
        return afrBaseUrl != null && splashAdsBaseUrl != null && zonesMap != null && durationsMap != null && allowSkipMap != null;
    }
}
