/*
 * Asks a remote link-shortening API for a short form of a URI and falls back to the original URI
 * whenever that fails. generateShortUrl builds the request URL from the endpoint plus an optional
 * key parameter. It posts a JSON body naming the long link and reads shortLink from a successful
 * JSON reply. The call blocks the calling thread, and it swallows every error.
 */
package sg.vallavio.utils;

import android.net.Uri;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.util.Set;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class URLShortenerHelper {
    private static final MediaType JSON_MEDIA_TYPE
            = MediaType.parse("application/json; charset=utf-8");
    private OkHttpClient client;
    private Uri apiEndpoint;
    private String apiKey;

    public URLShortenerHelper(Uri endpoint, String key){
        if(endpoint == null){
            throw new IllegalArgumentException("Cannot init with empty API");
        }

        this.apiEndpoint = endpoint;
        this.apiKey = key;

        client = new OkHttpClient();
    }

    /**
     * Builds an object whose dynamicLinkInfo member holds a fixed dynamicLinkDomain and the link
     * to shorten. If a put fails, the partly built object is returned as is.
     */
    private JSONObject createJSONBody(Uri originalURI){
        JSONObject result = new JSONObject();
        JSONObject dynamicDataSection = new JSONObject();
        try {
            dynamicDataSection.put("dynamicLinkDomain","links.example");
            dynamicDataSection.put("link",originalURI.toString());
            result.put("dynamicLinkInfo",dynamicDataSection);
        } catch (JSONException je) {
            // intentionally left blank
        }
        return result;
    }

    /**
     * The key is joined with ? when the base has no query and with & when it has one, giving
     * endpoint?key=K or endpoint?a=1&key=K. With a null or empty key the separator is still added,
     * leaving a trailing ? or &.
     */
    private Uri prepareShortenerApiUri(Uri baseURI, String withAPIKey){
        StringBuilder builder = new StringBuilder();
        Set<String> existingParams = baseURI.getQueryParameterNames();
        if(existingParams.isEmpty()){
            builder.append(baseURI).append("?");
        }
        else{
            builder.append(baseURI).append("&");
        }

        if(withAPIKey != null && !withAPIKey.isEmpty()){
            builder.append("key").append("=").append(withAPIKey);
        }
        return Uri.parse(builder.toString());
    }

    public Uri generateShortUrl(Uri originalUri){
        if (originalUri == null){
            throw new IllegalArgumentException("cannot perform shortener with null uri");
        }

        // Starts as the input, so any failure below returns the original URI.
        String shortenedURLString = originalUri.toString();
        Uri apiUri = prepareShortenerApiUri(this.apiEndpoint,this.apiKey);
        try {
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, createJSONBody(originalUri).toString());
            Request.Builder reqBuilder = new Request.Builder();
            reqBuilder.url(apiUri.toString());
            reqBuilder.post(body);
            Request request = reqBuilder.build();

            Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
            if (response.isSuccessful()) {
                String responseString = response.body().string();
                response.body().close();
                JSONObject jsonResponse = new JSONObject(responseString);
                String shortLink = jsonResponse.optString("shortLink");
                // optString gives an empty string for a missing key, so a reply without shortLink
                // keeps the original URI.
                if(shortLink != null && !shortLink.isEmpty()){
                    shortenedURLString = shortLink;
                }
            } else {
                response.body().close();
            }
        }
        catch (Exception ex){
            // intentionally left blank
        }

        return Uri.parse(shortenedURLString);
    }
}
