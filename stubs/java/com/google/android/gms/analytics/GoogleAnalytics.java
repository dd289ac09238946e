package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

/**
 * STAND-IN for Google Analytics (play-services-analytics: its classes live in
 * play-services-analytics-impl, which no registry here serves; an analytics service is not rebuilt).
 * Only the members the project calls: a tracker made from a tracker configuration XML.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Reads the ga_trackingId string from the configuration XML (a resources file).
     */
    public Tracker newTracker(int configResId) {
        String trackingId = null;
        try {
            XmlResourceParser parser = context.getResources().getXml(configResId);
            while (parser.next() != XmlResourceParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlResourceParser.START_TAG
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    trackingId = parser.nextText();
                }
            }
            parser.close();
        } catch (Exception e) {
            throw new IllegalArgumentException("unreadable tracker configuration", e);
        }
        return new Tracker(trackingId);
    }
}
