package sg.vallavio.laylio.common.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sg.vallavio.DomainMapper;
import sg.vallavio.config.AdswizzZonesJsonMarshaller;
import sg.vallavio.config.Image;
import sg.vallavio.config.JsonMarshaller;
import sg.vallavio.config.PlayoutHistoryMarshaller;
import sg.vallavio.config.PrayerInfoJsonMarshaller;
import sg.vallavio.config.ProductJsonMarshaller;
import sg.vallavio.config.StationJsonMarshaller;
import sg.vallavio.config.calltoprayer.PrayerInfo;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.config.stations.Stream;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;
import sg.vallavio.integration.RadioactiveApiException;
import sg.vallavio.laylio2.R;
import stubs.configapi.ConfigApiServer;

@RunWith(RobolectricTestRunner.class)
public class LaylioSyncerTest {

    private static final String FM = "laylio-fm";
    private static final String KLASIK = "laylio-klasik";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final String authority = context.getString(R.string.contentprovider_authority);
    private final String productId = context.getString(R.string.product_id);
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private File data;
    private HttpServer server;

    @Before
    public void startConfigApi() throws Exception {
        data = folder.newFolder("configapi");
        final Path from = Paths.get("stubs/configapi");
        try (java.util.stream.Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path to = data.toPath().resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) Files.createDirectories(to);
                else Files.copy(path, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        server = ConfigApiServer.start(0, data);
    }

    @After
    public void stopConfigApi() {
        server.stop(0);
    }

    private LaylioSyncer syncer(DomainMapper mapper) throws Exception {
        URL base = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return new LaylioSyncer(context, base, new URL(base, "auth"), new URL(base, "account"), authority,
                productId, context.getString(R.string.org_id), mapper);
    }

    private <T> ContentProviderHelper<T> helper(Uri uri, JsonMarshaller<T> marshaller) {
        return new ContentProviderHelper<>(context.getContentResolver(), uri, marshaller);
    }

    private ContentProviderHelper<Product> products() {
        return helper(RadioactiveContentProvider.getProductsUri(authority), new ProductJsonMarshaller());
    }

    private ContentProviderHelper<List<Station>> stations() {
        return helper(RadioactiveContentProvider.getStationsUri(authority), new StationJsonMarshaller());
    }

    /** Makes the data newer than the last sync, after an edit of one file. */
    private void touch(String file, String from, String to) throws Exception {
        Path path = data.toPath().resolve(file);
        Files.write(path, new String(Files.readAllBytes(path), "UTF-8").replace(from, to).getBytes("UTF-8"));
        path.toFile().setLastModified(System.currentTimeMillis() + 60000);
    }

    private Set<String> keys(Uri uri) {
        return helper(uri, new PlayoutHistoryMarshaller()).getAll().keySet();
    }

    private static Set<String> set(String... keys) {
        return new HashSet<>(Arrays.asList(keys));
    }

    @Test
    public void firstSyncStoresProductStationsAndEnabledContent() throws Exception {
        syncer(null).sync();

        assertEquals("Laylio Radio", products().get(productId).getName());
        List<Station> stations = stations().get(productId);
        assertEquals(FM, stations.get(0).getId());
        assertEquals(200, stations.get(0).getColours().getPrimary().getR());
        ContentProviderHelper<List<PrayerInfo>> prayerInfos = helper(RadioactiveContentProvider.getPrayerInfosUri(authority), new PrayerInfoJsonMarshaller());
        assertEquals("Ipoh", prayerInfos.get(KLASIK).get(0).getZones().get("PRK02").getName());
        assertEquals(set("WLY01", "SGR01", "JHR02"), prayerInfos.get(FM).get(0).getZones().keySet());
        Set<String> all = set(productId, FM, KLASIK);
        for (Uri uri : new Uri[]{RadioactiveContentProvider.getFeedsUri(authority), RadioactiveContentProvider.getEventsUri(authority),
                RadioactiveContentProvider.getPhotoAlbumsUri(authority), RadioactiveContentProvider.getPlaylistsUri(authority),
                RadioactiveContentProvider.getNotificationChannelsUri(authority)}) {
            assertEquals(all, keys(uri));
        }
        for (Uri uri : new Uri[]{RadioactiveContentProvider.getDJsUri(authority), RadioactiveContentProvider.getPlayoutHistoryUri(authority),
                RadioactiveContentProvider.getProgrammesUri(authority), RadioactiveContentProvider.getPrayerInfosUri(authority)}) {
            assertEquals(set(FM, KLASIK), keys(uri));
        }
        assertEquals(set(), keys(RadioactiveContentProvider.getVideoPlaylistsUri(authority)));
        assertEquals(set(productId, FM, KLASIK, "partner-kedaien", "partner-kopien"), keys(RadioactiveContentProvider.getPartnerContactsUri(authority)));
        assertEquals(set(FM, KLASIK, productId + "-podcast", FM + "-podcast", KLASIK + "-podcast"), keys(RadioactiveContentProvider.getAdswizzZonesUri(authority)));
        assertEquals(2, helper(RadioactiveContentProvider.getAdswizzZonesUri(authority), new AdswizzZonesJsonMarshaller()).get(FM).getZonesMap().size());
        assertTrue(prefs.getLong("last_modified_epoch_millis", -1) > 0);
        assertEquals(1, prefs.getInt("database_version", 0));
    }

    @Test
    public void syncRunsOnlyWhenTheEpochIsNewer() throws Exception {
        LaylioSyncer syncer = syncer(null);
        syncer.sync();
        long epoch = prefs.getLong("last_modified_epoch_millis", -1);
        products().clear();

        syncer.sync();
        assertNull(products().getJson(productId));

        touch("products/laylio-radio.json", "Laylio Radio", "Laylio Radio 2");
        syncer.sync();
        assertEquals("Laylio Radio 2", products().get(productId).getName());
        assertTrue(prefs.getLong("last_modified_epoch_millis", -1) > epoch);
    }

    @Test
    public void failedFetchKeepsTheStoredEpoch() throws Exception {
        LaylioSyncer syncer = syncer(null);
        syncer.sync();
        long epoch = prefs.getLong("last_modified_epoch_millis", -1);

        Files.delete(data.toPath().resolve("products/laylio-radio/stations.json"));
        touch("products/laylio-radio.json", "Laylio Radio", "Laylio Radio 2");
        syncer.sync();

        assertEquals(epoch, prefs.getLong("last_modified_epoch_millis", -1));
    }

    @Test
    public void domainMapperRewritesWhatIsStored() throws Exception {
        syncer(new DomainMapper(Collections.singletonMap("stream.laylio.example", "cdn.laylio.test"))).sync();

        assertEquals("https://cdn.laylio.test/fm.mp3", stations().get(productId).get(0).getStream().getUriString());
    }

    @Test
    public void adZoneFailureIsThrownOnceAfterTheOtherStations() throws Exception {
        LaylioSyncer syncer = syncer(null);
        syncer.sync();
        helper(RadioactiveContentProvider.getAdswizzZonesUri(authority), new AdswizzZonesJsonMarshaller()).clear();
        List<Station> stations = new ArrayList<>();
        stations.add(new Station("ghost", "Ghost", "", new Stream[]{
                new Stream(Uri.parse("https://nowhere.example/ghost.mp3"), "mp3")},
                new Image[0], "", null, null, new String[0], ""));
        stations.addAll(stations().get(productId));

        try {
            syncer.storeAdswizzForStations(stations);
            fail();
        } catch (RadioactiveApiException expected) {
        }
        assertEquals(set(FM, KLASIK), keys(RadioactiveContentProvider.getAdswizzZonesUri(authority)));
    }

    @Test
    public void validationEndpointStationsKeepOneStreamAndTheirFields() throws Exception {
        LaylioSyncer syncer = syncer(null);
        syncer.sync();
        List<Station> stations = stations().get(productId);

        List<Station> updated = syncer.updateStationWithValidationEndpointStream(stations);
        assertEquals("https://stream.laylio.example/klasik.aac", updated.get(1).getStream().getUriString());
        assertEquals("aac", updated.get(1).getStream().getFormat());
        assertEquals(stations.get(1).getColours(), updated.get(1).getColours());
        List<Station> none = new ArrayList<>();
        assertTrue(none == syncer.updateStationWithValidationEndpointStream(none));
    }

    @Test
    public void syncPlayoutHistoryStoresOnlyTheNamedStation() throws Exception {
        syncer(null).syncPlayoutHistory(KLASIK);

        assertEquals(set(KLASIK), keys(RadioactiveContentProvider.getPlayoutHistoryUri(authority)));
    }
}
