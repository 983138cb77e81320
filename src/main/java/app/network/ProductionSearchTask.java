/*
 * Fetches one page of productions matching a search text and deserializes the response's "data"
 * array into Production objects with Gson. The listener is told before the request and gets a
 * status and the list afterwards. The status is "1" unless an exception was caught, in which case
 * it is "0". Unlike the sibling tasks, the exception is not printed.
 */
package app.network;

import android.os.AsyncTask;

import app.listener.ProductionLoadListener;
import app.model.Production;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ProductionSearchTask extends AsyncTask<String, Void, String> implements JsonFetcher {
    private final Gson gson = new Gson();
    private ProductionLoadListener callback;
    private final int page;
    private final String search;

    private List<Production> songs;

    @Override
    protected String doInBackground(String... strings) {
        // A null data array from JsonUtils throws on toString and turns the status to "0".
        String result ="1";
        try {
            JSONArray joo = fetchJson(NetworkHelper.get("" + buildUrlPath()));
            this.songs = new ArrayList<>();
            Type listType = new ProductionListToken(this).getType();
            this.songs = gson.fromJson(joo.toString(), listType);
        } catch (Exception e) {
            result = "0";
        }
        return result;
    }

    @Override
    protected void onPostExecute(String response) {
        // The list is null when the failure came before it was assigned.
        callback.onLoadFinished(response, songs);
        super.onPostExecute(response);

    }


    @Override
    protected void onPreExecute() {
        callback.onLoadStarted();
        super.onPreExecute();
    }

    public ProductionSearchTask(ProductionLoadListener callback, int page, String search) {
        this.callback = callback;
        this.page = page;
        this.search = search;
    }

    /**
     * The search text is URL-encoded as UTF-8; the page is appended as an integer.
     */
    private String buildUrlPath() throws UnsupportedEncodingException {
        return new StringBuilder()
                .append("http://catalog.example/api/v6")
                .append("/production?app_id=").append("1").append("&search=").append(URLEncoder.encode(this.search, "UTF-8"))
                .append("&page=").append(page)
                .toString();
    }

    @Override
    public JSONArray fetchJson(String urline) {
        return JsonUtils.parseDataArray(this, urline);
    }
}
