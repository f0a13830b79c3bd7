/*
 * Keeps songs in five tables whose song columns all come from SONG_COLUMNS, with songValues
 * turning a Song into a row and readSong turning a row back, both by position, so a new song field
 * means changing SONG_COLUMNS, both converters and the Song constructor together. Recent songs and
 * playlists carry an online flag of 1 or 0 that splits web songs from device songs. Playlist songs
 * point at their playlist through its _id, held as text. Each method that opens a cursor closes it
 * after reading.
 */
package com.vpapps.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.models.Playlist;
import app.models.Song;

import java.util.ArrayList;

/**
 * The app's own database: recently played songs, favourites, downloads and the user's playlists
 * with their songs. Songs are stored with all their fields.
 */
public class LocalDatabase extends SQLiteOpenHelper {

    /**
     * onCreate runs only when the database file is first made, so a changed schema reaches
     * existing files only through a higher version handled in onUpgrade.
     */
    private static final String DATABASE_NAME = "topmusic.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_RECENT = "recent";
    private static final String TABLE_FAVOURITE = "favourite";
    private static final String TABLE_DOWNLOAD = "download";
    private static final String TABLE_PLAYLIST = "playlist";
    private static final String TABLE_PLAYLIST_SONG = "playlist_song";

    /** A song's fields, in the order of Song's constructor. */
    private static final String[] SONG_COLUMNS = {"id", "cat_id", "cat_name", "artist", "url",
            "image_big", "image_small", "title", "duration", "description", "total_rate",
            "avg_rating", "total_views", "total_downloads"};

    public LocalDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Starts at index 1 because id is written first without a leading comma, giving "id TEXT,
        // cat_id TEXT, …, total_downloads TEXT"; every song field is stored as text.
        String songColumns = "id TEXT";
        for (int i = 1; i < SONG_COLUMNS.length; i++) {
            songColumns += ", " + SONG_COLUMNS[i] + " TEXT";
        }
        // Its own autoincrement _id orders rows by insertion, which is what "_id DESC" relies on
        // for newest first; id is not unique here, so addRecentSong deletes before inserting.
        db.execSQL("CREATE TABLE " + TABLE_RECENT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + songColumns + ", online INTEGER)");
        // Keyed by song id, so the CONFLICT_REPLACE inserts in addFavorite and addDownload
        // overwrite an existing row instead of adding a second.
        db.execSQL("CREATE TABLE " + TABLE_FAVOURITE + " (" + songColumns + ", PRIMARY KEY (id))");
        db.execSQL("CREATE TABLE " + TABLE_DOWNLOAD + " (" + songColumns + ", path TEXT, PRIMARY KEY (id))");
        db.execSQL("CREATE TABLE " + TABLE_PLAYLIST + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT, online INTEGER)");
        // No unique key, so duplicates are kept out only by the check in addSongToPlaylist;
        // ordering by _id gives the order songs were added.
        db.execSQL("CREATE TABLE " + TABLE_PLAYLIST_SONG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "playlist_id TEXT, " + songColumns + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The recently played songs, newest first, at most limit of them. A song counts as online when
     * its url is a web address; songs from the device are the others.
     */
    public ArrayList<Song> getRecentSongs(boolean isOnline, String limit) {
        // limit is the SQL LIMIT clause as text, for example "10"; null means no limit.
        Cursor cursor = getReadableDatabase().query(TABLE_RECENT, null, "online = ?",
                new String[]{isOnline ? "1" : "0"}, null, null, "_id DESC", limit);
        return readSongs(cursor);
    }

    /** Records a played song; one played before moves to the top. */
    public void addRecentSong(Song song) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting and reinserting gives the song a new, larger _id: after A, B and then A again,
        // A's old row goes and its new row sorts first.
        db.delete(TABLE_RECENT, "id = ?", new String[]{song.getId()});
        ContentValues values = songValues(song);
        // Any url starting with "http", https included, counts as online; a null url counts as a
        // device song.
        boolean online = song.getUrl() != null && song.getUrl().startsWith("http");
        values.put("online", online ? 1 : 0);
        db.insert(TABLE_RECENT, null, values);
    }

    public ArrayList<Song> getFavorites() {
        return readSongs(getReadableDatabase().query(TABLE_FAVOURITE, null, null, null, null, null, null));
    }

