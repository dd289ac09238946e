/*
 * Fetches the product's configuration from the config API. Each public method builds a path
 * relative to the base URL and passes every caller-supplied id through encode. It then fetches the
 * path as text through the shared get and hands the body to a new marshaller for that resource.
 * The only state is the final base URL. Each call opens its own connection and blocks its caller
 * until the whole body has been read. The lastmodified read is the one call wrapped in an
 * Observable.
 */
package sg.vallavio.integration;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;

import sg.vallavio.common.data.AdswizzZones;
import sg.vallavio.config.AdswizzZonesJsonMarshaller;
import sg.vallavio.config.DJsJsonMarshaller;
import sg.vallavio.config.EventJsonMarshaller;
import sg.vallavio.config.FeedsJsonMarshaller;
import sg.vallavio.config.LastModifiedEpochData;
import sg.vallavio.config.LastModifiedEpochDataJsonMarshaller;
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
import sg.vallavio.config.videos.VideoPlaylist;

/**
 * The config API: each call is an HTTP GET relative to baseURL, parsed with the project's
 * marshallers. No answer or an answer other than 200 is a RadioactiveApiException; the config
 * reads need no sign-in, so authURL and accountURL are not called.
 */
public class RadioactiveApiClient {

    /**
     * Every request path is resolved against this URL, so it must end in a slash. Without one, URL
     * resolution replaces the base's last path segment instead of appending to it.
     */
    private final URL baseURL;

    public RadioactiveApiClient(URL baseURL, URL authURL, URL accountURL, Context context) {
        this.baseURL = baseURL;
    }

    /**
     * A new marshaller is built on each call and nothing parsed is cached, so every call is a
     * fresh request.
     */
    public Product getProduct(String productId) throws RadioactiveApiException {
        return new ProductJsonMarshaller().fromJson(get("products/" + encode(productId)));
    }

    public List<Station> getStationsForProduct(String productId) throws RadioactiveApiException {
        return new StationJsonMarshaller().fromJson(get("products/" + encode(productId) + "/stations"));
    }

    /**
     * Cold: the GET runs on each subscription, on the subscriber's thread.
     */
    public Observable<List<LastModifiedEpochData>> getLastModifiedEpochDataForOrgObs(final String orgId, final int limit) {
        // fromCallable runs call only when someone subscribes. A RadioactiveApiException, or any
        // other exception thrown inside call, reaches the subscriber's onError instead of being
        // thrown to this method's caller.
        return Observable.fromCallable(new Callable<List<LastModifiedEpochData>>() {
            @Override
            public List<LastModifiedEpochData> call() throws Exception {
                // limit is an int, so it goes into the query without encoding; only the org id
                // needs escaping.
                return new LastModifiedEpochDataJsonMarshaller().fromJson(get("orgs/" + encode(orgId) + "/lastmodified?limit=" + limit));
            }
        });
    }

    public List<Feed> getFeedsForProduct(String productId) throws RadioactiveApiException {
        return new FeedsJsonMarshaller().fromJson(get("products/" + encode(productId) + "/feeds"));
    }

    public List<Event> getEventsForProduct(String productId) throws RadioactiveApiException {
        return new EventJsonMarshaller().fromJson(get("products/" + encode(productId) + "/events"));
    }

    public List<PhotoAlbum> getPhotoAlbumsForProduct(String productId) throws RadioactiveApiException {
        return new PhotoAlbumJsonMarshaller().fromJson(get("products/" + encode(productId) + "/photoalbums"));
    }

    public List<Playlist> getPlaylistForProduct(String productId) throws RadioactiveApiException {
        return new PlaylistJsonMarshaller().fromJson(get("products/" + encode(productId) + "/playlists"));
    }

    public List<VideoPlaylist> getVideoPlaylistForProduct(String productId) throws RadioactiveApiException {
        return new VideoPlaylistJsonMarshaller().fromJson(get("products/" + encode(productId) + "/videoplaylists"));
    }

    public List<NotificationChannel> getNotificationChannelsForProduct(String productId) throws RadioactiveApiException {
        return new NotificationChannelJsonMarshaller().fromJson(get("products/" + encode(productId) + "/notificationchannels"));
    }

    public List<DJ> getDJsForStation(String stationId) throws RadioactiveApiException {
        return new DJsJsonMarshaller().fromJson(get("stations/" + encode(stationId) + "/djs"));
    }

    public List<Event> getEventsForStation(String stationId) throws RadioactiveApiException {
        return new EventJsonMarshaller().fromJson(get("stations/" + encode(stationId) + "/events"));
    }

    public List<Feed> getFeedsForStation(String stationId) throws RadioactiveApiException {
        return new FeedsJsonMarshaller().fromJson(get("stations/" + encode(stationId) + "/feeds"));
    }

