/*
 * Pulls the "data" array out of a JSON object response. It returns null when the text is not a
 * JSON object or has no array under that key.
 */
package app.network;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonUtils {
    public static JSONArray parseDataArray(JsonFetcher fetcher, String response) {
        try {
            JSONObject json = new JSONObject(response);
            return json.getJSONArray("data");
        } catch (Exception e) {
            return null;
        }
    }
}
