/*
 * Implements SearchResultDao on a RoomDatabase by binding SearchResult fields to SQL placeholders
 * by hand. The constructor prepares the insertion and update adapters once; insert and update run
 * them inside a transaction, and findById runs a pooled query and rebuilds the entity from the
 * cursor. The payload goes through JsonConverter as JSON text and lastSearchDate through
 * DateConverter as epoch milliseconds, so the write paths and findById must agree on column names
 * and these conversions. The column order in each SQL string fixes the placeholder indexes used in
 * bind.
 */
package tech.cytetro.kit.core.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import tech.cytetro.api.model.PayloadData;
import tech.cytetro.kit.core.room.converter.DateConverter;
import tech.cytetro.kit.core.room.converter.JsonConverter;
import tech.cytetro.kit.core.room.model.SearchResult;

public class SearchResultDaoImpl implements SearchResultDao {
    private final RoomDatabase db;
    private final EntityInsertionAdapter<SearchResult> __insertionAdapterOfSearchResult;

    private final EntityDeletionOrUpdateAdapter<SearchResult> __updateAdapterOfSearchResult;

    public SearchResultDaoImpl(RoomDatabase database) {
        this.db = database;
        this.__insertionAdapterOfSearchResult = new EntityInsertionAdapter<SearchResult>(database) {
            public String createQuery() {
                // OR ABORT makes an existing id fail the insert with a constraint error instead of
                // replacing the row; placeholders 1 to 5 follow this column order.
                return "INSERT OR ABORT INTO `SearchResult`(`id`,`userId`,`payload`,`favorite`,`lastSearchDate`) VALUES (?,?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, SearchResult value) {
                // Placeholders are 1-based, and each nullable field binds SQL NULL explicitly
                // rather than passing a null String to bindString.
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }

                if (value.userId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.userId);
                }

                String payload = JsonConverter.toJson(value.payload);
                if (payload == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, payload);
                }

                // SQLite has no boolean type, so favorite is stored as 1 or 0, and findById treats
                // any nonzero value as true.
                boolean isFavorite = value.favorite;
                stmt.bindLong(4, isFavorite ? 1 : 0);
                // A null date stays SQL NULL rather than becoming 0 milliseconds.
                Long timeStamp = DateConverter.toTimestamp(value.lastSearchDate);
                if (timeStamp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, timeStamp);
                }
            }
        };
        new EntityDeletionOrUpdateAdapter<SearchResult>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `SearchResult` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SearchResult value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
            }
        };
        this.__updateAdapterOfSearchResult = new EntityDeletionOrUpdateAdapter<SearchResult>(database) {
            @Override
            public String createQuery() {
                // The id is bound twice, once as the new value in SET and once as the WHERE key,
                // so the row is found by the entity's current id; an update can only touch a row
                // already carrying that id.
                return "UPDATE OR ABORT `SearchResult` SET `id` = ?,`userId` = ?,`payload` = ?,`favorite` = ?,`lastSearchDate` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SearchResult value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }

                if (value.userId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.userId);
                }

                String payload = JsonConverter.toJson(value.payload);
                if (payload == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, payload);
                }

                int i = value.favorite ? 1 : 0;
                stmt.bindLong(4, i);
                Long timeStamp = DateConverter.toTimestamp(value.lastSearchDate);
                if (timeStamp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, timeStamp);
                }

                // Index 6 is the WHERE key and holds the same id bound at index 1.
                if (value.id == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.id);
                }

            }
        };
    }

    @Override
    public SearchResult findById(String id) {
        // acquire takes a pooled statement sized for one argument; the finally block releases it
        // back to the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM SearchResult WHERE id = ?", 1);
        if (id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, id);
        }

        Cursor _cursor = this.db.query(_statement);
        try {
            // Indexes are looked up by name, so reading does not depend on the column order of
            // SELECT *; a missing column throws.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            int _cursorIndexOfPayload = _cursor.getColumnIndexOrThrow("payload");
            int _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow("favorite");
            int _cursorIndexOfLastSearchDate = _cursor.getColumnIndexOrThrow("lastSearchDate");
            SearchResult _result = null;
            // Only the first row is read, and since id is the primary key at most one row matches;
            // with no row, _result stays null and null is returned.
            if (_cursor.moveToFirst()) {
                String payload = _cursor.getString(_cursorIndexOfPayload);
                PayloadData payloadData = JsonConverter.fromJson(payload);
                // The constructor derives id from the payload and userId from the current user
                // configuration; the next two lines overwrite both with the stored column values.
                _result = new SearchResult(payloadData);
                _result.id = _cursor.getString(_cursorIndexOfId);
                _result.userId = _cursor.getString(_cursorIndexOfUserId);
                _result.favorite = _cursor.getInt(_cursorIndexOfFavorite) != 0;
                Long _tmp;
                // Checked before getLong because getLong returns 0 for NULL, which would turn a
                // missing date into epoch time zero instead of null.
                if (_cursor.isNull(_cursorIndexOfLastSearchDate)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfLastSearchDate);
                }
                _result.lastSearchDate = DateConverter.toDate(_tmp);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insert(SearchResult searchResult) {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // write back, while the exception still reaches the caller.
        this.db.beginTransaction();
        try {
            this.__insertionAdapterOfSearchResult.insert(searchResult);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }

    }

    @Override
    public void update(SearchResult searchResult) {
        this.db.beginTransaction();
        try {
            // handle returns the count of changed rows, which is dropped here; an entity whose id
            // matches no row changes nothing and raises no error.
            this.__updateAdapterOfSearchResult.handle(searchResult);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }

    }
}
