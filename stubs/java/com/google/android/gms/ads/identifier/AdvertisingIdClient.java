package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * STAND-IN for Google Play services' advertising-id client (play-services-ads-identifier: served,
 * but it asks the device's Google Play services, which no host here has, so it always throws).
 * Only the members the project calls. The user's choice is read from the secure setting
 * "limit_ad_tracking" (1 = limited), as devices without Google Play keep it.
 */
public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        return new Info(Settings.Secure.getInt(context.getContentResolver(), "limit_ad_tracking", 0) == 1);
    }

    public static class Info {
        private final boolean limitAdTrackingEnabled;

        public Info(boolean limitAdTrackingEnabled) {
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
