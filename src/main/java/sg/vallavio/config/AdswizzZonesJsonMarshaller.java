/*
 * Maps AdswizzZones to and from a JSON object with two URL strings and three keyed sections:
 * zones, durations and allow_skip. Each section's entries are handed one by one, as JSON text, to
 * the matching Zone, Duration or SkipConfiguration marshaller, so the nested formats live in those
 * classes. Parsing builds the three maps, then the AdswizzZones, and accepts the result only if
 * isValid passes; org.json errors in either direction become ConfigParserException.
 */
package sg.vallavio.config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.adwizz.Duration;
import sg.vallavio.adwizz.DurationJsonMarshaller;
import sg.vallavio.adwizz.SkipConfiguration;
import sg.vallavio.adwizz.SkipConfigurationJsonMarshaller;
import sg.vallavio.adwizz.Zone;
import sg.vallavio.adwizz.ZoneJsonMarshaller;
import sg.vallavio.common.data.AdswizzZones;
import sg.vallavio.utils.json.JSONUtils;

public class AdswizzZonesJsonMarshaller extends JsonMarshaller<AdswizzZones> {

	private static final String FRAME_URL_KEY = "frame_url";
	private static final String ZONES_KEY = "zones";
	private static final String XML_URL_KEY = "xml_url";
	private static final String DURATIONS_KEY = "durations";
	private static final String ALLOW_SKIP_KEY = "allow_skip";

	@Override
    public AdswizzZones fromJson(String json) throws ConfigParserException {
		Map<String, Zone> zonesMap = new HashMap<String, Zone>();
		Map<String, Duration> durationsMap = new HashMap<String, Duration>();
		Map<String, SkipConfiguration> allowSkipMap = new HashMap<String, SkipConfiguration>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			// isNull is also true for a missing key, so an absent or null frame_url or xml_url
			// becomes an empty string.
			String afrBaseUrl =  !jsonObject.isNull(FRAME_URL_KEY) ? jsonObject.optString(FRAME_URL_KEY) : "";
			String xmlUrl = !jsonObject.isNull(XML_URL_KEY) ? jsonObject.optString(XML_URL_KEY) : "";
			
			// A missing section leaves its map empty; a section or entry that is not a JSON object
			// makes getJSONObject throw, which fails the whole parse.
			if(jsonObject.has(ZONES_KEY)){
				JSONObject zonesJsonObject = jsonObject.getJSONObject(ZONES_KEY);
				for(Iterator<String> iter = zonesJsonObject.keys();iter.hasNext();) {
				    String key = iter.next();
				    
				    // A new marshaller is made per entry, and any ConfigParserException it throws
				    // passes straight out.
				    Zone zone = new ZoneJsonMarshaller().fromJson(zonesJsonObject.getJSONObject(key).toString());
				    zonesMap.put(key, zone);
				}
			}
			if(jsonObject.has(DURATIONS_KEY)){
				JSONObject durationsJsonObject = jsonObject.getJSONObject(DURATIONS_KEY);
				for(Iterator<String> iter = durationsJsonObject.keys();iter.hasNext();) {
				    String key = iter.next();
				    Duration duration = new DurationJsonMarshaller().fromJson(durationsJsonObject.getJSONObject(key).toString());
				    durationsMap.put(key, duration);
				}
			}
			if(jsonObject.has(ALLOW_SKIP_KEY)){
				JSONObject allowSkipJsonObject = jsonObject.getJSONObject(ALLOW_SKIP_KEY);
				for(Iterator<String> iter = allowSkipJsonObject.keys();iter.hasNext();) {
				    String key = iter.next();
				    SkipConfiguration skipConfig = new SkipConfigurationJsonMarshaller().fromJson(allowSkipJsonObject.getJSONObject(key).toString());
				    allowSkipMap.put(key, skipConfig);
				}
			}
			
			// Validity is checked only after all three maps are filled, so isValid sees the full
			// set.
			AdswizzZones adswizzZones = new AdswizzZones(afrBaseUrl, xmlUrl, zonesMap, durationsMap, allowSkipMap);
			if(!adswizzZones.isValid()){
				throw new ConfigParserException("invalid adzwizz ZONES_KEY");
			}
			return adswizzZones;
		} catch (JSONException ex){
			throw new ConfigParserException(ex);
		}
	}

	@Override
    public String toJson(AdswizzZones adswizzZones) throws ConfigParserException {
		try {
			JSONObject jsonObject = new JSONObject();
						
			// Null URLs are left out, and fromJson reads a missing URL back as an empty string.
			if (adswizzZones.getAfrBaseUrl() != null) {
				jsonObject.put(FRAME_URL_KEY, JSONUtils.toJSON(adswizzZones.getAfrBaseUrl()));				
			}
			
			if (adswizzZones.getSplashAdsBaseUrl() != null) {
				jsonObject.put(XML_URL_KEY, JSONUtils.toJSON(adswizzZones.getSplashAdsBaseUrl()));
			}
			
			// Empty maps are left out; fromJson turns a missing section back into an empty map.
			// Keys follow HashMap iteration order, so their order in the output is not fixed.
			if (!adswizzZones.getZonesMap().isEmpty()) {
				JSONObject zonesObject = new JSONObject();
				for (HashMap.Entry<String, Zone> pair : adswizzZones.getZonesMap().entrySet()) {
				    // The nested marshaller returns text, which is reparsed into a JSONObject so
				    // that it nests as an object instead of a quoted string.
				    JSONObject zoneObject = new JSONObject(new ZoneJsonMarshaller().toJson(pair.getValue()));
					zonesObject.put(pair.getKey(), zoneObject);
				}
				jsonObject.put(ZONES_KEY, zonesObject);
			}
			
			if (!adswizzZones.getDurationsMap().isEmpty()) {
				JSONObject durationsObject = new JSONObject();
				for (HashMap.Entry<String, Duration> pair : adswizzZones.getDurationsMap().entrySet()) {
				    JSONObject durationObject = new JSONObject(new DurationJsonMarshaller().toJson(pair.getValue()));
					durationsObject.put(pair.getKey(), durationObject);
				}
				jsonObject.put(DURATIONS_KEY, durationsObject);
			}
			
			if (!adswizzZones.getAllowSkipMap().isEmpty()) {
				JSONObject allowSkipsObject = new JSONObject();
				for (HashMap.Entry<String, SkipConfiguration> pair : adswizzZones.getAllowSkipMap().entrySet()) {
				    JSONObject allowSkipObject = new JSONObject(new SkipConfigurationJsonMarshaller().toJson(pair.getValue()));
					allowSkipsObject.put(pair.getKey(), allowSkipObject);
				}
				jsonObject.put(ALLOW_SKIP_KEY, allowSkipsObject);
			}
			

			return jsonObject.toString();
		} catch (JSONException e) {
			throw new ConfigParserException(e);
		}
    }
}
