/*
 * Room type converters between Date and epoch milliseconds stored as a nullable Long column,
 * passing null through in both directions.
 */
package tech.cytetro.kit.core.room.converter;

import androidx.room.TypeConverter;

import java.util.Date;

public class DateConverter {

    @TypeConverter
    public static Date toDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }

    @TypeConverter
    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

}
