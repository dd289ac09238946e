/*
 * Reads and writes ContestFeed with a plain Gson. Null input is rejected in both directions, and
 * when reading, so is a null or invalid result.
 */
package sg.vallavio.config;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import sg.vallavio.config.contests.ContestFeed;

public class ContestFeedJsonMarshaller extends JsonMarshaller<ContestFeed> {

	private Gson gson;

    public ContestFeedJsonMarshaller(){
		gson = new Gson();
    }
    
	public ContestFeed fromJson(String json) throws ConfigParserException {
		
		if(json == null){
			throw new ConfigParserException("Invalid json");
		}
			
		try{
			// Gson gives null for empty text, which the check below rejects as invalid.
			ContestFeed contestFeed = gson.fromJson(json, ContestFeed.class); 
			if(contestFeed == null || !contestFeed.isValid()){
				throw new ConfigParserException("contestFeeds is invalid");
			}
			
			return contestFeed;
		} catch (JsonSyntaxException ex){
			throw new ConfigParserException(ex);
		}
	}

	public String toJson(ContestFeed contestFeed) throws ConfigParserException {
		
		if(contestFeed == null){
			throw new ConfigParserException("null json");
		}

		return gson.toJson(contestFeed);
	}
}
