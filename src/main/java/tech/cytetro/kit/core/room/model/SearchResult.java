/*
 * Room entity for one stored search result, keyed by the payload's id and tagged at construction
 * with the current user's id; its converters store the payload as JSON and lastSearchDate as epoch
 * milliseconds.
 */
package tech.cytetro.kit.core.room.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import java.util.Date;

import app.client.api.ApiClient;
import tech.cytetro.api.model.PayloadData;
import tech.cytetro.kit.core.room.converter.DateConverter;
import tech.cytetro.kit.core.room.converter.JsonConverter;

@TypeConverters({DateConverter.class, JsonConverter.class})
@Entity
public class SearchResult {
    @PrimaryKey
    @NonNull
    public String id;

    public String userId;
    public PayloadData payload;
    public boolean favorite;
    // Defaults to the moment of construction.
    public Date lastSearchDate = new Date();

    public SearchResult(PayloadData payload){
        this.id = payload.getId();
        this.userId = ApiClient.getInstance().getUserConfiguration().getUserId();
        this.payload = payload;
    }

}
