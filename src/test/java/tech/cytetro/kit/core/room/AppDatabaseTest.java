/*
 * Tests AppDatabase through the database that KitClient builds, set up afresh before each test
 * with user id "99". Rows are made by one helper from a PayloadData and written with upsert, which
 * inserts and then replaces a row with the same id, or with upsertPreservingFavorite, whose flag
 * decides whether a stored favourite survives. Other tests check that the payload and the date
 * come back equal, that a null date stays null and that a table of a different shape stops Room
 * opening with its schema message.
 */
package tech.cytetro.kit.core.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.component.KitClient;
import tech.cytetro.api.model.PayloadData;
import tech.cytetro.kit.core.room.model.SearchResult;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    private AppDatabase db;

    @Before
    public void init() {
        KitClient.Companion.init(RuntimeEnvironment.getApplication(), "YOUR_AIQ_APP_ID", "YOUR_AIQ_APP_SECRET", "99", true, false);
        db = KitClient.database;
    }

    /**
     * The id drives both the payload id and its URL; favorite and lastSearchDate are set after
     * construction.
     */
    static SearchResult result(String id, boolean favorite, Date date) {
        SearchResult result = new SearchResult(new PayloadData(id, "7", "Name", 0, 0, 0, "", "https://www.example.com/" + id, "", "", 0.5F, Arrays.asList("A", "B"), 100, null));
        result.favorite = favorite;
        result.lastSearchDate = date;
        return result;
    }

    @Test
    public void upsertInsertsThenUpdatesAndPreservesTheFavoriteOnlyWhenAsked() {
        assertNull(db.searchResultDao().findById("a"));
        db.upsert(result("a", true, new Date(1000)));
        db.upsert(result("a", true, new Date(2000)));
        // The second upsert on "a" replaces the date 1000 with 2000 rather than adding a row.
        assertEquals(2000, db.searchResultDao().findById("a").lastSearchDate.getTime());
        // result() never sets userId, so it comes from the "99" given to KitClient.
        assertEquals("99", db.searchResultDao().findById("a").userId);

        // The new row says false, but with the flag true the stored true is kept; with false it is
        // overwritten.
        db.upsertPreservingFavorite(result("a", false, null), true);
        assertTrue(db.searchResultDao().findById("a").favorite);
        db.upsertPreservingFavorite(result("a", false, null), false);
        assertFalse(db.searchResultDao().findById("a").favorite);
    }

    @Test
    public void payloadAndDateComeBackEqualAndANullDateStaysNull() {
        SearchResult stored = result("b", false, new Date(123456789L));
        db.upsert(stored);
        SearchResult found = db.searchResultDao().findById("b");
        // Comparing the Gson JSON checks every payload field survived storage without relying on
        // PayloadData equality.
        assertEquals(new Gson().toJson(stored.payload), new Gson().toJson(found.payload));
        assertEquals(stored.lastSearchDate, found.lastSearchDate);
        db.upsert(result("b", false, null));
        assertNull(db.searchResultDao().findById("b").lastSearchDate);
    }

    @Test
    public void aTableOfAnotherShapeFailsOpeningWithTheSchemaMessage() {
        Application app = RuntimeEnvironment.getApplication();
        // A raw SQLite file named "Other" with a one-column SearchResult table at version 2.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("Other"), null);
        old.execSQL("CREATE TABLE SearchResult (id TEXT PRIMARY KEY)");
        old.setVersion(2);
        old.close();
        AppDatabase other = Room.databaseBuilder(app, AppDatabase.class, "Other").allowMainThreadQueries()
                .addMigrations(new Migration(2, 1) {
                    @Override
                    public void migrate(SupportSQLiteDatabase database) {
                    }
                }).build();
        try {
            // Room opens the file on the first query, so the failure surfaces here.
            other.searchResultDao().findById("a");
            // Reached only when opening did not fail.
            throw new AssertionError("opened");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().startsWith("Migration didn't properly handle SearchResult(tech.cytetro.kit.core.room.model.SearchResult)"));
        }
    }
}
