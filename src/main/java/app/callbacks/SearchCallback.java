package app.callbacks;

import app.models.Album;
import app.models.Artist;
import app.models.Song;

import java.util.ArrayList;

/**
 * Receives the songs, artists and albums that one search found.
 */
public interface SearchCallback {

    void onStart();

    void onEnd(String success, ArrayList<Song> songs, ArrayList<Artist> artists, ArrayList<Album> albums);
}