    public List<PhotoAlbum> getPhotoAlbumsForStation(String stationId) throws RadioactiveApiException {
        return new PhotoAlbumJsonMarshaller().fromJson(get("stations/" + encode(stationId) + "/photoalbums"));
    }

    public List<Playlist> getPlaylistForStation(String stationId) throws RadioactiveApiException {
        return new PlaylistJsonMarshaller().fromJson(get("stations/" + encode(stationId) + "/playlists"));
    }

    public List<PlayoutHistoryItem> getPlayoutHistoryForStation(String stationId) throws RadioactiveApiException {
        return new PlayoutHistoryMarshaller().fromJson(get("stations/" + encode(stationId) + "/playouthistory"));
    }

    public List<PrayerInfo> getPrayerInfoForStation(String stationId) throws RadioactiveApiException {
        return new PrayerInfoJsonMarshaller().fromJson(get("stations/" + encode(stationId) + "/prayerinfos"));
    }

    public List<Programme> getProgrammesForStation(String stationId) throws RadioactiveApiException {
        return new ProgrammeJsonMarshaller().fromJson(get("stations/" + encode(stationId) + "/programmes"));
    }

    public List<VideoPlaylist> getVideoPlaylistForStation(String stationId) throws RadioactiveApiException {
        return new VideoPlaylistJsonMarshaller().fromJson(get("stations/" + encode(stationId) + "/videoplaylists"));
    }

    public List<NotificationChannel> getNotificationChannelsForStation(String stationId) throws RadioactiveApiException {
        return new NotificationChannelJsonMarshaller().fromJson(get("stations/" + encode(stationId) + "/notificationchannels"));
    }

    /**
     * The partner contacts of an owner, which may be a station or a product.
     */
    public List<PartnerContact> getPartnerContactForStation(String ownerId) throws RadioactiveApiException {
        // The owner id is a query value, so encode also escapes any & or = in it, and it stays a
        // single parameter.
        return new PartnerContactJsonMarshaller().fromJson(get("partnercontacts?owner=" + encode(ownerId)));
    }

    public PartnerContact getPartnerContactByIdAndLanguage(String id, String language) throws RadioactiveApiException {
        List<PartnerContact> partnerContacts = new PartnerContactJsonMarshaller().fromJson(get("partnercontacts/" + encode(id) + "?language=" + encode(language)));
        // The endpoint answers with a list even for a single id. An empty list becomes the checked
        // RadioactiveApiException rather than an IndexOutOfBoundsException from get(0).
        if (partnerContacts.isEmpty()) {
            throw new RadioactiveApiException("No partner contact " + id + " in " + language);
        }
        // When several contacts match, only the first one in the answer is returned.
        return partnerContacts.get(0);
    }

    public AdswizzZones getAdswizzZones(String streamUrl) throws RadioactiveApiException {
        // The whole stream URL is a single query value. encode turns its colons, slashes and
        // question marks into percent escapes, so it does not break the path or the query.
        return new AdswizzZonesJsonMarshaller().fromJson(get("adswizz/live?url=" + encode(streamUrl)));
    }

    public AdswizzZones getAODAdswizzZones(String itemUrl) throws RadioactiveApiException {
        return new AdswizzZonesJsonMarshaller().fromJson(get("adswizz/aod?url=" + encode(itemUrl)));
    }

    /**
     * Returns the full response body as UTF-8 text. Any IOException, including a malformed URL
     * from the path, comes out as RadioactiveApiException. A connection that was opened is
     * disconnected on every way out.
     */
    private String get(String path) throws RadioactiveApiException {
        HttpURLConnection connection = null;
        try {
            // new URL(base, path) resolves path the way a relative link is resolved. A path with a
            // leading slash would drop the base's path, so every path built here starts without
            // one.
            connection = (HttpURLConnection) new URL(baseURL, path).openConnection();
            // getResponseCode sends the request and waits for the status line. Any code other than
            // 200, including other 2xx codes such as 204, fails before the body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new RadioactiveApiException("HTTP " + connection.getResponseCode() + " for " + path);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies the body in 8192-byte chunks until read returns -1 at end of stream. Each
            // write uses the count that was actually read, because a chunk, and usually the last
            // one, can be partial.
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            in.close();
            // The text is decoded once, after every byte is buffered, so a multi-byte UTF-8
            // character split across two chunks still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            // Callers handle one checked type, and the original exception is kept as the cause.
            throw new RadioactiveApiException(e);
        } finally {
            // connection is still null when new URL or openConnection threw before the assignment.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Form-encodes one path segment or query value. For example, "a/b c" becomes "a%2Fb+c", so the
     * slash stays inside the segment.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this is not expected to
            // happen. The exception is unchecked so callers need not declare it.
            throw new IllegalStateException(e);
        }
    }
}
