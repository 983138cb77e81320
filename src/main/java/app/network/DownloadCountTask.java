/*
 * Sends a GET to the download-count endpoint for one song id, and logs when a body comes back. It
 * has no callback: the "1" or "0" status returned by doInBackground reaches only onPostExecute,
 * which does nothing with it.
 */
package app.network;

import android.os.AsyncTask;
import android.util.Log;

public class DownloadCountTask extends AsyncTask<String, Void, String> {

    private static final String TAG = DownloadCountTask.class.getSimpleName();

    private String songId;

    public DownloadCountTask(String songId) {
        this.songId = songId;
    }

    @Override
    protected String doInBackground(String... strings) {
        String result ="1";
        try {
            // A non-null body only triggers a log line; its content is never parsed.
            String json = NetworkHelper.get(buildUrlPath());
            if(json!=null){
                Log.i(TAG,"Update download finished");
            }

        } catch (Exception e) {
            result = "0";
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);

    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * The song id is appended without encoding as the id query parameter.
     */
    private String buildUrlPath() {
        return new StringBuilder().append("http://catalog.example/api/v6")
                .append("/music/download?id").append("=").append(this.songId).toString();
    }
}
