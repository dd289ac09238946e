/*
 * Converts UserProfile to and from JSON with Gson set up for Joda LocalDate. Reading rejects null
 * text, a null result and a profile that fails isValid, and writing rejects a null profile.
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

public class UserProfileJsonMarshaller extends JsonMarshaller<UserProfile> {

	/**
	 * This default instance is replaced in the constructor, whose body runs after field
	 * initializers.
	 */
	private Gson gson = new Gson();

    public UserProfileJsonMarshaller(){

		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(LocalDate.class,         new LocalDateSerializer());
		gsonBuilder.registerTypeAdapter(LocalDate.class,         new LocalDateDeserializer());

		// Without serializeSpecialFloatingPointValues, a NaN or infinite floating field makes
		// toJson throw IllegalArgumentException.
		gson = gsonBuilder
			.create();
    }
    
	public UserProfile fromJson(String json) throws ConfigParserException {
		
		if(json == null){
			throw new ConfigParserException("json cannot from null");
		}

		try{
			UserProfile userProfile = gson.fromJson(json, UserProfile.class); 
			if(userProfile == null || !userProfile.isValid()){
				throw new ConfigParserException("UserProfile is invalid");
			}
			
			return userProfile;
		} catch (JsonSyntaxException ex){
			throw new ConfigParserException(ex);
		}
	}

	public String toJson(UserProfile userProfile) throws ConfigParserException {
		if (userProfile == null) {
			throw new ConfigParserException("userprofile cannot be null");
		}
		
		return gson.toJson(userProfile);
	}
}
