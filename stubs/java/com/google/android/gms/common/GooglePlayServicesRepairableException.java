package com.google.android.gms.common;

/**
 * STAND-IN for Google Play services' exception (play-services-basement) for an installation that
 * the user can repair; see AdvertisingIdClient. The stand-in never throws it.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
