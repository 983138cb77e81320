/*
 * Fetches one page of singers matching a search text and turns the response's "data" array into
 * Artist objects with Gson. The listener is told on the UI thread before the request starts.
 * Afterwards it gets "1" and the list, or "0" if any exception was caught during the request or
 * parsing.
 */
package app.network;

import android.os.AsyncTask;
import android.util.Log;

import app.listener.ArtistLoadListener;
import app.model.Artist;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;

public class SingerSearchTask extends AsyncTask<String, Void, String> implements JsonFetcher {
    private static final String TAG = SingerSearchTask.class.getSimpleName();

    private final Gson gson = new Gson();
    private final ArtistLoadListener callback;
    private String search;
    private int page;

    private ArrayList<Artist> singers;

    @Override
    protected String doInBackground(String... strings) {
        String result ="1";
        try {
            String urline = ""+ buildUrlPath();

            // The full request address is logged at debug level before the call.
            Log.d(TAG, "url " + urline);
            // The body from NetworkHelper.get goes to fetchJson. A null "data" array makes the
            // toString call below throw, which gives "0".
            JSONArray joo = fetchJson(NetworkHelper.get(urline));
            this.singers = new ArrayList<>();
            Type listType = new SingerListToken(this).getType();
            this.singers = gson.fromJson(joo.toString(), listType);
        } catch (Exception e) {
            result = "0";
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String response) {
        // singers is still null when the failure came before it was assigned.
        callback.onLoadFinished(response, singers);
        super.onPostExecute(response);

    }


    @Override
    protected void onPreExecute() {
        callback.onLoadStarted();
        super.onPreExecute();
    }

    public SingerSearchTask(ArtistLoadListener callback, String search, int page) {
        this.callback = callback;
        this.search = search;
        this.page = page;
    }

    /**
     * Only the search text is URL-encoded; the page is appended as an integer.
     */
    private String buildUrlPath() throws UnsupportedEncodingException {
        return new StringBuilder()
                .append("http://catalog.example/api/v6")
                .append("/singer?app_id=").append("1").append("&search=").append(URLEncoder.encode(this.search, "UTF-8")).append("&page=").append(page)
                .toString();
    }

    @Override
    public JSONArray fetchJson(String urline) {
        return JsonUtils.parseDataArray(this,urline);
    }
}
