/*
 * Base for marshallers of lists of Validatable items. Subclasses supply the full generic list Type
 * that Gson needs, since List<T> is erased at runtime. Reading is lenient and writing strict, and
 * deserialize lets an instance serve as a Gson adapter that routes nested lists through the same
 * filtering.
 */
package sg.vallavio.config;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public abstract class GsonListJsonMarshaller<T extends Validatable> extends JsonMarshaller<List<T>> implements JsonDeserializer<List<T>> {

    private Gson gson;

    protected GsonListJsonMarshaller() {
        this(new Gson());
    }

    protected GsonListJsonMarshaller(Gson gson) {
        this.gson = gson;
    }

    public List<T> deserialize(JsonElement element, Type objectType,
			JsonDeserializationContext context) throws JsonParseException {

		return fromJson(element.toString());
	}

    /**
     * Null and invalid entries are dropped and malformed JSON yields an empty list, so [valid,
     * null, invalid] returns just [valid].
     */
    public List<T> fromJson(String json) throws ConfigParserException {
    	List<T> result = new ArrayList<T>();
        try{
            List<T> validatableList = gson.fromJson(json, getType());
            if(validatableList != null){	
	            for (T validatable:validatableList) {
	            	if(validatable != null && validatable.isValid()){
	            		result.add(validatable);
	            	}
	            }
            }
            return result;
        } catch (JsonSyntaxException ex){
        	return result;
        }
    }

    public String toJson(List<T> validatableList) throws ConfigParserException {

    	if(validatableList == null){
    		throw new ConfigParserException("cannot maks json from null list");
    	}
    	
		// A single invalid item rejects the whole list instead of being skipped.
		for (T validatable:validatableList) {
			if(!validatable.isValid()){
				throw new ConfigParserException("invalid item");
			}
		}

        return gson.toJson(validatableList, getType());
    }

    public abstract  Type getType();
}
