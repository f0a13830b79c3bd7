/*
 * Fetches the server's playlist list in the background and reports it to a PlaylistCallback on the
 * main thread. onPreExecute calls onStart, doInBackground posts the request body and parses the
 * "ONLINE_MP3" array, and onPostExecute hands the result code, status, message and collected
 * playlists to onEnd.
 */
package app.tasks;

import android.os.AsyncTask;

import app.callbacks.PlaylistCallback;

import app.models.ServerPlaylist;

import com.vpapps.utils.ApiClient;
import com.vpapps.utils.AppConfig;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaylistTask extends AsyncTask<String, String, String> {

    private PlaylistCallback callback;
    private RequestBody params;
    private ArrayList<ServerPlaylist> playlists = new ArrayList<>();
    /**
     * These stay "0" and empty unless the response holds an entry with a "success" key.
     */
    private String status = "0", message = "";

    public PlaylistTask(PlaylistCallback callback, RequestBody params) {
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

            JSONArray jsonArray = (new JSONObject(response)).getJSONArray("ONLINE_MP3");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject c = jsonArray.getJSONObject(i);

                // Entries carrying "success" are status records, not playlists; if several appear
                // the last one wins.
                if (!c.has("success")) {

                    String id = c.getString("pid");
                    String name = c.getString("playlist_name");
                    String image = c.getString("playlist_image");
                    String imagethumb = c.getString("playlist_image_thumb");

                    ServerPlaylist objSongs = new ServerPlaylist(id, name, image, imagethumb);

                    playlists.add(objSongs);
                } else {
                    status = c.getString("success");
                    message = c.getString("msg");
                }
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    @Override
    protected void onPostExecute(String result) {
        // pass the result to the callback
        callback.onEnd(result, status, message, playlists);
        super.onPostExecute(result);
    }
}
