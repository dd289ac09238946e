/*
 * Converts PlayQueue to and from JSON using Gson with Joda LocalDate and LocalDateTime adapters.
 * Reading rejects null text, a null result and a queue that fails isValid, and writing rejects
 * only a null queue.
 */
package sg.vallavio.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

import sg.vallavio.audio.PlayQueue;

public class PlayQueueJsonMarshaller extends JsonMarshaller<PlayQueue> {

	private Gson gson;

    public PlayQueueJsonMarshaller(){
    	GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(LocalDate.class,         new LocalDateSerializer());
		gsonBuilder.registerTypeAdapter(LocalDate.class,         new LocalDateDeserializer());
		gsonBuilder.registerTypeAdapter(LocalDateTime.class,     new LocalDateTimeSerializer());
		gsonBuilder.registerTypeAdapter(LocalDateTime.class,     new LocalDateTimeDeserializer());
		
		// Lets NaN and infinite floating fields be written instead of making toJson throw.
		gson = gsonBuilder
			.serializeSpecialFloatingPointValues()
			.create();
    }
    
	public PlayQueue fromJson(String json) throws ConfigParserException {
		
		if(json == null){
			throw new ConfigParserException("json cannot from null");
		}
			
		try{
			// Gson returns null for empty text, which the check below rejects.
			PlayQueue playQueue = gson.fromJson(json, PlayQueue.class); 
			if(playQueue == null || !playQueue.isValid()){
				throw new ConfigParserException("PlayQueue is invalid");
			}
			
			return playQueue;
		} catch (JsonSyntaxException ex){
			throw new ConfigParserException(ex);
		}
	}

	public String toJson(PlayQueue playQueue) throws ConfigParserException {
		
		if(playQueue == null){
			throw new ConfigParserException("PlayQueue cannot be null");
		}
		
		return gson.toJson(playQueue);
	}
}
