package com.vpapps.onlinemp3;

import app.models.ServerPlaylist;

import okhttp3.RequestBody;

/**
 * The songs of a server playlist (extra "item", a ServerPlaylist), loaded with playlist_songs.
 */
public class SongByServerPlaylistActivity extends SongByCatActivity {

    @Override
    protected void readExtras() {
        ServerPlaylist playlist = (ServerPlaylist) getIntent().getSerializableExtra("item");
        type = "serverplaylist";
        id = playlist.getId();
        name = playlist.getName();
    }

    @Override
    protected RequestBody buildRequest() {
        return helper.buildRequest("playlist_songs", 1, "", "", "", "", "", id, "", "", "", "",
                "", "", "", "", "", null);
    }
}
