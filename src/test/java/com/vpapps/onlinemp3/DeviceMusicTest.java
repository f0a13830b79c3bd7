/*
 * Replaces the content provider for the media authority with Media, which serves rows from the
 * ALBUMS and SONGS tables. open sets the album rows, registers the provider, starts MainActivity,
 * presses its Music button and builds OfflineMusicActivity from the intent that press started.
 * openAlbum taps an album and checks the extras of the SongByOfflineActivity intent, which the
 * first test reuses to build the song screen. Setting Media.albums to null makes every query
 * return null instead of a cursor.
 */
package com.vpapps.onlinemp3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.AppTestBase;

import com.EDM.TikTok.TopMusic.R;
import com.vpapps.utils.AppConfig;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

/** Device music: the dashboard's centre button, the device albums from MediaStore and their songs. */
public class DeviceMusicTest extends AppTestBase {

    /**
     * Album rows in the column order _id, album, artist, album_art.
     */
    private static final String[][] ALBUMS = {{"1", "Harbor Nights", "Velvet Harbor", "/art/1.png"},
            {"2", "Lo Fi Sketches", "Lo Fi Collective", "/art/2.png"}};
    /**
     * Song rows as _id, title, duration in milliseconds, _data path and album_id. The last column
     * ties each song to an album, so album 1 has two songs and album 2 has one.
     */
    private static final String[][] SONGS = {{"11", "Harbor Lights", "213000", "/music/harbor.mp3", "1"},
            {"12", "Slow Tide Waltz", "242000", "/music/tide.mp3", "1"}, {"13", "Lo Fi Morning", "161000", "/m/3.mp3", "2"}};

    /** MediaStore's provider: the albums, or the songs of the album asked for. */
    static class Media extends ContentProvider {
        /**
         * Static, so open can set the rows before each test while Media reads them at query time.
         */
        static String[][] albums;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A null table makes every query return null, the songs query included.
            if (albums == null) {
                return null; // as a provider that cannot be reached
            }
            // A query without selection args is treated as an albums query. With args, args[0] is
            // an album id and only songs with that album_id are returned, so album 1 yields Harbor
            // Lights and Slow Tide Waltz.
            MatrixCursor cursor = new MatrixCursor(args == null ? new String[]{"_id", "album", "artist", "album_art"}
                    : new String[]{"_id", "title", "duration", "_data", "album_id"});
            for (String[] row : args == null ? albums : SONGS) {
                if (args == null || row[4].equals(args[0])) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        public boolean onCreate() { return true; }

        public String getType(Uri uri) { return null; }

        public Uri insert(Uri uri, ContentValues values) { return null; }

        public int delete(Uri uri, String selection, String[] args) { return 0; }

        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Opens device music from the dashboard's centre button, with these albums on the device. */
    private OfflineMusicActivity open(String[][] albums) {
        Media.albums = albums;
        // MediaStore content URIs use the authority media, so registering under it sends the
        // activity's queries to Media.
        ShadowContentResolver.registerProviderInternal("media", new Media());
        MainActivity main = start();
        ArrayList<View> centre = new ArrayList<>();
        // The centre button is found by its text Music among the views under space.
        main.findViewById(R.id.space).findViewsWithText(centre, "Music", View.FIND_VIEWS_WITH_TEXT);
        centre.get(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        OfflineMusicActivity activity = Robolectric.buildActivity(OfflineMusicActivity.class, intent).setup().get();
        // Waits until rv_albums has an adapter before handing the activity back.
        waitUntil(() -> ((RecyclerView) activity.findViewById(R.id.rv_albums)).getAdapter() != null);
        return activity;
    }

    /** Taps the album and checks the extras of the song list it starts. */
    private static Intent openAlbum(OfflineMusicActivity activity, int position, String id, String name) {
        tap(shown(activity, R.id.rv_albums), position);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SongByOfflineActivity.class.getName(), intent.getComponent().getClassName());
        // The song screen receives the album's id and name and the type Albums through intent
        // extras.
        assertEquals(id, intent.getStringExtra("id"));
        assertEquals(name, intent.getStringExtra("name"));
        assertEquals("Albums", intent.getStringExtra("type"));
        return intent;
    }

    @Test
    public void aDeviceAlbumListsItsSongsAndATapPlaysTheFile() {
        OfflineMusicActivity activity = open(ALBUMS);
        RecyclerView albums = shown(activity, R.id.rv_albums);
        assertEquals(2, albums.getAdapter().getItemCount());
        SongByOfflineActivity songs = Robolectric.buildActivity(SongByOfflineActivity.class,
                openAlbum(activity, 0, "1", "Harbor Nights")).setup().get();
        RecyclerView list = shown(songs, R.id.rv_song_by_cat);
        assertEquals(2, list.getAdapter().getItemCount());
        // Tapping the second song of album 1 queues both songs and plays /music/tide.mp3, the path
        // of Slow Tide Waltz.
        tap(list, 1);
        assertEquals("action.ACTION_PLAY", startedService().getAction());
        assertEquals(2, AppConfig.playQueue.size());
        assertEquals("/music/tide.mp3", AppConfig.playQueue.get(AppConfig.playPosition).getPath());
    }

    @Test
    public void noDeviceAlbumsShowTheEmptyViewAndTheFilterNarrowsTheAlbums() {
        // Both an empty cursor and a null cursor end in No albums found.
        OfflineMusicActivity empty = open(new String[0][]);
        assertEquals("No albums found", text(empty, R.id.tv_empty_msg));
        assertEquals("No albums found", text(open(null), R.id.tv_empty_msg));

        OfflineMusicActivity activity = open(ALBUMS);
        // "lo fi" leaves only Lo Fi Sketches at position 0, which opens album id 2.
        searchView(activity).setQuery("lo fi", false);
        waitUntil(() -> ((RecyclerView) shown(activity, R.id.rv_albums)).getAdapter().getItemCount() == 1);
        openAlbum(activity, 0, "2", "Lo Fi Sketches");
    }
}
