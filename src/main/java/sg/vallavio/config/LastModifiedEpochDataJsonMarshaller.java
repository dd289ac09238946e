/*
 * Reads and writes lists of LastModifiedEpochData. The JSON array is parsed element by element,
 * and the list is written with Gson's reflective field mapping.
 */
package sg.vallavio.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class LastModifiedEpochDataJsonMarshaller extends JsonMarshaller<List<LastModifiedEpochData>> {

	private Gson gson;

    public LastModifiedEpochDataJsonMarshaller(){

    	GsonBuilder gsonBuilder = new GsonBuilder();
		gson = gsonBuilder
			.serializeSpecialFloatingPointValues()
			.create();
    }
    
	public List<LastModifiedEpochData> fromJson(String json) throws ConfigParserException {
		
		if(json == null){
			throw new ConfigParserException("json cannot from null");
		}
		
		List<LastModifiedEpochData> reloadInfosList = new ArrayList<LastModifiedEpochData>();
			
		try{
			// Any exception, such as a top-level value that is not an array or an element that is
			// not an object, is wrapped as ConfigParserException.
			JsonArray reloadInfosJson = gson.fromJson(json, JsonArray.class);
			if(reloadInfosJson.size() > 0){
				for(int i = 0; i < reloadInfosJson.size(); i++){
					JsonObject reloadInfo = reloadInfosJson.get(i).getAsJsonObject();
					// Objects without the key are skipped, so [{"last_modified_epoch_millis":
					// 1500}, {}] gives one entry holding 1500.
					if(reloadInfo.has("last_modified_epoch_millis")){
						LastModifiedEpochData res = new LastModifiedEpochData(reloadInfo.get("last_modified_epoch_millis").getAsLong());
						reloadInfosList.add(res);
					}
				}
			}
			
			return reloadInfosList;
		} catch (Exception ex){
			throw new ConfigParserException(ex);
		}
	}

	public String toJson(List<LastModifiedEpochData> reloadInfos) throws ConfigParserException {
		
		if(reloadInfos == null){
			throw new ConfigParserException("cannot make json from null list");
		}
		
		return gson.toJson(reloadInfos);
	}
}
