/*
 * Posts the caller's request body to the API on a background thread and turns each entry of the
 * ONLINE_MP3 array into an Album. It then hands everything to the callback on the main thread. The
 * callback sees onStart before the request, then a single onEnd with the outcome, status, message
 * and album list. The outcome is "1" when the whole response parsed and "0" on any exception,
 * network errors included.
 */
package app.tasks;

import android.os.AsyncTask;

import app.callbacks.AlbumLoadCallback;

import app.models.Album;

import com.vpapps.utils.ApiClient;
import com.vpapps.utils.AppConfig;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one page of albums: all albums, an artist's albums or an album search, as the request says.
 */
public class AlbumListTask extends AsyncTask<String, String, String> {

    private AlbumLoadCallback callback;
    private RequestBody params;
    /**
     * Albums parsed before an exception stay in the list, so onEnd can receive a partial list
     * together with result "0".
     */
    private ArrayList<Album> albums = new ArrayList<>();
    /**
     * status and message stay "0" and "" unless the response contains an entry with success.
     */
    private String status = "0", message = "";

    public AlbumListTask(AlbumLoadCallback callback, RequestBody params) {
        this.callback = callback;
        this.params = params;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... param) {
        try {
            String response = ApiClient.post(AppConfig.baseUrl, params);

            // A response without an ONLINE_MP3 key, or one where it is not an array, throws here
            // and the task returns "0".
            JSONArray jsonArray = (new JSONObject(response)).getJSONArray("ONLINE_MP3");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject c = jsonArray.getJSONObject(i);

                // Entries with "success" carry status and message; the last one is kept.
                if (!c.has("success")) {
                    // getString throws if aid, album_name, album_image or album_image_thumb is
                    // missing, which ends the whole loop. optString gives "" when artist_name is
                    // absent.
                    albums.add(new Album(c.getString("aid"), c.getString("album_name"),
                            c.getString("album_image"), c.getString("album_image_thumb"),
                            c.optString("artist_name")));
                } else {
                    status = c.getString("success");
                    message = c.getString("msg");
                }
            }
            // "1" only means the response parsed. Whether the server reported success is in
            // status.
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    @Override
    protected void onPostExecute(String result) {
        // pass the result to the callback
        callback.onEnd(result, status, message, albums);
        super.onPostExecute(result);
    }
}
