/*
 * Fetches a page of songs for a MusicRequest, whose type picks the query parameter. It
 * deserializes the response's "data" array into Song objects with Gson. The callback is told
 * before the request and gets a status and the list afterwards. The status is "1" when an array
 * was parsed, "0" when the response had no data array, and "-1" when an exception was thrown.
 * Exceptions include an unknown request type.
 */
package app.network;

import android.os.AsyncTask;
import android.util.Log;

import app.listener.MusicCallback;
import app.model.MusicRequest;
import app.model.Song;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;

public final class MusicSearchTask extends AsyncTask<String, Void, String> implements JsonFetcher {
    private static final String TAG = MusicSearchTask.class.getSimpleName();

    private final Gson gson = new Gson();
    private MusicCallback callback;
    private final MusicRequest query;
    private ArrayList<Song> musics;


    public MusicSearchTask(MusicCallback callback, MusicRequest query) {
        this.callback = callback;
        this.query = query;
    }

    @Override
    protected String doInBackground(String... strings) {
        String result;
        try {
            // The base API address is joined with the type-specific path built below.
            String urline = "http://catalog.example/api/v6" + buildUrlPath();

            Log.d(TAG, "music query  " + query.toString());
            Log.d(TAG, "music URL  " + urline);
            JSONArray joo = fetchJson(NetworkHelper.get(urline));
            // Unlike the other search tasks, a missing array is reported as "0" instead of
            // throwing, and the list stays null.
            if (joo != null) {
                this.musics = new ArrayList<>();
                Type listType = new MusicListToken(this).getType();
                this.musics = gson.fromJson(joo.toString(), listType);
                result = "1";
            } else {
                result = "0";
            }
        } catch (Exception e) {
            // Exceptions from URL building, the network call or Gson all end here with status
            // "-1".
            e.printStackTrace();
            result = "-1";
        }
        return result;
    }

    @Override
    protected void onPostExecute(String response) {
        // On "0" or "-1" the list passed on is null, unless a Gson failure came after the empty
        // list was assigned.
        callback.onLoadFinished(response, musics);
        super.onPostExecute(response);

    }


    @Override
    protected void onPreExecute() {
        callback.onLoadStarted();
        super.onPreExecute();
    }


    /**
     * Every type starts with the same music path and page number, then adds one parameter.
     * SEARCH_MUSIC, SINGER and CATEGORY values are URL-encoded; SORT and ALBUM values are appended
     * as they are, and LIST_MUSIC adds nothing. For example, SINGER with page 2 and value "A B"
     * ends in "&page=2&singer=A+B", because URLEncoder turns the space into "+".
     */
    private String buildUrlPath() throws UnsupportedEncodingException {
        StringBuilder builder;
        StringBuilder builder2;
        String b;
        StringBuilder builder3;
        StringBuilder builder4;
        StringBuilder builder5;

        switch (query.getType()) {
            case "SEARCH_MUSIC":
                builder4 = new StringBuilder();
                builder4.append("/music?app_id=").append("1").append("&page=").append(query.getPage());
                builder4.append("&search=").append(URLEncoder.encode(query.getValue(), "UTF-8"));
                b = builder4.toString();
                break;
            case "LIST_MUSIC":
                builder3 = new StringBuilder();
                builder3.append("/music?app_id=").append("1").append("&page=").append(query.getPage());
                b = builder3.toString();
                break;
            case "SORT":
                builder2 = new StringBuilder();
                builder2.append("/music?app_id=").append("1").append("&page=").append(query.getPage());
                builder2.append("&sort=").append(query.getValue());
                b = builder2.toString();
                break;
            case "ALBUM":
                builder5 = new StringBuilder();
                builder5.append("/music?app_id=").append("1").append("&page=").append(query.getPage());
                builder5.append("&album=").append(query.getValue());
                b = builder5.toString();
                break;
            case "SINGER":
                builder = new StringBuilder();
                builder.append("/music?app_id=").append("1").append("&page=").append(query.getPage());
                builder.append("&singer=").append(URLEncoder.encode(query.getValue(), "UTF-8"));
                b = builder.toString();
                break;
            case "CATEGORY":
                builder = new StringBuilder();
                builder.append("/music?app_id=").append("1").append("&page=").append(query.getPage());
                builder.append("&category=").append(URLEncoder.encode(query.getValue(), "UTF-8"));
                b = builder.toString();
                break;
            // An unlisted type throws here. doInBackground catches it and reports "-1" without
            // making a request.
            default:
                throw new IllegalStateException("Unexpected value: " + query.getType());
        }
        return b;
    }

    /**
     * The argument is the response body from NetworkHelper.get, not a URL.
     */
    @Override
    public JSONArray fetchJson(String urline) {
        return JsonUtils.parseDataArray(this, urline);
    }
}
