/*
 * Drives the playlist screens of MainActivity through the navigation drawer under Robolectric.
 * open clicks a drawer row and drains the main looper. follow taps a list row and builds the
 * activity that tap started from the captured intent. playsSecond waits for that screen's song
 * list and taps its second row. The server-playlist tests depend on the HTTP server the inherited
 * helpers provide, while the my-playlist tests write straight into LocalDatabase before opening a
 * list. Empty, offline, refused and filtered states are checked through the text in tv_empty_msg
 * or in an alert dialog.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.AppTestBase;
import app.models.Song;

import com.EDM.TikTok.TopMusic.R;
import com.sun.net.httpserver.HttpServer;
import com.vpapps.onlinemp3.MainActivity;
import com.vpapps.onlinemp3.SongByMyPlaylistActivity;
import com.vpapps.onlinemp3.SongByServerPlaylistActivity;
import com.vpapps.utils.AppConfig;
import com.vpapps.utils.LocalDatabase;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Server playlists (drawer entry 1) and my playlists (drawer entry 2), with their songs. */
public class PlaylistsTest extends AppTestBase {

    /**
     * Clicks the drawer row at position entry, then idles the main looper so the work posted by
     * the click runs before the caller reads any view. It returns the same activity so a call can
     * wrap start() directly.
     */
    private static MainActivity open(MainActivity activity, int entry) {
        shadowOf((ListView) activity.findViewById(R.id.lv_drawer)).performItemClick(entry);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns -1 rather than 0 when the list is not shown, so a wait for a count of 0 cannot pass
     * while the list is still missing.
     */
    private static int count(Activity activity, int id) {
        RecyclerView list = shown(activity, id);
        return list == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Taps the row and builds the screen it started, titled with the tapped playlist. */
    private static AppCompatActivity follow(Activity from, int list, int position, Class<? extends AppCompatActivity> cls,
                                            String title) {
        tap(shown(from, list), position);
        // getNextStartedActivity only records the intent and the target screen is never created.
        // The screen is therefore built by hand from that same intent, and setup() runs its
        // lifecycle up to resumed.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        AppCompatActivity screen = Robolectric.buildActivity(cls, intent).setup().get();
        // The title check shows the screen picked up the name of the tapped playlist from the
        // intent.
        assertEquals(title, screen.getSupportActionBar().getTitle());
        return screen;
    }

    /**
     * Waits until the screen holds total songs, taps index 1, then checks that a play intent went
     * out and that AppConfig.playQueue holds the whole list. For example, total 2 with title Quiet
     * Circuit means a queue of 2 whose entry at playPosition is Quiet Circuit.
     */
    private static void playsSecond(AppCompatActivity songs, int total, String title) {
        waitUntil(() -> count(songs, R.id.rv_song_by_cat) == total);
        tap(shown(songs, R.id.rv_song_by_cat), 1);
        assertEquals("action.ACTION_PLAY", startedService().getAction());
        assertEquals(total, AppConfig.playQueue.size());
        assertEquals(title, AppConfig.playQueue.get(AppConfig.playPosition).getTitle());
    }

    @Test
    public void aServerPlaylistOpensItsSongsAndATapPlaysThem() {
        MainActivity activity = open(start(), 1);
        // The wait covers only the first page of ten. Position 2 in it is Night Drive, whose list
        // holds four songs.
        waitUntil(() -> count(activity, R.id.rv_albums) >= 10);
        playsSecond(follow(activity, R.id.rv_albums, 2, SongByServerPlaylistActivity.class, "Night Drive"), 4, "Quiet Circuit");
    }

    @Test
    public void serverPlaylistsLoadEachPageOnceStopAtTheEmptyPageAndFilter() {
        MainActivity activity = open(start(), 1);
        RecyclerView grid = activity.findViewById(R.id.rv_albums);
        // 10 + 2 playlists and no loading row once the empty third page came
        waitUntil(() -> {
            // Scrolling to position 12 on every poll keeps reaching the end of the grid, which
            // asks for the next page.
            grid.scrollToPosition(12);
            return count(activity, R.id.rv_albums) == 12;
        });
        // The sleep and idle give any further page request time to finish. The repeated count of
        // 12 then shows that the empty page stopped paging and that no rows were added twice.
        SystemClock.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, count(activity, R.id.rv_albums));
        // Passing false filters only the rows already loaded. "dr" leaves two, and row 1 of the
        // filtered grid is Daydreams, so taps map to filtered positions.
        searchView(activity).setQuery("dr", false);
        waitUntil(() -> count(activity, R.id.rv_albums) == 2);
        follow(activity, R.id.rv_albums, 1, SongByServerPlaylistActivity.class, "Daydreams");
    }

    @Test
    public void serverPlaylistsRefusedOfflineRetriedAndEmpty() throws Exception {
        MainActivity activity = start();
        // The refusing server exists before the drawer click, so the first load meets it, and its
        // message is expected unchanged in the alert dialog.
        HttpServer refusing = refusingServer("Blocked");
        open(activity, 1);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Blocked", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        refusing.stop(0);

        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // The active network is saved before going offline so the same object can be restored for
        // the retry.
        NetworkInfo network = cm.getActiveNetworkInfo();
        offline();
        open(activity, 1);
        assertEquals("No internet connection", text(activity, R.id.tv_empty_msg));
        shadowOf(cm).setActiveNetworkInfo(network);
        HttpServer empty = serve(body -> "{\"ONLINE_MP3\":[]}".getBytes()); // a server with no playlists
        // After the network is restored, retry asks the server again. An empty ONLINE_MP3 array
        // replaces the offline text with No playlists found.
        shown(activity, R.id.btn_empty_try).performClick();
        waitUntil(() -> shown(activity, R.id.tv_empty_msg) != null);
        assertEquals("No playlists found", text(activity, R.id.tv_empty_msg));
        empty.stop(0);
    }

    /**
     * Opens the add dialog, types the name, presses add and idles the looper. The dialog is
     * returned so callers can see whether it closed, which tells whether the name was accepted.
     */
    private static Dialog addPlaylist(Activity activity, String name) {
        activity.findViewById(R.id.button_add_myplaylist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_addplay)).setText(name);
        dialog.findViewById(R.id.button_addplay_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void myPlaylistIsAddedOpenedAndItsSongsPlay() {
        MainActivity activity = open(start(), 2);
        // The dialog closing means Road Trip was saved.
        assertFalse(addPlaylist(activity, "Road Trip").isShowing());
        LocalDatabase db = new LocalDatabase(activity);
        // Road Trip is the only playlist at this point, so index 0 is its id.
        String id = db.getPlaylists(true).get(0).getId();
        for (String title : new String[]{"Harbor Lights", "Quiet Circuit"}) {
            // Songs go straight into the database with the title in the first and eighth fields.
            // The list screen is opened only afterwards, so it reads both songs.
            db.addSongToPlaylist(id, new Song(title, "", "", "", "", "", "", title, "", "", "", "", "", ""));
        }
        playsSecond(follow(activity, R.id.rv_myplaylist, 0, SongByMyPlaylistActivity.class, "Road Trip"), 2, "Quiet Circuit");
    }

    @Test
    public void myPlaylistsStartEmptyIgnoreABlankNameAndFilter() {
        MainActivity activity = open(start(), 2);
        assertEquals("No playlists found", text(activity, R.id.tv_empty_msg));
        // A blank name keeps the dialog open and stores nothing, which the zero count below
        // confirms.
        assertTrue(addPlaylist(activity, "  ").isShowing());
        assertEquals(0, new LocalDatabase(activity).getPlaylists(true).size());
        addPlaylist(activity, "Road Trip");
        addPlaylist(activity, "Gym");
        assertEquals(2, count(activity, R.id.rv_myplaylist));
        // "gym" matches Gym regardless of case, leaving one row that opens a screen titled Gym.
        searchView(activity).setQuery("gym", false);
        waitUntil(() -> count(activity, R.id.rv_myplaylist) == 1);
        follow(activity, R.id.rv_myplaylist, 0, SongByMyPlaylistActivity.class, "Gym");
    }
}
