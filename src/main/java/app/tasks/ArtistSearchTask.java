/*
 * Sends the request body to the API off the main thread, builds an Artist from each ONLINE_MP3
 * entry, and reports back on the main thread. onStart fires before the request, then onResult
 * fires once with "1" or "0", status, message and the artists. The result is "0" when any step
 * throws, whether on the network, in JSON parsing or for a missing key.
 */
package app.tasks;

import android.os.AsyncTask;

import app.callbacks.ArtistSearchCallback;

import app.models.Artist;

import com.vpapps.utils.ApiClient;
import com.vpapps.utils.AppConfig;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one page of artists, the full list or a search by name.
 */
public class ArtistSearchTask extends AsyncTask<String, String, String> {

    private ArtistSearchCallback callback;
    private RequestBody params;
    /**
     * Filled while parsing, so a failure partway through still passes the artists read up to that
     * point.
     */
    private ArrayList<Artist> artists = new ArrayList<>();
    /**
     * These keep "0" and "" when no entry carries success.
     */
    private String status = "0", message = "";

    public ArtistSearchTask(ArtistSearchCallback callback, RequestBody params) {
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

            // Throws when ONLINE_MP3 is missing or is not an array, and the task then reports "0".
            JSONArray jsonArray = (new JSONObject(response)).getJSONArray("ONLINE_MP3");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject c = jsonArray.getJSONObject(i);

                // Entries with "success" carry status and message; the last one is kept.
                if (!c.has("success")) {
                    // Each of id, artist_name, artist_image and artist_image_thumb is required. A
                    // missing one throws and stops reading the rest of the array.
                    artists.add(new Artist(c.getString("id"), c.getString("artist_name"),
                            c.getString("artist_image"), c.getString("artist_image_thumb")));
                } else {
                    status = c.getString("success");
                    message = c.getString("msg");
                }
            }
            // A parsed response gives "1" even when status says the server failed, so callers
            // check both.
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    @Override
    protected void onPostExecute(String result) {
        // pass the result to the callback
        callback.onResult(result, status, message, artists);
        super.onPostExecute(result);
    }
}
