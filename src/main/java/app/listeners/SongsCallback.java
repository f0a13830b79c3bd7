package app.listeners;

import app.models.Song;

import java.util.ArrayList;

/**
 * Receives the songs of one page request.
 */
public interface SongsCallback {

    void onStart();

    void onEnd(String success, String status, String message, ArrayList<Song> songs);
}
