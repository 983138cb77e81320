/*
 * Fetches one page of categories matching a search text from the API. It deserializes the
 * response's "data" array into Category objects with Gson. The callback hears of the start on the
 * UI thread before the request. After doInBackground returns, the callback gets a status string
 * and the list: "1" means parsing completed, "0" means an exception was caught.
 */
package app.network;

import android.os.AsyncTask;
import android.util.Log;

import app.listener.CategoriesCallback;
import app.model.Category;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;

public class CategorySearchTask extends AsyncTask<String, Void, String> implements JsonFetcher {
    private static final String TAG = CategorySearchTask.class.getSimpleName();

    private final Gson gson = new Gson();
    private CategoriesCallback callback;
    private ArrayList<Category> categories;
    private final int page;
    private final String search;


    public CategorySearchTask(CategoriesCallback callback, int page, String search) {
        this.callback = callback;
        this.page = page;
        this.search = search;
    }

    @Override
    protected String doInBackground(String... strings) {
        // The result is "1" unless the catch runs; a null data array makes toString throw and is
        // reported as "0".
        String result ="1";
        try {
            String uriLine = ""+ buildLine();
            // The full request address is logged at debug level before fetching.
            Log.d(TAG, "url " + uriLine);
            JSONArray joo = fetchJson(NetworkHelper.get(uriLine));
            this.categories = new ArrayList<>();
            Type listType = new CategoryListToken(this).getType();
            this.categories = gson.fromJson(joo.toString(), listType);
        } catch (Exception e) {
            result = "0";
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String response) {
        // categories is still null if the failure came before it was assigned.
        callback.onLoadFinished(response, categories);
        super.onPostExecute(response);

    }


    @Override
    protected void onPreExecute() {
        callback.onLoadStarted();
        super.onPreExecute();
    }


    /**
     * Only the search text is URL-encoded; the page number is appended as an integer.
     */
    private String buildLine() throws UnsupportedEncodingException {
        return new StringBuilder()
                .append("http://catalog.example/api/v6")
                .append("/category?app_id=").append("1").append("&search=").append(URLEncoder.encode(this.search, "UTF-8")).append("&page=").append(page)
                .toString();
    }

    @Override
    public JSONArray fetchJson(String urline) {
        return JsonUtils.parseDataArray(this, urline);
    }
}
