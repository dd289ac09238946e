/*
 * Relays app events to the base LaylioTracker, then to Google Analytics and to the Lotame
 * CrowdControl client. Each override calls super first. It then sends either a screen view or an
 * event in category "appEvent", plus a "seg" segment whose parts are joined with " : ". The
 * constructor builds the segment prefix from the app name and creates both clients, which every
 * later call shares. On application start, a first-launch flag in the default SharedPreferences
 * decides whether one conversion-tracking GET request is sent through OkHttp. Failures from Lotame
 * and from that request are recorded to Crashlytics instead of being thrown to the caller.
 */
package sg.vallavio.laylio2.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.lotame.android.CrowdControl;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import rx.Subscription;

import sg.vallavio.laylio.common.tracking.LaylioTracker;
import sg.vallavio.laylio2.R;

public class Tracker extends LaylioTracker {

    private static final String GOOGLE_CONVERSION_LABEL = "ZqvLCNHUwXsQr9fVmAM";
    private static final String GOOGLE_CONVERSION_TRACKING_API =
            "https://www.googleadservices.com/pagead/conversion/857041839/";
    private static final String LOTAME_TYPE = "seg";
    private static final long TRACKING_INTERVAL_SECONDS = 300;
    private final int LOTAME_CLIENT_ID = 10712;
    /**
     * Prefix passed as the first part of every Lotame segment. It is set once in the constructor
     * from the app_name resource; an app name of "Radio" gives "Android_Radio_Apps".
     */
    private final String LOTAME_SEG_RADIO_APP;
    /**
     * Created once per Tracker; segments are added to it and flushed through it.
     */
    private CrowdControl crowdControl;
    private com.google.android.gms.analytics.Tracker googleTracker;
    /**
     * Kept as a field of this class; no method shown here reads or assigns it.
     */
    private Subscription trackVideoAtFixedPeriodSubscription;

