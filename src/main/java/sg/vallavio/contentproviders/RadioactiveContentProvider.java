/*
 * Stores synced config in one SQLite database with fourteen tables of the same shape, one per name
 * in TABLES. Static getters build each table's content uri for a given authority. Query, insert,
 * update and delete all resolve their table from the uri's first path segment and reject any other
 * name. Each write notifies the uri it was given, and query cursors watch that same uri, so
 * observers of a table hear every write. A change of schema version drops and recreates every
 * table.
 */
package sg.vallavio.contentproviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Holds the synced config in SQLite: one table per content type, each row an id and its compressed
 * JSON (see ContentProviderHelper). A URI's last path segment names the table; storing an id again
 * replaces its row.
 */
public class RadioactiveContentProvider extends ContentProvider {

    private static final String DATABASE_NAME = "radioactive.db";
    /**
     * Raising this makes onUpgrade drop every table on the next open, so all stored config is gone
     * until the next sync.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String STATIONS = "stations";
    private static final String PRODUCTS = "products";
    private static final String ADSWIZZ_ZONES = "adswizz_zones";
    private static final String FEEDS = "feeds";
    private static final String DJS = "djs";
    private static final String PHOTO_ALBUMS = "photo_albums";
    private static final String PLAYOUT_HISTORY = "playout_history";
    private static final String EVENTS = "events";
    private static final String PLAYLISTS = "playlists";
    private static final String PROGRAMMES = "programmes";
    private static final String VIDEO_PLAYLISTS = "video_playlists";
    private static final String NOTIFICATION_CHANNELS = "notification_channels";
    private static final String PRAYER_INFOS = "prayer_infos";
    private static final String PARTNER_CONTACTS = "partner_contacts";

    /**
     * The accepted table names: getTable accepts only these, and DatabaseHelper creates and drops
     * exactly these, so a new content type needs its constant added here as well.
     */
    private static final String[] TABLES = {STATIONS, PRODUCTS, ADSWIZZ_ZONES, FEEDS, DJS, PHOTO_ALBUMS,
            PLAYOUT_HISTORY, EVENTS, PLAYLISTS, PROGRAMMES, VIDEO_PLAYLISTS, NOTIFICATION_CHANNELS,
            PRAYER_INFOS, PARTNER_CONTACTS};

    private SQLiteOpenHelper databaseHelper;

    public static Uri getStationsUri(String authority) {
        return getUri(authority, STATIONS);
    }

    public static Uri getProductsUri(String authority) {
        return getUri(authority, PRODUCTS);
    }

    public static Uri getAdswizzZonesUri(String authority) {
        return getUri(authority, ADSWIZZ_ZONES);
    }

    public static Uri getFeedsUri(String authority) {
        return getUri(authority, FEEDS);
    }

    public static Uri getDJsUri(String authority) {
        return getUri(authority, DJS);
    }

    public static Uri getPhotoAlbumsUri(String authority) {
        return getUri(authority, PHOTO_ALBUMS);
    }

    public static Uri getPlayoutHistoryUri(String authority) {
        return getUri(authority, PLAYOUT_HISTORY);
    }

    public static Uri getEventsUri(String authority) {
        return getUri(authority, EVENTS);
    }

    public static Uri getPlaylistsUri(String authority) {
        return getUri(authority, PLAYLISTS);
    }

    public static Uri getProgrammesUri(String authority) {
        return getUri(authority, PROGRAMMES);
    }

    public static Uri getVideoPlaylistsUri(String authority) {
        return getUri(authority, VIDEO_PLAYLISTS);
    }

    public static Uri getNotificationChannelsUri(String authority) {
        return getUri(authority, NOTIFICATION_CHANNELS);
    }

    public static Uri getPrayerInfosUri(String authority) {
        return getUri(authority, PRAYER_INFOS);
    }

    public static Uri getPartnerContactsUri(String authority) {
        return getUri(authority, PARTNER_CONTACTS);
    }

    private static Uri getUri(String authority, String table) {
        return new Uri.Builder().scheme("content").authority(authority).appendPath(table).build();
    }

    /**
     * The schema version; a sync runs again when it differs from the one the last sync stored.
     */
    public int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; SQLiteOpenHelper opens or creates the database file on the first
        // getReadableDatabase or getWritableDatabase call.
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection and sort order come from the caller unchanged; no group-by or
        // having is applied.
        Cursor cursor = databaseHelper.getReadableDatabase().query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
        // Lets the cursor's observers hear the notifyChange calls that writes make on the same
        // uri.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any uri.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // id is UNIQUE, so CONFLICT_REPLACE deletes an existing row with the same id and inserts
        // the new one with a fresh _id; storing id X twice leaves one row. The call returns the
        // new _id, or -1 if the insert failed.
        long rowId = databaseHelper.getWritableDatabase().insertWithOnConflict(getTable(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(rowId));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Per SQLiteDatabase.delete, a null selection removes every row of the table; count is the
        // number of rows removed.
        int count = databaseHelper.getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = databaseHelper.getWritableDatabase().update(getTable(uri), values, selection, selectionArgs);
        // Notifies whether or not any row matched the selection.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private static String getTable(Uri uri) {
        String table = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        for (String known : TABLES) {
            if (known.equals(table)) {
                return known;
            }
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String table : TABLES) {
                // _id is the SQLite row key; the separate id column is UNIQUE, which is what lets
                // insert replace a row, and json holds bytes as a BLOB rather than TEXT.
                db.execSQL("CREATE TABLE " + table + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL UNIQUE, json BLOB NOT NULL)");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // No migration: whatever the old and new versions are, every table is dropped and
            // recreated empty, and a sync has to refill them.
            for (String table : TABLES) {
                db.execSQL("DROP TABLE IF EXISTS " + table);
            }
            onCreate(db);
        }
    }
}
