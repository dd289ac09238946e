/*
 * Room type converters that store a PayloadData as JSON text through one shared Gson instance; a
 * null column reads back as null without calling Gson.
 */
package tech.cytetro.kit.core.room.converter;

import androidx.room.TypeConverter;

import com.google.gson.Gson;

import tech.cytetro.api.model.PayloadData;

public class JsonConverter {
    private static Gson gson = new Gson();

    @TypeConverter
    public static String toJson(PayloadData payloadData) {
        return gson.toJson(payloadData);
    }

    @TypeConverter
    public static PayloadData fromJson(String data) {
        return (data == null) ? null : gson.fromJson(data, PayloadData.class);
    }


}
