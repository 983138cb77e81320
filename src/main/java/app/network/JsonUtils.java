package app.network;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonUtils {
    public static JSONArray parseDataArray(JsonFetcher cls, String urline) {
        try {
            JSONObject json = new JSONObject(urline);
            return json.getJSONArray("data");
        } catch (Exception e) {
            return null;
        }
    }
}