    public boolean isFavorite(String songId) {
        Cursor cursor = getReadableDatabase().query(TABLE_FAVOURITE, new String[]{"id"}, "id = ?",
                new String[]{songId}, null, null, null);
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    public void addFavorite(Song song) {
        getWritableDatabase().insertWithOnConflict(TABLE_FAVOURITE, null, songValues(song),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeFavorite(String songId) {
        getWritableDatabase().delete(TABLE_FAVOURITE, "id = ?", new String[]{songId});
    }

    /** The downloaded songs, each with the path of its file. */
    public ArrayList<Song> getDownloads() {
        Cursor cursor = getReadableDatabase().query(TABLE_DOWNLOAD, null, null, null, null, null, null);
        ArrayList<Song> songs = new ArrayList<>();
        while (cursor.moveToNext()) {
            Song song = readSong(cursor);
            // Only the download table has a path column, so it is read here on top of the shared
            // song fields.
            song.setPath(cursor.getString(cursor.getColumnIndex("path")));
            songs.add(song);
        }
        cursor.close();
        return songs;
    }

    public void addDownload(Song song) {
        ContentValues values = songValues(song);
        values.put("path", song.getPath());
        getWritableDatabase().insertWithOnConflict(TABLE_DOWNLOAD, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The playlists of one kind, oldest first, each with its songs. */
    public ArrayList<Playlist> getPlaylists(boolean isOnline) {
        Cursor cursor = getReadableDatabase().query(TABLE_PLAYLIST, null, "online = ?",
                new String[]{isOnline ? "1" : "0"}, null, null, "_id");
        ArrayList<Playlist> playlists = new ArrayList<>();
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("_id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            // Each playlist costs one more query, for its songs.
            playlists.add(new Playlist(id, name, getPlaylistSongs(id)));
        }
        cursor.close();
        return playlists;
    }

    /** Adds a playlist and returns all playlists of its kind. */
    public ArrayList<Playlist> addPlaylist(String name, boolean isOnline) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("online", isOnline ? 1 : 0);
        getWritableDatabase().insert(TABLE_PLAYLIST, null, values);
        // The new playlist comes last in the returned list, since getPlaylists orders by _id.
        return getPlaylists(isOnline);
    }

    public void deletePlaylist(String playlistId) {
        SQLiteDatabase db = getWritableDatabase();
        // No foreign key links the tables, so the playlist's songs have to be deleted separately
        // from the playlist row.
        db.delete(TABLE_PLAYLIST_SONG, "playlist_id = ?", new String[]{playlistId});
        db.delete(TABLE_PLAYLIST, "_id = ?", new String[]{playlistId});
    }

    /** Adds a song at the end of a playlist, unless the playlist has it already. */
    public void addSongToPlaylist(String playlistId, Song song) {
        SQLiteDatabase db = getWritableDatabase();
        // Matches on the pair, so the same song can still sit in other playlists.
        Cursor cursor = db.query(TABLE_PLAYLIST_SONG, new String[]{"id"}, "playlist_id = ? AND id = ?",
                new String[]{playlistId, song.getId()}, null, null, null);
        boolean found = cursor.getCount() > 0;
        cursor.close();
        if (!found) {
            ContentValues values = songValues(song);
            values.put("playlist_id", playlistId);
            db.insert(TABLE_PLAYLIST_SONG, null, values);
        }
    }

    public ArrayList<Song> getPlaylistSongs(String playlistId) {
        return readSongs(getReadableDatabase().query(TABLE_PLAYLIST_SONG, null, "playlist_id = ?",
                new String[]{playlistId}, null, null, "_id"));
    }

    private ContentValues songValues(Song song) {
        // This order must match SONG_COLUMNS, since fields[i] is stored under SONG_COLUMNS[i].
        String[] fields = {song.getId(), song.getCatId(), song.getCategoryName(), song.getArtist(),
                song.getUrl(), song.getImageBig(), song.getImageSmall(), song.getTitle(),
                song.getDuration(), song.getDescription(), song.getTotalRate(),
                song.getAverageRating(), song.getTotalViews(), song.getTotalDownloads()};
        ContentValues values = new ContentValues();
        for (int i = 0; i < SONG_COLUMNS.length; i++) {
            // A null field is stored as SQL NULL and comes back as null from readSong.
            values.put(SONG_COLUMNS[i], fields[i]);
        }
        return values;
    }

    private Song readSong(Cursor cursor) {
        String[] f = new String[SONG_COLUMNS.length];
        for (int i = 0; i < SONG_COLUMNS.length; i++) {
            f[i] = cursor.getString(cursor.getColumnIndex(SONG_COLUMNS[i]));
        }
        // Positional: f[0] is id through f[13] total_downloads, matching the order of Song's
        // constructor.
        return new Song(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10], f[11],
                f[12], f[13]);
    }

    private ArrayList<Song> readSongs(Cursor cursor) {
        ArrayList<Song> songs = new ArrayList<>();
        while (cursor.moveToNext()) {
            songs.add(readSong(cursor));
        }
        cursor.close();
        return songs;
    }
}
