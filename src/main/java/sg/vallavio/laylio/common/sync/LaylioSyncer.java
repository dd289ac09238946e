/*
 * Fetches a product's configuration and content from the Radioactive API and writes it into
 * content-provider tables, with one ContentProviderHelper per content type. sync() asks the API
 * for the organisation's last-modified time. When that time is newer than the one saved in default
 * SharedPreferences, or the helper database version has changed, it runs syncContent. syncContent
 * stores the product and its stations, then the optional types the product enables, then ad zones,
 * notification channels and prayer info. Failures in optional types are collected and sent to
 * Crashlytics, while failures in the fixed steps abort syncContent so the saved markers stay
 * unchanged.
 */
package sg.vallavio.laylio.common.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.functions.Func1;

import sg.vallavio.DomainMapper;
import sg.vallavio.common.data.AdswizzZones;
import sg.vallavio.config.AdswizzZonesJsonMarshaller;
import sg.vallavio.config.ConfigParserException;
import sg.vallavio.config.DJsJsonMarshaller;
import sg.vallavio.config.EventJsonMarshaller;
import sg.vallavio.config.FeedsJsonMarshaller;
import sg.vallavio.config.LastModifiedEpochData;
import sg.vallavio.config.NotificationChannel;
import sg.vallavio.config.NotificationChannelJsonMarshaller;
import sg.vallavio.config.PartnerContactJsonMarshaller;
import sg.vallavio.config.PhotoAlbumJsonMarshaller;
import sg.vallavio.config.PlaylistJsonMarshaller;
import sg.vallavio.config.PlayoutHistoryItem;
import sg.vallavio.config.PlayoutHistoryMarshaller;
import sg.vallavio.config.PrayerInfoJsonMarshaller;
import sg.vallavio.config.ProductJsonMarshaller;
import sg.vallavio.config.ProgrammeJsonMarshaller;
import sg.vallavio.config.StationJsonMarshaller;
import sg.vallavio.config.VideoPlaylistJsonMarshaller;
import sg.vallavio.config.calltoprayer.PrayerInfo;
import sg.vallavio.config.djs.DJ;
import sg.vallavio.config.events.Event;
import sg.vallavio.config.news.Feed;
import sg.vallavio.config.partnercontacts.PartnerContact;
import sg.vallavio.config.photos.PhotoAlbum;
import sg.vallavio.config.playlists.Playlist;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.programmes.Programme;
import sg.vallavio.config.stations.Station;
import sg.vallavio.config.stations.Stream;
import sg.vallavio.config.sync.ConfigSyncer;
import sg.vallavio.config.videos.VideoPlaylist;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;
import sg.vallavio.integration.RadioactiveApiClient;
import sg.vallavio.integration.RadioactiveApiException;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;

public class LaylioSyncer implements ConfigSyncer {

    private static final String LAYLIO_SYNCER_LOG_TAG = "LaylioSyncer";

    /**
     * Built once in the constructor from the three URLs and the context; every network fetch in
     * this class goes through it.
     */
    private final RadioactiveApiClient client;
    /**
     * Key for product-level rows and for the stored station list; also selects which stations and
     * product the API returns.
     */
    private final String productId;
    /**
     * Read only by sync(), where it selects the organisation whose last-modified time decides
     * whether a full sync runs.
     */
    private String orgId;

    /**
     * Holds the whole station list under the product id, not one row per station.
     */
    private ContentProviderHelper<List<Station>> stationsHelper;
    private ContentProviderHelper<Product> productsHelper;
    /**
     * Written under two kinds of key: station ids for live-stream zones and playlist ids for
     * audio-on-demand zones.
     */
    private ContentProviderHelper<AdswizzZones> adswizzHelper;
    private ContentProviderHelper<List<Feed>> feedsHelper;
    private ContentProviderHelper<List<DJ>> djsHelper;
    private ContentProviderHelper<List<PhotoAlbum>> photosHelper;
    private ContentProviderHelper<List<PlayoutHistoryItem>> playoutHistoryHelper;
    private ContentProviderHelper<List<Event>> eventsHelper;
    /**
     * Unlike the other helpers, this one is also read back, by the Adswizz playlist steps, after
     * syncEnabledContent has stored playlists into it.
     */
    private ContentProviderHelper<List<Playlist>> playlistHelper;
    private ContentProviderHelper<List<NotificationChannel>> notificationChannelsHelper;
    private ContentProviderHelper<List<PrayerInfo>> prayerInfosHelper;
    /**
     * Holds the "last_modified_epoch_millis" and "database_version" markers that sync() compares
     * against before deciding to fetch everything again.
     */
    private SharedPreferences sharedPreferences;
    private ContentProviderHelper<List<Programme>> showHelper;
    private ContentProviderHelper<List<VideoPlaylist>> videosHelper;
    /**
     * Rows are keyed three ways: product id, station id, and a contact id joined with a language
     * code.
     */
    private ContentProviderHelper<List<PartnerContact>>partnerContactsHelper;

