/*
 * Posts a prepared request body to the suggestion endpoint and reports whether the server answered
 * with an object holding an id. The callback is told before the post and gets "1" or "0"
 * afterwards.
 */
package app.network;

import android.os.AsyncTask;

import app.listener.SuggestionCallback;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class SuggestionTask extends AsyncTask<String, Void, String> {

    /**
     * Despite its name, this is the body that is posted, not an HTTP client.
     */
    private RequestBody client;
    private SuggestionCallback callback;


    public SuggestionTask(SuggestionCallback callback,RequestBody client) {
        this.callback = callback;
        this.client = client;
    }


    @Override
    protected String doInBackground(String... strings) {
        try {
            String uriLine = "http://catalog.example/api/v6" + "/music/suggestion?app_id" + "=" + "1";
            String response = NetworkHelper.post(uriLine,client);
            // A body that is not a JSON object, or one without an "id" key, throws here. The catch
            // then falls through to "0".
            JSONObject json = new JSONObject(response);
            if(json.get("id")!=null)
                return "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    @Override
    protected void onPostExecute(String response) {
        callback.onLoadFinished(response);
        super.onPostExecute(response);

    }


    @Override
    protected void onPreExecute() {
        callback.onLoadStarted();
        super.onPreExecute();
    }

}
