package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import sg.vallavio.config.partnercontacts.PartnerContact;

/**
 * Reads and writes a list of PartnerContact; invalid items are dropped on read.
 */
public class PartnerContactJsonMarshaller extends GsonListJsonMarshaller<PartnerContact> {

    @Override
    public Type getType() {
        return new TypeToken<List<PartnerContact>>() {}.getType();
    }
}
