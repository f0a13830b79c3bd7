package app.callbacks;

import app.models.Artist;

import java.util.ArrayList;

/**
 * Receives the artists of one page request.
 */
public interface ArtistSearchCallback {

    void onStart();

    void onResult(String success, String status, String message, ArrayList<Artist> artists);
}
