/*
 * Converts SelectedItem to and from JSON with a Gson instance that handles Joda LocalDate through
 * the project's serializer and deserializer. Both directions reject a null argument with
 * ConfigParserException.
 */
package sg.vallavio.common.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import org.joda.time.LocalDate;

import sg.vallavio.config.ConfigParserException;
import sg.vallavio.config.JsonMarshaller;
import sg.vallavio.config.LocalDateDeserializer;
import sg.vallavio.config.LocalDateSerializer;

public class SelectedItemJsonMarshaller extends JsonMarshaller<SelectedItem> {

    private Gson gson;

    public SelectedItemJsonMarshaller(){
    	GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(LocalDate.class,         new LocalDateSerializer());
		gsonBuilder.registerTypeAdapter(LocalDate.class,         new LocalDateDeserializer());
		
		// Special floating point values let NaN or infinite fields be written instead of making
		// Gson throw.
		gson = gsonBuilder
			.serializeSpecialFloatingPointValues()
			.create();
    }
    
	public SelectedItem fromJson(String json) throws ConfigParserException {
		
		if(json == null){
			throw new ConfigParserException("json cannot from null");
		}
			
		try{
			// No validity check follows, and Gson returns null for empty text, so a null
			// SelectedItem can come back.
			SelectedItem selectedItem = gson.fromJson(json, SelectedItem.class); 
			return selectedItem;
		} catch (JsonSyntaxException ex){
			throw new ConfigParserException(ex);
		}
	}

	public String toJson(SelectedItem selectedItem) throws ConfigParserException {
		
		if (selectedItem == null){
			throw new ConfigParserException("SelectedItem cannot be null");
		}
		
		return gson.toJson(selectedItem);
	}
}
