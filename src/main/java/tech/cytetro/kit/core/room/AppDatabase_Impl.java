/*
 * Concrete Room database with a single SearchResult table. createOpenHelper supplies the callbacks
 * Room runs when the SQLite file is created, opened or migrated. They create the tables, run
 * registered callbacks and check that a migrated table matches the expected columns.
 * searchResultDao builds one shared DAO on first use, and clearAllTables empties the table inside
 * a transaction.
 */
package tech.cytetro.kit.core.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

import tech.cytetro.kit.core.room.dao.SearchResultDao;
import tech.cytetro.kit.core.room.dao.SearchResultDaoImpl;

public class AppDatabase_Impl extends AppDatabase {
    /**
     * volatile, so a DAO built by one thread is seen fully built by other threads in the unlocked
     * check.
     */
    private volatile SearchResultDao daoInstance;

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Tracks writes to SearchResult so that Room can notify observers of that table.
        return new InvalidationTracker(this, "SearchResult");
    }

    @Override
    public SearchResultDao searchResultDao() {
        // Fast path without a lock. The second null check under the lock stops two threads that
        // both saw null from each building an instance.
        if (this.daoInstance != null) {
            return this.daoInstance;
        }
        synchronized(this) {
            if (this.daoInstance == null) {
                this.daoInstance = new SearchResultDaoImpl(this);
            }
            return this.daoInstance;
        }
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate is built for schema version 1. The two hash strings after it let Room
        // detect a stored schema that differs from this one.
        RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // These columns must match what validateMigration expects: id, userId and favorite
                // are NOT NULL, while payload and lastSearchDate may be null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `SearchResult` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `payload` TEXT, `favorite` INTEGER NOT NULL, `lastSearchDate` INTEGER, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the same identity hash that is passed to RoomOpenHelper below, so later
                // opens can compare against it.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"ea2f6f365c6f10a9714fb29eaf21e1db\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `SearchResult`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();

                    // Each callback is run in list order; a null list skips them.
                    for(int _i = 0; _i < _size; ++_i) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }

            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database handle and the invalidation tracker are set before the user
                // callbacks run.
                AppDatabase_Impl.this.mDatabase = _db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }

            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Each Column gives the name, SQL type, NOT NULL flag and primary-key position,
                // where 0 means not part of the key; id is the only key column.
                HashMap<String, TableInfo.Column> _columnsSearchResult = new HashMap<>(5);
                _columnsSearchResult.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                _columnsSearchResult.put("userId", new TableInfo.Column("userId", "TEXT", true, 0));
                _columnsSearchResult.put("payload", new TableInfo.Column("payload", "TEXT", false, 0));
                _columnsSearchResult.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0));
                _columnsSearchResult.put("lastSearchDate", new TableInfo.Column("lastSearchDate", "INTEGER", false, 0));
                HashSet<TableInfo.ForeignKey> _foreignKeysSearchResult = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesSearchResult = new HashSet<>(0);
                TableInfo _infoSearchResult = new TableInfo("SearchResult", _columnsSearchResult, _foreignKeysSearchResult, _indicesSearchResult);
                TableInfo _existingSearchResult = TableInfo.read(_db, "SearchResult");
                // Any difference from the live table in columns, keys or indices stops the open
                // and puts both layouts in the message.
                if (!_infoSearchResult.equals(_existingSearchResult)) {
                    throw new IllegalStateException("Migration didn't properly handle SearchResult(tech.cytetro.kit.core.room.model.SearchResult).\n Expected:\n" + _infoSearchResult + "\n" + " Found:\n" + _existingSearchResult);
                }
            }
        }, "ea2f6f365c6f10a9714fb29eaf21e1db", "9eff54d4c0e19d0f8f454497ea42acc5");
        SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        _sqliteConfigBuilder.name(configuration.name);
        _sqliteConfigBuilder.callback(_openCallback);
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
        // The factory opens the file named in the configuration, and the callback above handles
        // create, open and migration.
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    public void clearAllTables() {
        // Rejects calls from the main thread unless the database allows main-thread queries.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `SearchResult`");
            super.setTransactionSuccessful();
        } finally {
            // If the delete throws, ending without setTransactionSuccessful rolls it back and
            // leaves the rows untouched.
            super.endTransaction();
        }
    }
}
