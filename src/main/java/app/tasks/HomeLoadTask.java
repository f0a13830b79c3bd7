/*
 * Posts one request and reads the home screen from the ONLINE_MP3 object into four lists: banners
 * with their songs, latest albums, latest artists and trending songs. onStart runs before the
 * request. onEnd runs once on the main thread with "1" or "0" and the four lists. Unlike the other
 * list tasks, it passes on no status or message. Any exception, from the network, the JSON or a
 * missing key, ends parsing and gives "0".
 */
package app.tasks;

import android.os.AsyncTask;

import app.listeners.HomeLoadListener;

import app.models.Album;
import app.models.Artist;
import app.models.Banner;
import app.models.Song;

import com.vpapps.utils.ApiClient;
import com.vpapps.utils.AppConfig;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the home screen in one request: banners with their songs, albums, artists and trending
 * songs. As in SearchTask, ONLINE_MP3 is an object here.
 */
public class HomeLoadTask extends AsyncTask<String, String, String> {

    /**
     * The four lists start empty and are filled in order, so on failure onEnd gets the sections
     * completed before the error and empty lists after it.
     */
    private HomeLoadListener callback;
    private RequestBody params;
    private ArrayList<Banner> banners = new ArrayList<>();
    private ArrayList<Album> albums = new ArrayList<>();
    private ArrayList<Artist> artists = new ArrayList<>();
    private ArrayList<Song> trending = new ArrayList<>();

    public HomeLoadTask(HomeLoadListener callback, RequestBody params) {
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

            // Here ONLINE_MP3 must be an object. A response in the array shape throws and yields
            // "0".
            JSONObject jsonHome = (new JSONObject(response)).getJSONObject("ONLINE_MP3");

            // Sections are read banners first, then albums, artists and trending. A missing key
            // stops everything after it. For example, without latest_artist the artist and
            // trending lists stay empty while banners and albums stay filled.
            JSONArray jsonArrayBanner = jsonHome.getJSONArray("home_banner");
            for (int i = 0; i < jsonArrayBanner.length(); i++) {
                JSONObject objData = jsonArrayBanner.getJSONObject(i);

                ArrayList<Song> bannerSongs = new ArrayList<>();
                JSONArray jsonArraySongs = objData.getJSONArray("songs_list");
                for (int j = 0; j < jsonArraySongs.length(); j++) {
                    // One banner song with a missing key throws and drops that banner and all
                    // later sections.
                    bannerSongs.add(parseSong(jsonArraySongs.getJSONObject(j)));
                }
                // Only spaces are escaped in the banner image, so "top hits.jpg" becomes
                // "top%20hits.jpg". Album and artist images are passed on unchanged.
                banners.add(new Banner(objData.getString("bid"), objData.getString("banner_title"),
                        objData.getString("banner_image").replace(" ", "%20"), bannerSongs));
            }

            JSONArray jsonArrayAlbum = jsonHome.getJSONArray("latest_album");
            for (int i = 0; i < jsonArrayAlbum.length(); i++) {
                JSONObject objData = jsonArrayAlbum.getJSONObject(i);
                // Uses the four-argument Album, so these albums report an empty artist.
                albums.add(new Album(objData.getString("aid"), objData.getString("album_name"),
                        objData.getString("album_image"), objData.getString("album_image_thumb")));
            }

            JSONArray jsonArrayArtist = jsonHome.getJSONArray("latest_artist");
            for (int i = 0; i < jsonArrayArtist.length(); i++) {
                JSONObject objData = jsonArrayArtist.getJSONObject(i);
                artists.add(new Artist(objData.getString("id"), objData.getString("artist_name"),
                        objData.getString("artist_image"), objData.getString("artist_image_thumb")));
            }

            JSONArray jsonArrayTrending = jsonHome.getJSONArray("trending_songs");
            for (int i = 0; i < jsonArrayTrending.length(); i++) {
                trending.add(parseSong(jsonArrayTrending.getJSONObject(i)));
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Reads one song entry in the shape SongsTask reads, thumbnails with spaces as %20.
     */
    private Song parseSong(JSONObject c) throws Exception {
        // Every one of the fourteen keys is required, and getString throws on a missing one.
        // Spaces in both thumbnail URLs become %20. The song's path stays null.
        return new Song(c.getString("id"), c.getString("cat_id"), c.getString("category_name"),
                c.getString("mp3_artist"), c.getString("mp3_url"),
                c.getString("mp3_thumbnail_b").replace(" ", "%20"),
                c.getString("mp3_thumbnail_s").replace(" ", "%20"), c.getString("mp3_title"),
                c.getString("mp3_duration"), c.getString("mp3_description"),
                c.getString("total_rate"), c.getString("rate_avg"), c.getString("total_views"),
                c.getString("total_download"));
    }

    @Override
    protected void onPostExecute(String result) {
        // pass the result to the callback
        callback.onEnd(result, banners, albums, artists, trending);
        // The lists are handed over as they are, not copied, and the task does not touch them
        // after this call.
        super.onPostExecute(result);
    }
}