    /**
     * The Context must be usable for resources right away, because the constructor reads app_name
     * and the analytics XML config before returning.
     */
    public Tracker(Context context) {
        super(context);
        LOTAME_SEG_RADIO_APP = "Android_" + context.getString(R.string.app_name) + "_Apps";
        CrowdControl.enableDebug(true);
        crowdControl = new CrowdControl(context, LOTAME_CLIENT_ID);
        googleTracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker);
    }

    /**
     * An empty value is ignored completely. Otherwise the segment is always added, but bcp() runs
     * only once CrowdControl reports it is initialized. The checked exceptions pass up to
     * trackLotameSegments, which records them.
     */
    private void addAndSendLotameSegments(String type, String value) throws IOException, InterruptedException {
        if (!value.isEmpty()) {
            crowdControl.add(type, value);
            if (crowdControl.isInitialized()) {
                crowdControl.bcp();
            }
        }
    }

    /**
     * Builds a GET URL from the base in the google_conversion_tracking_api string resource plus
     * the query keys label, rdid, bundleid, idtype, lat, appversion, osversion and sdkversion.
     * Values are appended as they are, without URL encoding, so an empty advertisingId yields
     * "rdid=&". Play Services and IO exceptions from the ad-tracking lookup propagate to the
     * caller.
     */
    private String getGoogleConversionTrackingApiURL(String advertisingId, String packageName)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        StringBuilder url = new StringBuilder();
        url.append(getContext().getString(R.string.google_conversion_tracking_api));
        url.append("?");
        url.append("label");
        url.append("=");
        url.append(GOOGLE_CONVERSION_LABEL);
        url.append("&");
        url.append("rdid");
        url.append("=");
        url.append(advertisingId);
        url.append("&");
        url.append("bundleid");
        url.append("=");
        url.append(packageName);
        url.append("&");
        url.append("idtype");
        url.append("=");
        url.append("advertisingid");
        url.append("&");
        url.append("lat");
        url.append("=");

        // lat becomes 1 when the user has limited ad tracking and 0 otherwise. This call asks Play
        // Services for the advertising info and blocks until it answers.
        if (AdvertisingIdClient.getAdvertisingIdInfo(getContext()).isLimitAdTrackingEnabled()) {
            url.append(1);
        } else {
            url.append(0);
        }

        // Starts empty so that a failed package lookup still leaves the URL well formed, ending in
        // "appversion=&".
        String versionName = "";

        try {
            versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        url.append("&");
        url.append("appversion");
        url.append("=");
        url.append(versionName);
        url.append("&");
        url.append("osversion");
        url.append("=");
        // Build.VERSION.RELEASE is the user-visible Android release string, not the API level
        // number.
        url.append(Build.VERSION.RELEASE);
        url.append("&");
        url.append("sdkversion");
        url.append("=");
        // Appends the same versionName used for appversion.
        url.append(versionName);

        return url.toString();
    }

    /**
     * Every event from this helper uses the fixed category "appEvent". The action names the user
     * action and the label carries an id or name.
     */
    private void trackGoogleAnalyticsEvent(String action, String label) {
        googleTracker.send(new EventBuilder().setCategory("appEvent").setAction(action).setLabel(label).build());
    }

    /**
     * The screen name is set on the shared tracker before the hit is built. The screen view takes
     * the tracker's current screen name, and that name stays set for later hits too.
     */
    private void trackGoogleAnalyticsScreen(String screenName) {
        googleTracker.setScreenName(screenName);
        googleTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Joins the values with " : " and sends the result as one segment. For example, (prefix,
     * "Actions", "Stop Stream", "Jazz") becomes "prefix : Actions : Stop Stream : Jazz". With no
     * values the string is empty and nothing is sent.
     */
    private void trackLotameSegments(String... values) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < values.length; i++) {
            if (i != (values.length - 1)) {
                sb.append(values[i]);
                sb.append(" : ");
            } else {
                sb.append(values[i]);
            }
        }

        try {
            addAndSendLotameSegments(LOTAME_TYPE, sb.toString());
        } catch (IOException | InterruptedException exception) {
            // Both exception types are logged as non-fatal reports, so a tracking failure never
            // interrupts the UI action that triggered it.
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    @Override
    public void trackApplicationStart() {
        super.trackApplicationStart();
        trackLotameSegments(LOTAME_SEG_RADIO_APP, "Open Application");
        // Sent without a label, so it is built inline rather than through
        // trackGoogleAnalyticsEvent.
        googleTracker.send(new EventBuilder().setCategory("appEvent").setAction("App Open").build());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // If no advertising id is stored, it defaults to an empty string and the URL carries an
        // empty rdid.
        String advertisingId = preferences.getString("prefs_advertising_id", "");

        // A missing key counts as a first launch, because the default is true. The flag is only
        // read here; nothing in this method sets it to false.
        if (preferences.getBoolean("is.app.first.launch", true)) {
            try {
                String url = getGoogleConversionTrackingApiURL(advertisingId, getContext().getPackageName());
                OkHttpClient client = new OkHttpClient();
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(url);
                // The call runs synchronously through the Firebase Performance wrapper so the
                // request is measured. Only the response body is closed, to release the
                // connection; its content is ignored.
                FirebasePerfOkHttpClient.execute(client.newCall(requestBuilder.build())).body().close();
            } catch (Exception exception) {
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(exception);
            }
        }
    }

    @Override
    public void trackContactUsButtonClick(String name) {
        super.trackContactUsButtonClick(name);

        // Only the phone label adds a Lotame segment; the Analytics event below is sent for every
        // contact button, with the button name as its label.
        if (name.equals(getContext().getString(R.string.phone_us_label))) {
            trackLotameSegments(LOTAME_SEG_RADIO_APP, "Actions", "Direct Call to Office");
        }

        trackGoogleAnalyticsEvent("Display Office no, address and email", name);
    }

    @Override
    public void trackContactUsDetailView(String id, String name) {
        super.trackContactUsDetailView(id, name);
        trackGoogleAnalyticsScreen("Contact Us Detail View");
        trackLotameSegments(
                LOTAME_SEG_RADIO_APP, "Actions", "Show Contact Us Details (Google Map, Address, Operating Hours, " +
                        "WhatsApp, Studio, Office, Fax)", name
        );
    }

    @Override
    public void trackDJsDetailView(String id, String name, String showName, String showId, String imageUri) {
        super.trackDJsDetailView(id, name, showName, showId, imageUri);
        trackGoogleAnalyticsScreen("DJs Detail View");
        // Name and show name are merged into one value, so the joined segment reads "prefix :
        // Actions : ... : name : showName".
        trackLotameSegments(LOTAME_SEG_RADIO_APP, "Actions", "Show DJ with Show Details and Social Media Contact (Facebook, " +
                "Twitter, Instagram)", name + " : " + showName);
    }

    @Override
    public void trackDJsView(String id, String name) {
        super.trackDJsView(id, name);
        trackGoogleAnalyticsScreen("DJs View");
        trackLotameSegments(LOTAME_SEG_RADIO_APP, "Actions", "Open DJ Content", name);
    }

    @Override
    public void trackEventsView(String id, String name) {
        super.trackEventsView(id, name);
        trackGoogleAnalyticsScreen("Events View");
        trackLotameSegments(LOTAME_SEG_RADIO_APP, "Actions", "Open Events", name);
    }

    @Override
    public void trackFeedItemClick(String id, String name, String link, String date) {
        super.trackFeedItemClick(id, name, link, date);
        trackGoogleAnalyticsScreen("Feed Items Detail View");
        trackLotameSegments(
                LOTAME_SEG_RADIO_APP, "Actions", "Share RSS Article on Facebook, Twitter, WhatsApp, Instagram Story",
                id + " : " + name
        );
    }

    @Override
    public void trackFeedItemExpanded(String id) {
        super.trackFeedItemExpanded(id);
        // Expand and tap events carry only the article id as the label, with no screen view or
        // segment.
        trackGoogleAnalyticsEvent("News Article Expanded", id);
    }

    @Override
    public void trackFeedItemTapped(String id) {
        super.trackFeedItemTapped(id);
        trackGoogleAnalyticsEvent("News Article Tapped", id);
    }

    @Override
    public void trackLast10SongsView(String id, String name) {
        super.trackLast10SongsView(id, name);
        // Sends only a screen view; no Lotame segment is sent for this screen.
        trackGoogleAnalyticsScreen("Last 10 Songs View");
    }

    @Override
    public void trackLoginScreenOpenScreen() {
        super.trackLoginScreenOpenScreen();
        trackGoogleAnalyticsScreen("Login Screen");
        trackLotameSegments(LOTAME_SEG_RADIO_APP, "Open login screen");
    }

    @Override
    public void trackLoginWithFacebook() {
        super.trackLoginWithFacebook();
        trackLotameSegments(LOTAME_SEG_RADIO_APP, "Actions", "Login with Facebook");
        googleTracker.send(new EventBuilder().setCategory("appEvent").setAction("Login with Facebook").build());
    }

    @Override
    public void trackNextPhotoView(String id, String name) {
        super.trackNextPhotoView(id, name);
        // Photo swipes go only to Analytics, and the label combines id and name as "id : name".
        trackGoogleAnalyticsEvent("Swipe to Next Photo", id + " : " + name);
    }

    @Override
    public void trackPhotoAlbumView(String id, String name) {
        super.trackPhotoAlbumView(id, name);
        // The album screen sends only a screen view, with no segment.
        trackGoogleAnalyticsScreen("Photo Albums View");
    }

    @Override
    public void trackPlaybackPlay(String id, String name) {
        super.trackPlaybackPlay(id, name);
        trackLotameSegments(LOTAME_SEG_RADIO_APP, "Actions", "Continue Stream From Last Stop", name);
        // The Lotame segment uses the display name, while the Analytics label uses the id.
        trackGoogleAnalyticsEvent("Continue Stream", id);
    }

    @Override
    public void trackPlaybackStart(String id, String name) {
        super.trackPlaybackStart(id, name);
        trackLotameSegments(LOTAME_SEG_RADIO_APP, "Actions", "Start Stream", name);
        trackGoogleAnalyticsEvent("Start Stream", id);
    }

    @Override
    public void trackPlaybackStop(String id, String name) {
        super.trackPlaybackStop(id, name);
        trackLotameSegments(LOTAME_SEG_RADIO_APP, "Actions", "Stop Stream", name);
        trackGoogleAnalyticsEvent("Stop Stream", id);
    }

    @Override
    public void trackPlaylistItemComplete(String playlistItemName) {
        super.trackPlaylistItemComplete(playlistItemName);
        // Completion goes only to Analytics; no segment is sent.
        trackGoogleAnalyticsEvent("Completed playlist item", playlistItemName);
    }

    @Override
    public void trackPlaylistItemPlay(String playlistItemId, String playlistId, String playlistItemName, String position) {
        super.trackPlaylistItemPlay(playlistItemId, playlistId, playlistItemName, position);
        trackLotameSegments(LOTAME_SEG_RADIO_APP, "Actions", "Play Playlist Item", playlistItemName);
        trackGoogleAnalyticsEvent("Play Playlist Item", playlistItemName);
    }

    @Override
    public void trackPlaylistItemSelect(String playlistItemId, String playlistId, String playlistItemName) {
        super.trackPlaylistItemSelect(playlistItemId, playlistId, playlistItemName);
        trackLotameSegments(LOTAME_SEG_RADIO_APP, "Actions", "Open Playlist Item", playlistItemName);
        // Selecting a playlist item sends two separate Lotame segments, one for opening and one
        // for sharing, and then a single Analytics event.
        trackLotameSegments(
                LOTAME_SEG_RADIO_APP, "Actions", "Share on Facebook, Twitter, WhatsApp, Instagram Story",
                playlistItemName
        );
        // The action text is sent exactly as written, so changing it starts a new action in
        // Analytics reports.
        trackGoogleAnalyticsEvent("Share on Facebook, Twitter, Whatsapp", playlistItemName);
    }

    @Override
    public void trackPlaylistItemStart(String playlistItemId, String playlistId, String playlistItemName, String url) {
        super.trackPlaylistItemStart(playlistItemId, playlistId, playlistItemName, url);
        trackLotameSegments(LOTAME_SEG_RADIO_APP, "Actions", "Start Playlist Item", playlistItemName);
        trackGoogleAnalyticsEvent("Start Playlist Item", playlistItemName);
    }

    @Override
    public void trackPlaylistItemStop(String playlistItemName) {
        super.trackPlaylistItemStop(playlistItemName);
        trackLotameSegments(LOTAME_SEG_RADIO_APP, "Actions", "Stop Playlist Item", playlistItemName);
        trackGoogleAnalyticsEvent("Stop Playlist Item", playlistItemName);
    }

    @Override
    public void trackPlaylistsView(String id, String name) {
        super.trackPlaylistsView(id, name);
        trackGoogleAnalyticsScreen("Playlists View");
        trackLotameSegments(LOTAME_SEG_RADIO_APP, "Actions", "Open Playlist", name);
    }

    @Override
    public void trackPreviousPhotoView(String id, String name) {
        super.trackPreviousPhotoView(id, name);
        trackGoogleAnalyticsEvent("Swipe to Previous Photo", id + " : " + name);
    }

    @Override
    public void trackProgrammesDetailView(String id, String name, String showName, String showId) {
        super.trackProgrammesDetailView(id, name, showName, showId);
        trackGoogleAnalyticsScreen("Programmes Detail View");
        // Name and show name form a single trailing segment value, as in trackDJsDetailView.
        trackLotameSegments(LOTAME_SEG_RADIO_APP, "Actions", "Open Radio Programme with Featured Content", name + " : " + showName);
    }

    @Override
    public void trackProgrammesView(String id, String name) {
        super.trackProgrammesView(id, name);
        trackGoogleAnalyticsScreen("Programmes View");
        trackLotameSegments(LOTAME_SEG_RADIO_APP, "Actions", "Open Radio Programme", name);
    }

    @Override
    public void trackStationSelected(String id, String name) {
        super.trackStationSelected(id, name);
        trackLotameSegments(LOTAME_SEG_RADIO_APP, "Actions", "Selecting Radio Station", name);
        // As with playback, Lotame gets the station name and Analytics gets the station id.
        trackGoogleAnalyticsEvent("Selecting Radio Station", id);
    }

    @Override
    public void trackStationsListView() {
        super.trackStationsListView();
        trackGoogleAnalyticsScreen("Stations List View");
        // No name is passed, so the segment has only three parts: "prefix : Actions : Display
        // Radio Station".
        trackLotameSegments(LOTAME_SEG_RADIO_APP, "Actions", "Display Radio Station");
    }

    @Override
    public void trackVideoPlaybackComplete(String name) {
        super.trackVideoPlaybackComplete(name);
        // A single callback covers replay, next and previous; the event does not say which of them
        // happened.
        trackLotameSegments(LOTAME_SEG_RADIO_APP, "Actions", "Replay, Next or Previous Play", name);
        trackGoogleAnalyticsEvent("Replay Video, Next Video, Previous Video", name);
    }

    @Override
    public void trackVideoPlaybackPlay(String name) {
        super.trackVideoPlaybackPlay(name);
        trackLotameSegments(LOTAME_SEG_RADIO_APP, "Actions", "Play Video", name);
        trackGoogleAnalyticsEvent("Play Video", name);
    }

    @Override
    public void trackVideoPlaybackStart(String name) {
        super.trackVideoPlaybackStart(name);
        // The start callback uses resume wording in both the Lotame and the Analytics labels,
        // while trackVideoPlaybackPlay uses "Play Video".
        trackLotameSegments(LOTAME_SEG_RADIO_APP, "Actions", "Continue Play From Last Stop", name);
        trackGoogleAnalyticsEvent("Resume Video", name);
    }

    @Override
    public void trackVideoPlaybackStop(String name) {
        super.trackVideoPlaybackStop(name);
        trackLotameSegments(LOTAME_SEG_RADIO_APP, "Actions", "Stop Video", name);
        // Stop sends the same string to both services, with the video name as the label.
        trackGoogleAnalyticsEvent("Stop Video", name);
    }
}
