package app.callbacks;

import app.models.Album;

import java.util.ArrayList;

/**
 * Receives the albums of one page request.
 */
public interface AlbumLoadCallback {

    void onStart();

    void onEnd(String success, String status, String message, ArrayList<Album> albums);
}
