package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import sg.vallavio.config.calltoprayer.PrayerInfo;

/**
 * Reads and writes a list of PrayerInfo; invalid items are dropped on read.
 */
public class PrayerInfoJsonMarshaller extends GsonListJsonMarshaller<PrayerInfo> {

    @Override
    public Type getType() {
        return new TypeToken<List<PrayerInfo>>() {}.getType();
    }
}
