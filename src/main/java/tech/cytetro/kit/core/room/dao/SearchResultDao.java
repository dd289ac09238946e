/*
 * Declares Room access to SearchResult rows: lookup by id, insert and update, both writes using
 * ABORT so a conflicting row makes the statement fail instead of replacing data.
 */
package tech.cytetro.kit.core.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import tech.cytetro.kit.core.room.model.SearchResult;

@Dao
public interface SearchResultDao {

    @Query("SELECT * FROM SearchResult WHERE id = :id")
    SearchResult findById(String id);

    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(SearchResult searchResult);

    @Update(onConflict = OnConflictStrategy.ABORT)
    void update(SearchResult searchResult);
}
