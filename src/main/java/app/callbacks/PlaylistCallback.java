package app.callbacks;

import app.models.ServerPlaylist;

import java.util.ArrayList;

/**
 * Receives the server playlists of one page request.
 */
public interface PlaylistCallback {

    void onStart();

    void onEnd(String success, String status, String message, ArrayList<ServerPlaylist> playlists);
}
