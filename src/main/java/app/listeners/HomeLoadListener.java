package app.listeners;

import app.models.Album;
import app.models.Artist;
import app.models.Banner;
import app.models.Song;

import java.util.ArrayList;

/**
 * Receives the home screen's sections from one request.
 */
public interface HomeLoadListener {

    void onStart();

    void onEnd(String status, ArrayList<Banner> banners, ArrayList<Album> albums,
               ArrayList<Artist> artists, ArrayList<Song> trending);
}