    public LaylioSyncer(Context context, URL baseURL, URL authURL, URL accountURL, String authority, String productId, String orgId) {
        // Passes a null DomainMapper, which makes the main constructor build helpers without a
        // mapper.
        this(context, baseURL, authURL, accountURL, authority, productId, orgId, null);
    }

    /**
     * All helpers and the preferences are ready when this returns, so sync() and
     * syncPlayoutHistory() can be called on any constructed instance.
     */
    public LaylioSyncer(Context context, URL baseURL, URL authURL, URL accountURL, String authority, String productId, String orgId, DomainMapper domainMapper) {
        client = new RadioactiveApiClient(baseURL, authURL, accountURL, context);
        this.productId = productId;
        this.orgId = orgId;

        // Both branches fill the same fourteen helper fields for the same authority and differ
        // only in whether the mapper is handed to each helper.
        if (domainMapper != null) {
            initContentProviderWithDomainMapper(context, authority, domainMapper);
        } else {
            initContentProvider(context, authority);
        }

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Each helper pairs the content-provider URI for one content type under this authority with
     * the marshaller that converts that type, so a store or get on it reads and writes only that
     * table.
     */
    private void initContentProvider(Context context, String authority) {
        stationsHelper = new ContentProviderHelper<>(context.getContentResolver(), RadioactiveContentProvider.getStationsUri(authority), new StationJsonMarshaller());
        productsHelper = new ContentProviderHelper<>(context.getContentResolver(), RadioactiveContentProvider.getProductsUri(authority), new ProductJsonMarshaller());
        adswizzHelper = new ContentProviderHelper<>(context.getContentResolver(), RadioactiveContentProvider.getAdswizzZonesUri(authority), new AdswizzZonesJsonMarshaller());
        feedsHelper = new ContentProviderHelper<>(context.getContentResolver(), RadioactiveContentProvider.getFeedsUri(authority), new FeedsJsonMarshaller());
        djsHelper = new ContentProviderHelper<>(context.getContentResolver(), RadioactiveContentProvider.getDJsUri(authority), new DJsJsonMarshaller());
        photosHelper = new ContentProviderHelper<>(context.getContentResolver(), RadioactiveContentProvider.getPhotoAlbumsUri(authority), new PhotoAlbumJsonMarshaller());
        playoutHistoryHelper = new ContentProviderHelper<>(context.getContentResolver(), RadioactiveContentProvider.getPlayoutHistoryUri(authority), new PlayoutHistoryMarshaller());
        eventsHelper = new ContentProviderHelper<>(context.getContentResolver(), RadioactiveContentProvider.getEventsUri(authority), new EventJsonMarshaller());
        playlistHelper = new ContentProviderHelper<>(context.getContentResolver(), RadioactiveContentProvider.getPlaylistsUri(authority), new PlaylistJsonMarshaller());
        showHelper = new ContentProviderHelper<>(context.getContentResolver(), RadioactiveContentProvider.getProgrammesUri(authority), new ProgrammeJsonMarshaller());
        videosHelper = new ContentProviderHelper<>(context.getContentResolver(), RadioactiveContentProvider.getVideoPlaylistsUri(authority), new VideoPlaylistJsonMarshaller());
        notificationChannelsHelper = new ContentProviderHelper<>(context.getContentResolver(), RadioactiveContentProvider.getNotificationChannelsUri(authority), new NotificationChannelJsonMarshaller());
        prayerInfosHelper = new ContentProviderHelper<>(context.getContentResolver(), RadioactiveContentProvider.getPrayerInfosUri(authority), new PrayerInfoJsonMarshaller());
        partnerContactsHelper = new ContentProviderHelper<>(context.getContentResolver(), RadioactiveContentProvider.getPartnerContactsUri(authority), new PartnerContactJsonMarshaller());
    }

    private void initContentProviderWithDomainMapper(Context context, String authority, DomainMapper domainMapper) {
        // Same fourteen URI and marshaller pairings as initContentProvider, each also given the
        // shared domainMapper.
        stationsHelper = new ContentProviderHelper<>(context.getContentResolver(), RadioactiveContentProvider.getStationsUri(authority), new StationJsonMarshaller(), domainMapper);
        productsHelper = new ContentProviderHelper<>(context.getContentResolver(), RadioactiveContentProvider.getProductsUri(authority), new ProductJsonMarshaller(), domainMapper);
        adswizzHelper = new ContentProviderHelper<>(context.getContentResolver(), RadioactiveContentProvider.getAdswizzZonesUri(authority), new AdswizzZonesJsonMarshaller(), domainMapper);
        feedsHelper = new ContentProviderHelper<>(context.getContentResolver(), RadioactiveContentProvider.getFeedsUri(authority), new FeedsJsonMarshaller(), domainMapper);
        djsHelper = new ContentProviderHelper<>(context.getContentResolver(), RadioactiveContentProvider.getDJsUri(authority), new DJsJsonMarshaller(), domainMapper);
        photosHelper = new ContentProviderHelper<>(context.getContentResolver(), RadioactiveContentProvider.getPhotoAlbumsUri(authority), new PhotoAlbumJsonMarshaller(), domainMapper);
        playoutHistoryHelper = new ContentProviderHelper<>(context.getContentResolver(), RadioactiveContentProvider.getPlayoutHistoryUri(authority), new PlayoutHistoryMarshaller(), domainMapper);
        eventsHelper = new ContentProviderHelper<>(context.getContentResolver(), RadioactiveContentProvider.getEventsUri(authority), new EventJsonMarshaller(), domainMapper);
        playlistHelper = new ContentProviderHelper<>(context.getContentResolver(), RadioactiveContentProvider.getPlaylistsUri(authority), new PlaylistJsonMarshaller(), domainMapper);
        showHelper = new ContentProviderHelper<>(context.getContentResolver(), RadioactiveContentProvider.getProgrammesUri(authority), new ProgrammeJsonMarshaller(), domainMapper);
        videosHelper = new ContentProviderHelper<>(context.getContentResolver(), RadioactiveContentProvider.getVideoPlaylistsUri(authority), new VideoPlaylistJsonMarshaller(), domainMapper);
        notificationChannelsHelper = new ContentProviderHelper<>(context.getContentResolver(), RadioactiveContentProvider.getNotificationChannelsUri(authority), new NotificationChannelJsonMarshaller(), domainMapper);
        prayerInfosHelper = new ContentProviderHelper<>(context.getContentResolver(), RadioactiveContentProvider.getPrayerInfosUri(authority), new PrayerInfoJsonMarshaller(), domainMapper);
        partnerContactsHelper = new ContentProviderHelper<>(context.getContentResolver(), RadioactiveContentProvider.getPartnerContactsUri(authority), new PartnerContactJsonMarshaller(), domainMapper);

    }

    /**
     * Returns a new list holding existingExceptions plus any throwable from the call, leaving the
     * input list untouched. For example, two existing entries and a failing call give a new list
     * of three, while a succeeding call gives a copy of two.
     */
    private <T> List<Throwable> safeStoreItem(T radioactiveContent, Func1<T, Void> call, List<Throwable> existingExceptions) {
        List<Throwable> exceptions = new ArrayList<>(existingExceptions);

        try {
            call.call(radioactiveContent);
        } catch (Throwable e) {
            exceptions.add(e);
        }

        return exceptions;
    }

    private void storeAdswizzForProductPlaylists(String productId) throws RadioactiveApiException, ConfigParserException {
        // Reads the playlists back from the content provider instead of refetching them, so
        // whatever is currently stored under productId is what gets ad zones.
        List<Playlist> playlists = playlistHelper.get(productId);
        storeAdswizzForPlaylists(playlists);
    }

    /**
     * One provider read per station, keyed by station id; a RadioactiveApiException from
     * storeAdswizzForPlaylists ends the loop, so later stations are not reached.
     */
    private void storeAdswizzForStationsPlaylists(List<Station> stations) throws RadioactiveApiException, ConfigParserException {
        for (Station radioactiveStation : stations) {
            List<Playlist> playlists = playlistHelper.get(radioactiveStation.getId());
            storeAdswizzForPlaylists(playlists);
        }
    }

    /**
     * No per-station catch: the first station whose fetch or store throws stops the loop. The same
     * holds for the other per-station loops here, except prayer info and Adswizz.
     */
    private void storeDJsForStations(List<Station> stations) throws RadioactiveApiException, ConfigParserException {
        for (Station radioactiveStation : stations) {
            List<DJ> djs = client.getDJsForStation(radioactiveStation.getId());
            djsHelper.store(radioactiveStation.getId(), djs);
        }
    }

    private void storeEventsForProduct(String productId) throws RadioactiveApiException, ConfigParserException {
        // Product-level events go under productId in the same table that storeEventsForStations
        // fills with per-station rows.
        List<Event> events = client.getEventsForProduct(productId);
        eventsHelper.store(productId, events);
    }

    private void storeEventsForStations(List<Station> stations) throws RadioactiveApiException, ConfigParserException {
        for (Station radioactiveStation : stations) {
            List<Event> events = client.getEventsForStation(radioactiveStation.getId());
            eventsHelper.store(radioactiveStation.getId(), events);
        }
    }

    private void storeFeedsForProduct(String productId) throws RadioactiveApiException, ConfigParserException {
        List<Feed> feeds = client.getFeedsForProduct(productId);
        feedsHelper.store(productId, feeds);
    }

    private void storeFeedsForStations(List<Station> stations) throws RadioactiveApiException, ConfigParserException {
        for (Station radioactiveStation : stations) {
            List<Feed> feeds = client.getFeedsForStation(radioactiveStation.getId());
            feedsHelper.store(radioactiveStation.getId(), feeds);
        }
    }

    private void storeNotificationChannelsForProduct(String productId) throws RadioactiveApiException, ConfigParserException {
        // Called from syncContent for every product, whatever the enabled-content list says.
        List<NotificationChannel> notificationChannels = client.getNotificationChannelsForProduct(productId);
        notificationChannelsHelper.store(productId, notificationChannels);
    }

    private void storeNotificationChannelsForStations(List<Station> stations) throws RadioactiveApiException, ConfigParserException {
        for (Station radioactiveStation : stations) {
            List<NotificationChannel> notificationChannels = client.getNotificationChannelsForStation(radioactiveStation.getId());
            notificationChannelsHelper.store(radioactiveStation.getId(), notificationChannels);
        }
    }

    private void storePartnerContactByIdAndLanguage(String id, String language) throws RadioactiveApiException, ConfigParserException {
        // Wraps the single contact in a one-element list because the helper stores lists.
        List<PartnerContact> partnerContactList = new ArrayList<>();
        PartnerContact partnerContact = client.getPartnerContactByIdAndLanguage(id, language);
        partnerContactList.add(partnerContact);
        //PartnerContact is stored with the partnerContactId and Lang as ID
        partnerContactsHelper.store(id+language, partnerContactList);

    }

    private void storePartnerContactForProduct(String productId) throws RadioactiveApiException, ConfigParserException {
        // The contacts listed under the product id are stored first, and then each one is fetched
        // again in the device language and stored under its own key.
        List<PartnerContact> partnerContactList = client.getPartnerContactForStation(productId);
        partnerContactsHelper.store(productId, partnerContactList);
        // Locale.getDefault().getLanguage() gives a lowercase code such as "en", so the
        // per-language rows follow the device setting at sync time.
        String language = Locale.getDefault().getLanguage();

        for(PartnerContact partnerContact: partnerContactList){
            storePartnerContactByIdAndLanguage(partnerContact.getId(), language);
        }
    }

    private void storePartnerContactForStations(List<Station> stations) throws RadioactiveApiException, ConfigParserException {
        // The language is read once, so every station in this pass uses the same code.
        String language = Locale.getDefault().getLanguage();
        for (Station station : stations) {
            List<PartnerContact> partnerContactList = client.getPartnerContactForStation(station.getId());
            // The station's contact list is stored before the per-language fetches, so a failing
            // detail fetch still leaves the list row written.
            partnerContactsHelper.store(station.getId(), partnerContactList);

            for(PartnerContact partnerContact: partnerContactList){
                storePartnerContactByIdAndLanguage(partnerContact.getId(), language);
            }
        }
    }

    private void storePhotoAlbumsForProduct(String productId) throws RadioactiveApiException, ConfigParserException {
        List<PhotoAlbum> photoAlbums = client.getPhotoAlbumsForProduct(productId);
        photosHelper.store(productId, photoAlbums);
    }

    private void storePhotoAlbumsForStations(List<Station> stations) throws RadioactiveApiException, ConfigParserException {
        for (Station radioactiveStation : stations) {
            List<PhotoAlbum> photoAlbums = client.getPhotoAlbumsForStation(radioactiveStation.getId());
            photosHelper.store(radioactiveStation.getId(), photoAlbums);
        }
    }

    private void storePlaylistsForProduct(String productId) throws RadioactiveApiException, ConfigParserException {
        List<Playlist> playlists = client.getPlaylistForProduct(productId);
        playlistHelper.store(productId, playlists);
    }

    private void storePlaylistsForStation(List<Station> stations) throws RadioactiveApiException, ConfigParserException {
        for (Station radioactiveStation : stations) {
            List<Playlist> playlists = client.getPlaylistForStation(radioactiveStation.getId());
            playlistHelper.store(radioactiveStation.getId(), playlists);
        }
    }

    private void storePlayoutHistoryForStation(List<Station> stations) throws RadioactiveApiException, ConfigParserException {
        for (Station radioactiveStation : stations) {
            List<PlayoutHistoryItem> playoutHistoryItems = client.getPlayoutHistoryForStation(radioactiveStation.getId());
            playoutHistoryHelper.store(radioactiveStation.getId(), playoutHistoryItems);
        }
    }

    private void storePrayerInfoForStations(List<Station> stations) throws RadioactiveApiException, ConfigParserException {
        // Holds only the most recent API failure; earlier ones are overwritten.
        RadioactiveApiException exception = null;
        for (Station radioactiveStation : stations) {
            // API errors do not stop the loop, so one failing station still lets the rest be
            // fetched. A ConfigParserException from store is not caught and ends the method at
            // once.
            try {
                List<PrayerInfo> prayerInfos = client.getPrayerInfoForStation(radioactiveStation.getId());
                prayerInfosHelper.store(radioactiveStation.getId(), prayerInfos);
            } catch (RadioactiveApiException e) {
                exception = new RadioactiveApiException(e);
            }
        }

        if (exception != null) {
            // Thrown only after every station was tried, wrapped in a new RadioactiveApiException.
            throw exception;
        }
    }

    private void storeShowsForStation(List<Station> stations) throws RadioactiveApiException, ConfigParserException {
        for (Station radioactiveStation : stations) {
            List<Programme> shows = client.getProgrammesForStation(radioactiveStation.getId());
            showHelper.store(radioactiveStation.getId(), shows);
        }
    }

    private void storeStationsForProduct(String productId, List<Station> stations) throws ConfigParserException {
        //if built is in debug, use the stream with validation endpoint
        if (isDebugBuild()) {
            stationsHelper.store(productId, updateStationWithValidationEndpointStream(stations));
        } else {
            stationsHelper.store(productId, stations);
        }
    }

    private void storeVideoPlaylistsForProduct(String productId) throws RadioactiveApiException, ConfigParserException {
        List<VideoPlaylist> videoPlaylists = client.getVideoPlaylistForProduct(productId);
        videosHelper.store(productId, videoPlaylists);
    }

    private void storeVideoPlaylistsForStation(List<Station> stations) throws RadioactiveApiException, ConfigParserException {
        for (Station radioactiveStation : stations) {
            List<VideoPlaylist> videoPlaylists = client.getVideoPlaylistForStation(radioactiveStation.getId());
            videosHelper.store(radioactiveStation.getId(), videoPlaylists);
        }
    }

    private void syncContent() throws RadioactiveApiException, ConfigParserException {
        // The product must be fetched first because syncEnabledContent reads its configuration to
        // decide which optional types to pull.
        final Product product = client.getProduct(productId);
        productsHelper.store(productId, product);

        // This one list feeds every per-station step below, so all steps see the same stations.
        final List<Station> stations = client.getStationsForProduct(productId);

        storeStationsForProduct(productId, stations);
        // Never throws; its failures go to Crashlytics, so the steps after it always run.
        syncEnabledContent(product, stations);
        // Each of the remaining calls can throw. A failure here skips the notification-channel and
        // prayer-info steps, and the exception propagates to sync(), which then leaves its markers
        // unsaved.
        storeAdswizzForStations(stations);
        storeNotificationChannelsForStations(stations);
        storeNotificationChannelsForProduct(productId);
        storePrayerInfoForStations(stations);
    }

    /**
     * An empty enabledContent array means none of the optional content types are synced. Names are
     * compared after toLowerCase(), so "Feeds" matches "feeds". Unknown names are ignored, and a
     * name listed twice is synced twice. Every failure lands in exceptions and is recorded for
     * crash reporting; none of them leave this method.
     */
    private void syncEnabledContent(Product product, List<Station> stations) {
        // One list shared by every collector below; each failing step appends to it.
        List<Throwable> exceptions = new ArrayList<>();
        String[] enabledContent = product.getConfiguration().getEnabledContent();
        boolean enabledFilterSpecified = (enabledContent.length != 0);
        if (enabledFilterSpecified) {
            for (final String contentType : enabledContent) {
                // Each matched type runs its product-level step and then its station-level step as
                // separate collectors, so a failure in the first does not stop the second.
                if (contentType.toLowerCase().equals("feeds")) {
                    new ExceptionCollector<String>(exceptions, productId) {
                        @Override
                        public void tryCall(String queryData) throws Throwable {
                            storeFeedsForProduct(queryData);
                        }
                    };

                    new ExceptionCollector<List<Station>>(exceptions, stations) {
                        @Override
                        public void tryCall(List<Station> queryData) throws Throwable {
                            storeFeedsForStations(queryData);
                        }
                    };

                } else if (contentType.toLowerCase().equals("djs")) {
                    new ExceptionCollector<List<Station>>(exceptions, stations) {
                        @Override
                        public void tryCall(List<Station> queryData) throws Throwable {
                            storeDJsForStations(queryData);
                        }
                    };

                } else if (contentType.toLowerCase().equals("photoalbums")) {
                    new ExceptionCollector<String>(exceptions, productId) {
                        @Override
                        public void tryCall(String queryData) throws Throwable {
                            storePhotoAlbumsForProduct(queryData);
                        }
                    };

                    new ExceptionCollector<List<Station>>(exceptions, stations) {
                        @Override
                        public void tryCall(List<Station> queryData) throws Throwable {
                            storePhotoAlbumsForStations(queryData);
                        }
                    };

                } else if (contentType.toLowerCase().equals("playouthistory")) {
                    new ExceptionCollector<List<Station>>(exceptions, stations) {
                        @Override
                        public void tryCall(List<Station> queryData) throws Throwable {
                            storePlayoutHistoryForStation(queryData);
                        }
                    };

                } else if (contentType.toLowerCase().equals("events")) {
                    new ExceptionCollector<String>(exceptions, productId) {
                        @Override
                        public void tryCall(String queryData) throws Throwable {
                            storeEventsForProduct(queryData);
                        }
                    };

                    new ExceptionCollector<List<Station>>(exceptions, stations) {
                        @Override
                        public void tryCall(List<Station> queryData) throws Throwable {
                            storeEventsForStations(queryData);
                        }
                    };

                } else if (contentType.toLowerCase().equals("audioplaylists")) {
                    // Playlists must be stored before the two Adswizz steps below, because those
                    // read playlists back from playlistHelper.
                    new ExceptionCollector<String>(exceptions, productId) {
                        @Override
                        public void tryCall(String queryData) throws Throwable {
                            storePlaylistsForProduct(queryData);
                        }
                    };

                    new ExceptionCollector<List<Station>>(exceptions, stations) {
                        @Override
                        public void tryCall(List<Station> queryData) throws Throwable {
                            storePlaylistsForStation(queryData);
                        }
                    };

                    // Reads whatever playlistHelper now holds under productId; if storing
                    // playlists failed above, these steps work from earlier stored data, if any.
                    new ExceptionCollector<String>(exceptions, productId) {
                        @Override
                        public void tryCall(String queryData) throws Throwable {
                            storeAdswizzForProductPlaylists(queryData);
                        }
                    };

                    new ExceptionCollector<List<Station>>(exceptions, stations) {
                        @Override
                        public void tryCall(List<Station> queryData) throws Throwable {
                            storeAdswizzForStationsPlaylists(queryData);
                        }
                    };

                } else if (contentType.toLowerCase().equals("programmes")) {
                    new ExceptionCollector<List<Station>>(exceptions, stations) {
                        @Override
                        public void tryCall(List<Station> queryData) throws Throwable {
                            storeShowsForStation(queryData);
                        }
                    };

                } else if (contentType.toLowerCase().equals("videoplaylists")) {
                    new ExceptionCollector<String>(exceptions, productId) {
                        @Override
                        public void tryCall(String queryData) throws Throwable {
                            storeVideoPlaylistsForProduct(queryData);
                        }
                    };

                    new ExceptionCollector<List<Station>>(exceptions, stations) {
                        @Override
                        public void tryCall(List<Station> queryData) throws Throwable {
                            storeVideoPlaylistsForStation(queryData);
                        }
                    };

                } else if(contentType.toLowerCase().equals("partnercontacts")) {
                    new ExceptionCollector<String>(exceptions, productId) {
                        @Override
                        public void tryCall(String queryData) throws Throwable {
                            storePartnerContactForProduct(queryData);
                        }
                    };

                    new ExceptionCollector<List<Station>>(exceptions, stations) {
                        @Override
                        public void tryCall(List<Station> queryData) throws Throwable {
                            storePartnerContactForStations(queryData);
                        }
                    };

                }
            }
        }

        // Each collected throwable is reported separately; nothing is rethrown.
        for (final Throwable throwable : exceptions) {
            FirebaseCrashlytics.getInstance().recordException(throwable);
        }

    }

    public Stream changeStreamToValidationEndpoint(Stream stream) {
        String baseUrlPattern = "^(http|https)://";
        Pattern schemePattern = Pattern.compile(baseUrlPattern);
        Matcher matcher = schemePattern.matcher(stream.getUriString());

        if (matcher.find()) {
            String newBaseUrl = stream.getUriString().substring(matcher.start(), matcher.end()) + stream.getUriString().substring(matcher.end(), stream.getUriString().length());
            // A new Stream is built with a freshly parsed Uri and the original format.
            return new Stream(Uri.parse(newBaseUrl), stream.getFormat());
        }

        return stream;
    }

    /**
     * Only the first item's URL of each playlist is used to look up zones, and a null result is
     * not stored.
     */
    public void storeAdswizzForPlaylists(List<Playlist> playlists) throws RadioactiveApiException, ConfigParserException {
        RadioactiveApiException exception = null;
        for (Playlist playlist : playlists) {
            try {
                // Playlists with null or empty item lists are skipped without an API call.
                if (playlist.getItems() != null && !playlist.getItems().isEmpty()) {
                    AdswizzZones adswizzZones = client.getAODAdswizzZones(playlist.getItems().get(0).getUrlString());
                    if (adswizzZones != null) {
                        adswizzHelper.store(playlist.getId(), adswizzZones);
                    }
                }
            } catch (RadioactiveApiException e) {
                // As with prayer info, the loop continues after an API error and only the last one
                // is rethrown after all playlists are tried.
                exception = new RadioactiveApiException(e);
            }
        }

        if (exception != null) {
            throw exception;
        }
    }

    public void storeAdswizzForStations(List<Station> stations) throws RadioactiveApiException, ConfigParserException {
        RadioactiveApiException exception = null;
        for (Station radioactiveStation : stations) {
            try {
                // Zones are looked up by the station's stream URI and stored under the station id.
                AdswizzZones adswizzZones = client.getAdswizzZones(radioactiveStation.getStream().getUriString());
                if (adswizzZones != null) {
                    adswizzHelper.store(radioactiveStation.getId(), adswizzZones);
                }
            } catch (RadioactiveApiException e) {
                exception = new RadioactiveApiException(e);
            }
        }
        // Thrown after every station was tried; only the last API failure survives.
        if (exception != null) {
            throw exception;
        }
    }

    @Override
    public void sync() {
        // Defaults to -1 when nothing was saved, so any non-negative server time triggers the
        // first sync.
        final long localModifiedEpochMillis = sharedPreferences.getLong("last_modified_epoch_millis", -1);

        final int newDatabaseVersion = productsHelper.getDatabaseVersion();
        // Integer.MIN_VALUE as the default makes a first run differ from any other version the
        // helper reports.
        final int oldDatabaseVersion = sharedPreferences.getInt("database_version", Integer.MIN_VALUE);
        // Both markers are captured before subscribing, so the comparison in onNext uses the
        // values read at this call.
        client.getLastModifiedEpochDataForOrgObs(orgId, 1)
                .subscribe(new CrashlyticsLoggingSubscriber<List<LastModifiedEpochData>>() {
                    @Override
                    public void onNext(List<LastModifiedEpochData> lastModifiedEpochData) {
                        // Only the first element is read; an empty list makes get(0) throw
                        // IndexOutOfBoundsException before any sync starts.
                        final long last_modified_epoch_millis = lastModifiedEpochData.get(0).getLast_modified_epoch_millis();

                        // For example, a saved time of 1000 and a server time of 1500 sync, and so
                        // does an equal time of 1000 with a changed database version. An equal
                        // time with the same version skips the sync.
                        if (last_modified_epoch_millis > localModifiedEpochMillis || newDatabaseVersion != oldDatabaseVersion) {
                            try{
                                syncContent();
                                // The markers are saved only after syncContent returns normally,
                                // so a failed fixed step leaves the old values and the next sync()
                                // tries again.
                                sharedPreferences.edit().putLong("last_modified_epoch_millis", last_modified_epoch_millis).apply();
                                sharedPreferences.edit().putInt("database_version", newDatabaseVersion).apply();
                            } catch (RadioactiveApiException | ConfigParserException e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    }
                });
    }

    /**
     * Refetches the full station list for the product and stores playout history only for stations
     * whose id equals stationId. With no match, nothing is fetched or stored.
     */
    public void syncPlayoutHistory(String stationId) throws RadioactiveApiException, ConfigParserException {
        List<Station> allStationsForProduct = client.getStationsForProduct(productId);
        List<Station> relevantStation = new ArrayList<>();
        for (Station radioactiveStation : allStationsForProduct) {
            // contentEquals compares character by character, so the match is exact and
            // case-sensitive.
            if (radioactiveStation.getId().contentEquals(stationId)) {
                relevantStation.add(radioactiveStation);
            }
        }
        storePlayoutHistoryForStation(relevantStation);
    }

    /**
     * An empty list is returned as the same instance. Otherwise each station is copied with a
     * one-element Stream array built from its getStream() result, and every other field is carried
     * over.
     */
    public List<Station> updateStationWithValidationEndpointStream(List<Station> stations) {
        if (!stations.isEmpty()) {
            List<Station> newStations = new ArrayList<>();
            for (Station station : stations) {
                Station newStation = new Station(station.getId(), station.getName(), station.getDescription(), new Stream[]{changeStreamToValidationEndpoint(station.getStream())},
                        station.getLogos(), station.getWebsite(), station.getColours(), station.getContact(), station.getLanguages(), station.getFacebook());

                newStations.add(newStation);
            }
            return newStations;
        }
        return stations;
    }

    /**
     * storeStationsForProduct branches on this value.
     */
    private boolean isDebugBuild() {
        return false;
    }

    /**
     * Runs tryCall as soon as an instance is constructed; the instance itself is not kept.
     * Catching Throwable means errors as well as checked exceptions end up in the shared list
     * instead of leaving syncEnabledContent.
     */
    private abstract class ExceptionCollector<T> {
        private final List<Throwable> exceptions;

        public ExceptionCollector(List<Throwable> exceptions, T queryData) {
            this.exceptions = exceptions;

            try {
                // Called from the constructor, so subclasses must not rely on their own instance
                // state in tryCall; the anonymous subclasses in syncEnabledContent only call
                // methods of the enclosing syncer.
                tryCall(queryData);
            } catch (Throwable e) {
                exceptions.add(e);
            }
        }

        public abstract void tryCall(T queryData) throws Throwable;
    }
}
