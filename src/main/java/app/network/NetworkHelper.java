/*
 * Runs blocking HTTP calls through one OkHttpClient that the whole process shares, so connections
 * are pooled across requests. Both get and post build a Request and hand it to call, which returns
 * the body text or throws. Because execute blocks, callers must stay off the main thread. The
 * storage check comes before downloads.
 */
package app.network;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's network helper: GET and POST through one shared OkHttp client, and the storage
 * permission check used before downloads.
 */
public final class NetworkHelper {
    private static final OkHttpClient client = new OkHttpClient();

    private NetworkHelper() {
    }

    // GET: returns the body; throws on failure or a non-2xx answer
    public static String get(String url) throws IOException {
        return call(new Request.Builder().url(url).build());
    }

    // POST of the given body: returns the answer's body
    public static String post(String url, RequestBody body) throws IOException {
        return call(new Request.Builder().url(url).post(body).build());
    }

    // True when external storage may be written; otherwise asks for it (from an Activity)
    public static boolean checkStoragePermission(Context ctx) {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // A plain Context cannot show the system prompt, so it only gets false.
        if (ctx instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) ctx, new String[]{permission}, 1);
        }
        // Even after asking, the answer is false, because the grant arrives later in the
        // Activity's onRequestPermissionsResult. UiHelper.download then stops, and the user must
        // start the download again.
        return false;
    }

    private static String call(Request request) throws IOException {
        // try-with-resources closes the response only after string() has read the whole body,
        // because the body can no longer be read once the response is closed.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + request.url());
            }
            return response.body().string();
        }
    }
}
