package com.vpapps.onlinemp3;

import android.database.Cursor;
import android.provider.MediaStore;

import app.models.Song;

import java.util.ArrayList;

/**
 * The songs of a device album (extras "id", "name", "type"), read from MediaStore. Each song
 * plays from its file.
 */
public class SongByOfflineActivity extends SongByCatActivity {

    @Override
    protected String getQueueName() {
        return "offline" + id;
    }

    @Override
    protected String getMode() {
        return "downloads";
    }

    @Override
    protected void loadSongs() {
        ArrayList<Song> list = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.ALBUM_ID + "=?", new String[]{id}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String duration = text(cursor, MediaStore.Audio.Media.DURATION);
                Song song = new Song(text(cursor, MediaStore.Audio.Media._ID), "", "",
                        text(cursor, MediaStore.Audio.Media.ARTIST), "", "", "",
                        text(cursor, MediaStore.Audio.Media.TITLE),
                        duration.isEmpty() ? "" : minutes(Long.parseLong(duration)), "", "", "", "", "");
                song.setPath(text(cursor, MediaStore.Audio.Media.DATA));
                list.add(song);
            }
            cursor.close();
        }
        showSongs(list);
    }

    /** The column's value, or "" when the row has no such column or no value. */
    private static String text(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        String value = index < 0 ? null : cursor.getString(index);
        return value == null ? "" : value;
    }

    /** Milliseconds as m:ss, the way the server writes durations. */
    private static String minutes(long millis) {
        long seconds = millis / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
