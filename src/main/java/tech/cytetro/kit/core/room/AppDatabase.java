/*
 * Room database for SearchResult rows, with insert-or-update helpers built on its DAO.
 */
package tech.cytetro.kit.core.room;

import androidx.room.RoomDatabase;

import tech.cytetro.kit.core.room.dao.SearchResultDao;
import tech.cytetro.kit.core.room.model.SearchResult;

public abstract class AppDatabase extends RoomDatabase {

    public abstract SearchResultDao searchResultDao();

    /**
     * Inserts when no row has this id and updates otherwise. The lookup and the write are separate
     * DAO calls.
     */
    public void upsert(SearchResult entry){
        SearchResult searchEntry = searchResultDao().findById(entry.id);
        if(searchEntry == null){
            searchResultDao().insert(entry);
        }
        else{
            searchResultDao().update(entry);
        }
    }

    /**
     * With preserveFavorite, the stored row's favorite flag replaces the one on entry before the
     * write. A new row keeps the entry's own flag.
     */
    public void upsertPreservingFavorite(SearchResult entry, boolean preserveFavorite){
        if(preserveFavorite) {
            copyExistingFavorite(entry);
        }
        upsert(entry);
    }

    /**
     * Changes the passed entry in place.
     */
    public void copyExistingFavorite(SearchResult entry) {
        SearchResult searchEntry = searchResultDao().findById(entry.id);
        if (searchEntry != null) {
            entry.favorite = searchEntry.favorite;
        }
    }
}
