/*
 * Fetches one page of albums that match a search text and production id. The response's "data"
 * array is deserialized into Album objects with Gson. onPreExecute tells the listener loading
 * started; doInBackground does the request and parsing off the UI thread. onPostExecute passes a
 * status and the list back: "1" for success, "0" when any exception was caught.
 */
package app.network;

import android.os.AsyncTask;

import app.listener.AlbumLoadListener;
import app.model.Album;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AlbumSearchTask extends AsyncTask<String, Void, String> implements JsonFetcher {
    private final Gson gson = new Gson();
    private AlbumLoadListener callback;
    private int page;
    private String search, productionId;

    private List<Album> songs;

    @Override
    protected String doInBackground(String... strings) {
        // The result stays "1" unless the catch runs. A null array from JsonUtils makes toString
        // throw and lands there.
        String result ="1";
        try {
            JSONArray joo = fetchJson(NetworkHelper.get(""+ buildUrlPath()));
            this.songs = new ArrayList<>();
            Type listType = new AlbumListToken(this).getType();
            this.songs = gson.fromJson(joo.toString(), listType);
        } catch (Exception e) {
            result = "0";
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String response) {
        // When the exception happens before parsing, the list passed on is still null.
        callback.onLoadFinished(response, songs);
        super.onPostExecute(response);

    }


    @Override
    protected void onPreExecute() {
        callback.onLoadStarted();
        super.onPreExecute();
    }

    public AlbumSearchTask(AlbumLoadListener callback, String search, String proId, int page) {
        this.callback = callback;
        this.search = search;
        this.productionId = proId;
        this.page = page;
    }

    /**
     * The search text is URL-encoded as UTF-8, while page and productionId are appended as they
     * are.
     */
    private String buildUrlPath() throws UnsupportedEncodingException {
        return new StringBuilder()
                .append("http://catalog.example/api/v6")
                .append("/album?app_id=").append("1").append("&search=").append(URLEncoder.encode(this.search, "UTF-8"))
                .append("&page=").append(page)
                .append("&production_id=").append(productionId).toString();
    }

    /**
     * Receives the response body from NetworkHelper.get, despite the parameter name, and takes its
     * "data" array.
     */
    @Override
    public JSONArray fetchJson(String urline) {
        return JsonUtils.parseDataArray(this, urline);
    }
}
