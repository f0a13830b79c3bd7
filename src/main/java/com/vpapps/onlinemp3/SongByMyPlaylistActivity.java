package com.vpapps.onlinemp3;

import app.models.Playlist;

import com.vpapps.utils.LocalDatabase;

/**
 * The songs of one of my playlists (extra "item", a Playlist), read from the local database.
 */
public class SongByMyPlaylistActivity extends SongByCatActivity {

    @Override
    protected void readExtras() {
        Playlist playlist = (Playlist) getIntent().getSerializableExtra("item");
        type = "myplaylist";
        id = playlist.getId();
        name = playlist.getName();
    }

    @Override
    protected String getMode() {
        return "playlist";
    }

    @Override
    protected void loadSongs() {
        showSongs(new LocalDatabase(this).getPlaylistSongs(id));
    }
}
