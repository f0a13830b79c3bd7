/*
 * Runs a search request off the main thread and splits the response into albums, artists and songs
 * for a SearchCallback. The response must be an object whose "ONLINE_MP3" object holds the arrays
 * "search_album", "search_artist" and "search_songs", read in that order. onStart fires before the
 * request, and onEnd receives the result code followed by the songs, artists and albums lists, in
 * that argument order.
 */
package app.tasks;

import android.os.AsyncTask;

import app.callbacks.SearchCallback;

import app.models.Album;
import app.models.Artist;
import app.models.Song;

import com.vpapps.utils.ApiClient;
import com.vpapps.utils.AppConfig;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchTask extends AsyncTask<String, String, String> {

    private SearchCallback callback;
    private RequestBody params;
    private ArrayList<Song> songs = new ArrayList<>();
    private ArrayList<Album> albums = new ArrayList<>();
    /**
     * Filled only in doInBackground and handed over in onPostExecute, which AsyncTask runs after
     * the background work ends, so the lists are never touched by two threads at once.
     */
    private ArrayList<Artist> artists = new ArrayList<>();

    public SearchTask(SearchCallback callback, RequestBody params) {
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
            // The varargs param is not read; the request comes entirely from the RequestBody given
            // to the constructor.
            String response = ApiClient.post(AppConfig.baseUrl, params);

            JSONObject jsonObj = new JSONObject(response);
            JSONObject jsonSearch = jsonObj.getJSONObject("ONLINE_MP3");

            // getJSONArray throws when a key is missing, so an absent "search_artist" returns "0"
            // after albums were already collected.
            JSONArray jsonArrayAlbum = jsonSearch.getJSONArray("search_album");
            for (int i = 0; i < jsonArrayAlbum.length(); i++) {
                JSONObject objData = jsonArrayAlbum.getJSONObject(i);

                String id = objData.getString("aid");
                String name = objData.getString("album_name");
                String image = objData.getString("album_image");
                String thumbnail = objData.getString("album_image_thumb");

                Album objAlbum = new Album(id, name, image, thumbnail);
                albums.add(objAlbum);
            }


            JSONArray jsonArrayArtist = jsonSearch.getJSONArray("search_artist");
            for (int i = 0; i < jsonArrayArtist.length(); i++) {
                JSONObject objData = jsonArrayArtist.getJSONObject(i);

                String id = objData.getString("id");
                String name = objData.getString("artist_name");
                String image = objData.getString("artist_image");
                String thumbnail = objData.getString("artist_image_thumb");

                Artist objArtist = new Artist(id, name, image, thumbnail);
                artists.add(objArtist);
            }

            JSONArray jsonArrayMp3 = jsonSearch.getJSONArray("search_songs");
            for (int i = 0; i < jsonArrayMp3.length(); i++) {
                JSONObject objData = jsonArrayMp3.getJSONObject(i);

                String id = objData.getString("id");
                String catid = objData.getString("cat_id");
                String categoryName = objData.getString("category_name");
                String artistName = objData.getString("mp3_artist");
                String songTitle = objData.getString("mp3_title");
                String songUrl = objData.getString("mp3_url");
                String songDesc = objData.getString("mp3_description");
                String songDuration = objData.getString("mp3_duration");
                // Spaces in thumbnail URLs become %20, e.g. "my art.jpg" becomes "my%20art.jpg".
                String thumbnailB = objData.getString("mp3_thumbnail_b").replace(" ", "%20");
                String thumbnailS = objData.getString("mp3_thumbnail_s").replace(" ", "%20");
                String totalRate = objData.getString("total_rate");
                String avgRate = objData.getString("rate_avg");
                String totalViews = objData.getString("total_views");
                String totalDownload = objData.getString("total_download");

                // songs
                Song objSongs = new Song(id, catid, categoryName, artistName, songUrl,
                        thumbnailB, thumbnailS, songTitle, songDuration, songDesc,
                        totalRate, avgRate, totalViews, totalDownload);

                songs.add(objSongs);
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
        callback.onEnd(result, songs, artists, albums);
        super.onPostExecute(result);
    }
}
