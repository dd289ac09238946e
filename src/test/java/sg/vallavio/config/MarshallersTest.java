/*
 * Checks the config and app-data JSON marshallers: round trips that keep their content,
 * ConfigParserException for null, invalid or malformed input, list marshallers that drop bad items
 * on read, and the value rules of Song and Product. assertRoundTrip reads a JSON text into an
 * object, writes it back and compares both as Gson trees, so key order and spacing do not matter
 * but every value must survive.
 */
package sg.vallavio.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sg.vallavio.common.data.AdswizzZones;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.common.data.SelectedItemJsonMarshaller;
import sg.vallavio.common.data.Song;
import sg.vallavio.common.data.UserProfileJsonMarshaller;
import sg.vallavio.config.djs.DJ;
import sg.vallavio.config.product.Product;

@RunWith(RobolectricTestRunner.class)
public class MarshallersTest {

    /**
     * JsonObject equality compares members as a map, so fields in a different order still match,
     * but a missing or extra field fails.
     */
    private static <T> void assertRoundTrip(JsonMarshaller<T> marshaller, String json) {
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(marshaller.toJson(marshaller.fromJson(json))));
    }

    /**
     * Reads the product fixture as UTF-8 text; each call gives a new string, so tests can edit it
     * with replace.
     */
    private static String product() throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/configapi/products/laylio-radio.json")), "UTF-8");
    }

    @Test
    public void appDataKeepsItsDatesBothWays() {
        SelectedItemJsonMarshaller selectedItems = new SelectedItemJsonMarshaller();
        // The date is written as a plain date string and must come back in the same form.
        String selected = "{\"playingStationId\":\"laylio-fm\",\"selectedOn\":\"2026-12-17\"}";
        SelectedItem item = selectedItems.fromJson(selected);
        assertEquals("laylio-fm", item.getPlayingStationId());
        assertRoundTrip(selectedItems, selected);
        assertRoundTrip(new UserProfileJsonMarshaller(), "{\"id\":\"u1\",\"name\":\"Aina\",\"dateOfBirth\":\"1990-02-28\"}");
        // updatedAt keeps its milliseconds, .000 included, so the written string must match that
        // exact form.
        assertRoundTrip(new PlayQueueJsonMarshaller(), "{\"songs\":[{\"artist\":\"Siti\",\"album\":\"\",\"duration\":180,"
                + "\"track\":\"Cindai\",\"id\":\"s1\",\"clipUrl\":\"\",\"lyrics\":\"\"}],\"position\":0,"
                + "\"createdOn\":\"2026-12-17\",\"updatedAt\":\"2026-12-17T08:04:05.000\"}");
        assertRoundTrip(new ContestFeedJsonMarshaller(), "{\"id\":\"c1\",\"name\":\"Contests\",\"url\":\"https://laylio.example/c\"}");
    }

    @Test
    public void nullInvalidAndMalformedInputIsRejected() throws Exception {
        // Null fails in both directions with the same exception type.
        assertThrows(ConfigParserException.class, () -> new SelectedItemJsonMarshaller().fromJson(null));
        assertThrows(ConfigParserException.class, () -> new SelectedItemJsonMarshaller().toJson(null));
        assertThrows(ConfigParserException.class, () -> new UserProfileJsonMarshaller().toJson(null));
        assertThrows(ConfigParserException.class, () -> new PlayQueueJsonMarshaller().fromJson(null));
        assertThrows(ConfigParserException.class, () -> new ContestFeedJsonMarshaller().toJson(null));
        assertThrows(ConfigParserException.class, () -> new LastModifiedEpochDataJsonMarshaller().toJson(null));

        // Well-formed JSON is still refused when a required value is missing or empty: a profile
        // without an id, a play queue with no songs and no dates, an empty id, or a Product with
        // nothing set.
        assertThrows(ConfigParserException.class, () -> new UserProfileJsonMarshaller().fromJson("{\"name\":\"no id\"}"));
        assertThrows(ConfigParserException.class, () -> new PlayQueueJsonMarshaller().fromJson("{\"songs\":[],\"position\":0}"));
        assertThrows(ConfigParserException.class, () -> new ContestFeedJsonMarshaller().fromJson("{\"id\":\"\"}"));
        assertThrows(ConfigParserException.class, () -> new ProductJsonMarshaller().fromJson("{\"id\":\"\"}"));
        assertThrows(ConfigParserException.class, () -> new ProductJsonMarshaller().toJson(new Product()));

        // Broken or non-JSON text also ends in ConfigParserException, and {} is refused by the
        // last-modified marshaller, which a later test feeds an array.
        assertThrows(ConfigParserException.class, () -> new SelectedItemJsonMarshaller().fromJson("{\"selectedOn\":"));
        assertThrows(ConfigParserException.class, () -> new ProductJsonMarshaller().fromJson("[1"));
        assertThrows(ConfigParserException.class, () -> new AdswizzZonesJsonMarshaller().fromJson("zones"));
        assertThrows(ConfigParserException.class, () -> new LastModifiedEpochDataJsonMarshaller().fromJson("{}"));
    }

    @Test
    public void listsDropInvalidItemsOnReadAndRejectThemOnWrite() {
        DJsJsonMarshaller djs = new DJsJsonMarshaller();
        // Of the three items only the first has a non-empty id, so one survives.
        List<DJ> read = djs.fromJson("[{\"id\":\"aina\"},{\"name\":\"no id\"},{\"id\":\"\"}]");
        assertEquals(1, read.size());
        // Malformed list text gives an empty list rather than an exception.
        assertTrue(djs.fromJson("[{\"id\":").isEmpty());
        assertEquals("[{\"id\":\"aina\"}]", djs.toJson(read));
        // A plain Gson skips the marshaller's checks and lets an item with no id into the list, so
        // the write must refuse it.
        read.addAll(new com.google.gson.Gson().<List<DJ>>fromJson("[{\"name\":\"no id\"}]", djs.getType()));
        assertThrows(ConfigParserException.class, () -> djs.toJson(read));
        assertThrows(ConfigParserException.class, () -> djs.toJson(null));
    }

    @Test
    public void adswizzZonesWithAllThreeMapsOrNone() {
        AdswizzZonesJsonMarshaller marshaller = new AdswizzZonesJsonMarshaller();
        assertRoundTrip(marshaller, "{\"frame_url\":\"https://ads.example/afr\",\"xml_url\":\"https://ads.example/s.xml\","
                + "\"zones\":{\"preroll\":{\"zoneId\":\"12\"}},\"durations\":{\"preroll\":{\"seconds\":15}},"
                + "\"allow_skip\":{\"preroll\":{\"allowed\":true,\"afterSeconds\":5}}}");

        // A null or missing field gives empty strings and empty maps rather than nulls, and that
        // empty object also round-trips.
        AdswizzZones none = marshaller.fromJson("{\"xml_url\":null}");
        assertEquals("", none.getAfrBaseUrl());
        assertEquals("", none.getSplashAdsBaseUrl());
        assertTrue(none.getZonesMap().isEmpty() && none.getDurationsMap().isEmpty() && none.getAllowSkipMap().isEmpty());
        assertRoundTrip(marshaller, marshaller.toJson(none));
    }

    @Test
    public void lastModifiedEpochDataSkipsElementsWithoutTheKey() {
        // The second element lacks last_modified_epoch_millis and is skipped; the third has no
        // org_id but is kept, and its string 7 is read as the number 7.
        List<LastModifiedEpochData> data = new LastModifiedEpochDataJsonMarshaller()
                .fromJson("[{\"org_id\":\"o\",\"last_modified_epoch_millis\":5},{\"org_id\":\"p\"},{\"last_modified_epoch_millis\":\"7\"}]");
        assertEquals(2, data.size());
        assertEquals(5, data.get(0).getLast_modified_epoch_millis());
        assertEquals(7, data.get(1).getLast_modified_epoch_millis());
    }

    @Test
    public void songReadsAndWritesItsJson() throws Exception {
        // A coverUrl that is not a URL is read as an empty string, and so is the missing album.
        Song song = new Song(new JSONObject("{\"id\":\"s1\",\"artist\":\"Siti\",\"track\":\"Cindai\",\"duration\":180,\"coverUrl\":\"not a url\"}"));
        assertEquals(180, song.getDuration());
        assertEquals("", song.getCoverUrl());
        assertEquals("", song.getAlbum());
        assertTrue(song.isValid());
        assertEquals(song, new Song(song.toJSON()));
        // A duration sent as the string -240 is read as -240 but written as 0, so a negative
        // duration does not reach the JSON.
        Song negative = new Song(new JSONObject("{\"id\":\"s2\",\"duration\":\"-240\",\"coverUrl\":\"https://img.example/c.jpg\"}"));
        assertEquals(-240, negative.getDuration());
        JSONObject json = negative.toJSON();
        assertEquals(0, json.getLong("duration"));
        assertEquals("https://img.example/c.jpg", json.getString("coverUrl"));
        // Without an id, a song is invalid.
        assertFalse(new Song(new JSONObject("{\"artist\":\"no id\"}")).isValid());
    }

    @Test
    public void productComparesArraysByContentAndAnswersEnabledContent() throws Exception {
        ProductJsonMarshaller marshaller = new ProductJsonMarshaller();
        Product product = marshaller.fromJson(product());
        Product same = marshaller.fromJson(product());
        // Two separate parses of the same file are equal and have equal hashes, so the arrays
        // inside are compared by content.
        assertEquals(product, same);
        assertEquals(product.hashCode(), same.hashCode());
        // Changing one array value or one image name breaks equality.
        assertNotEquals(product, marshaller.fromJson(product().replace("\"malaysia\"", "\"singapore\"")));
        assertNotEquals(product, marshaller.fromJson(product().replace("logo.png", "logo2.png")));
        assertEquals(product, marshaller.fromJson(marshaller.toJson(product)));

        // Content names match case-sensitively: djs is enabled, DJs is not, and videoplaylists is
        // not enabled in this fixture.
        assertTrue(product.isContentEnabled("djs"));
        assertFalse(product.isContentEnabled("DJs"));
        assertFalse(product.isContentEnabled("videoplaylists"));
    }
}
