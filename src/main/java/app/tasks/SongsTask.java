/*
 * Loads a song list from the server in the background and reports it to a SongsCallback with a
 * result code, status and message. The response's "ONLINE_MP3" array either lists songs directly
 * or wraps them in a "songs_list" array inside its first element; both shapes go through the same
 * loop.
 */
package app.tasks;

import android.os.AsyncTask;

import app.listeners.SongsCallback;

import app.models.Song;

import com.vpapps.utils.ApiClient;
import com.vpapps.utils.AppConfig;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongsTask extends AsyncTask<String, String, String> {

    private SongsCallback callback;
    private RequestBody params;
    private ArrayList<Song> songs = new ArrayList<>();
    private String status = "0", message = "";

    public SongsTask(SongsCallback callback, RequestBody params) {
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

            // Example: [{"songs_list":[{...},{...}]}] is replaced by the inner two-element array;
            // an empty outer array skips this and yields no songs.
            if (jsonArray.length() > 0 && jsonArray.getJSONObject(0).has("songs_list")) {
                jsonArray = jsonArray.getJSONObject(0).getJSONArray("songs_list");
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject c = jsonArray.getJSONObject(i);

                // Entries with a "success" key carry status and message instead of a song; the
                // last one seen wins.
                if (!c.has("success")) {
                    String id = c.getString("id");
                    String catid = c.getString("cat_id");
                    String categoryName = c.getString("category_name");
                    String artistName = c.getString("mp3_artist");
                    String songTitle = c.getString("mp3_title");
                    String songUrl = c.getString("mp3_url");
                    String songDesc = c.getString("mp3_description");
                    String songDuration = c.getString("mp3_duration");
                    // Spaces in both thumbnail URLs are encoded as %20 before the Song is built.
                    String thumbnailB = c.getString("mp3_thumbnail_b").replace(" ", "%20");
                    String thumbnailS = c.getString("mp3_thumbnail_s").replace(" ", "%20");
                    String totalRate = c.getString("total_rate");
                    String avgRate = c.getString("rate_avg");
                    String totalViews = c.getString("total_views");
                    String totalDownload = c.getString("total_download");

                    Song objSongs = new Song(id, catid, categoryName, artistName, songUrl,
                            thumbnailB, thumbnailS, songTitle, songDuration, songDesc,
                            totalRate, avgRate, totalViews, totalDownload);

                    songs.add(objSongs);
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
        callback.onEnd(result, status, message, songs);
        super.onPostExecute(result);
    }
}
