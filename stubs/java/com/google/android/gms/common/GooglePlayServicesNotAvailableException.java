package com.google.android.gms.common;

/**
 * STAND-IN for Google Play services' exception (play-services-basement) for a device without
 * Google Play services; see AdvertisingIdClient. The stand-in never throws it.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
