/*
 * Covers favourites, downloads and user playlists. Songs are marked from the popup menu on Latest
 * tab rows, then each list is opened from the drawer and played. Helpers reach the Latest list
 * through the bottom navigation, open a row's menu and fire one of its items directly, and find a
 * row by its title. Downloads are checked against files at Top Music/temp/<id>.mp3 under external
 * storage and against LocalDatabase records. One test writes such a file and record itself, as a
 * finished download would leave them. PlayerService is built from the intent a tap started, to
 * check which file it plays.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apistub.ApiStub;

import app.AppTestBase;
import app.models.Song;

import com.EDM.TikTok.TopMusic.R;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.vpapps.onlinemp3.MainActivity;
import com.vpapps.onlinemp3.PlayerService;
import com.vpapps.onlinemp3.SongByMyPlaylistActivity;
import com.vpapps.utils.AppConfig;
import com.vpapps.utils.LocalDatabase;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Favourites, downloads and my playlists, filled from the song rows' menu and opened from the
 * drawer.
 */
public class MyMusicTest extends AppTestBase {

    @Test
    public void favouritesFromRowsAreListedFilteredPlayedAndRemoved() {
        MainActivity activity = start();
        RecyclerView latest = latest(activity);
        choose(latest, 0, R.id.menu_favourite);
        choose(latest, 1, R.id.menu_favourite);
        // After row 1 is marked, its menu offers removal, so the menu title follows the stored
        // favourite state.
        assertEquals("Remove from favourites", menu(latest, 1).getMenu().findItem(R.id.menu_favourite).getTitle());

        // Drawer entry 3 opens favourites, which lists the two marked songs.
        drawer(activity, 3);
        RecyclerView favourites = shown(activity, R.id.rv_song_by_cat);
        assertEquals(2, favourites.getAdapter().getItemCount());
        searchView(activity).setQuery("lullaby", false);
        waitUntil(() -> favourites.getAdapter().getItemCount() == 1);
        tap(favourites, 0);
        assertEquals(PlayerService.ACTION_PLAY, startedService().getAction());
        assertEquals("Reed Lullaby", AppConfig.playQueue.get(AppConfig.playPosition).getTitle());

        // Removing a song through the favourites list's own menu drops the row at once and leaves
        // Hollow Reed Song as the only record.
        choose(favourites, 0, R.id.menu_favourite);
        assertEquals(0, favourites.getAdapter().getItemCount());
        assertEquals("Hollow Reed Song", new LocalDatabase(activity).getFavorites().get(0).getTitle());
        assertEquals(1, new LocalDatabase(activity).getFavorites().size());
        // the queue taken from favourites no longer holds the removed song
        searchView(activity).setQuery("", false);
        tap(favourites, 0);
        assertEquals("Hollow Reed Song", AppConfig.playQueue.get(AppConfig.playPosition).getTitle());
        // and one added elsewhere is in the queue that the next tap in favourites takes
        drawer(activity, 0);
        choose(latest(activity), 2, R.id.menu_favourite);
        drawer(activity, 3);
        // The new favourite is found by title, so the check does not depend on where it lands in
        // the list.
        tap(shown(activity, R.id.rv_song_by_cat), row(activity, "Warm Afternoon"));
        assertEquals("Warm Afternoon", AppConfig.playQueue.get(AppConfig.playPosition).getTitle());
    }

    @Test
    public void aDownloadedSongIsListedInDownloadsAndPlaysItsFile() {
        MainActivity activity = start();
        RecyclerView latest = latest(activity);
        choose(latest, 0, R.id.menu_download);
        // Waits for the toast that ends the download before looking at the file and the record.
        waitUntil(() -> "Downloaded".equals(ShadowToast.getTextOfLatestToast()));
        // Latest row 0 is song 24, so its file is 24.mp3.
        String path = file("24").getAbsolutePath();
        assertTrue(file("24").length() > 0);
        assertEquals(path, new LocalDatabase(activity).getDownloads().get(0).getPath());
        // Once the song is downloaded, its row's menu hides the download item.
        assertFalse(menu(latest, 0).getMenu().findItem(R.id.menu_download).isVisible());

        drawer(activity, 4);
        waitUntil(() -> shown(activity, R.id.rv_song_by_cat) != null);
        tap(shown(activity, R.id.rv_song_by_cat), 0);
        // Robolectric's media player needs media info registered for a data source before it can
        // prepare it: here a duration of 1000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The tap only started a service intent; building PlayerService from that intent and
        // calling startCommand makes it pick the song to play.
        Robolectric.buildService(PlayerService.class, startedService()).create().startCommand(0, 1);
        assertEquals(path, PlayerService.playing.getPath());
        // The service must have logged nothing under its tag while starting that song.
        assertTrue(ShadowLog.getLogsForTag("PlayerService").isEmpty());
    }

    /** Record 2 is listed before record 24, whose file 24.mp3 holds a "2" too. */
    @Test
    public void downloadsKeepToTheirOwnFilesAndANewOneJoinsTheQueue() throws Exception {
        MainActivity activity = start();
        downloaded(activity, "2", "Field Notes");
        drawer(activity, 4);
        waitUntil(() -> shown(activity, R.id.rv_song_by_cat) != null);
        // The tap on the only download builds a queue before the second download exists.
        tap(shown(activity, R.id.rv_song_by_cat), 0);
        downloaded(activity, "24", "Reed Lullaby");
        drawer(activity, 4);
        waitUntil(() -> shown(activity, R.id.rv_song_by_cat) != null
                && ((RecyclerView) shown(activity, R.id.rv_song_by_cat)).getAdapter().getItemCount() == 2);
        tap(shown(activity, R.id.rv_song_by_cat), row(activity, "Reed Lullaby"));
        // Reed Lullaby's queue entry must carry the path of 24.mp3, not 2.mp3, and the tap must
        // take a queue that holds both downloads.
        assertEquals(file("24").getPath(), AppConfig.playQueue.get(AppConfig.playPosition).getPath());
    }

    /** The media server breaks off mid-file: the part written is removed, nothing is recorded. */
    @Test
    public void aDownloadCutShortLeavesNoRecordAndNoFile() throws Exception {
        // The app loads the catalogue from this stub on a free port; the port is then taken over
        // by the cutting server, so the song download reaches that server.
        ApiStub gone = ApiStub.start(0, Paths.get("stubs/api/catalogue.tsv"));
        AppConfig.baseUrl = gone.url();
        MainActivity activity = start();
        RecyclerView latest = latest(activity);
        int port = gone.port();
        gone.stop();
        HttpServer cut = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        cut.createContext("/", exchange -> {
            // Announces 100000 bytes, sends only 50000 and closes, so the download ends early.
            exchange.sendResponseHeaders(200, 100000);
            exchange.getResponseBody().write(new byte[50000]);
            exchange.getResponseBody().flush();
            exchange.close();
        });
        cut.start();
        choose(latest, 0, R.id.menu_download);
        waitUntil(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        cut.stop(0);
        // Neither a download record nor the partly written 24.mp3 may remain.
        assertTrue(new LocalDatabase(activity).getDownloads().isEmpty());
        assertFalse(file("24").exists());
    }

    @Test
    public void aSongAddedToMyPlaylistIsShownAndPlayedThere() {
        MainActivity activity = start();
        new LocalDatabase(activity).addPlaylist("Road", true);
        choose(latest(activity), 2, R.id.menu_add_to_playlist);
        // The add-to-playlist dialog lists the playlists, and item 0 is Road, the only one.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        drawer(activity, 2);
        // Drawer entry 2 lists playlists, and Road now counts one song.
        assertEquals("1 song", text(activity, R.id.tv_playlist_count));
        tap(shown(activity, R.id.rv_myplaylist), 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The playlist's own activity is built from the intent that the tap started.
        SongByMyPlaylistActivity playlist = Robolectric.buildActivity(SongByMyPlaylistActivity.class, intent).setup().get();
        RecyclerView songs = shown(playlist, R.id.rv_song_by_cat);
        assertEquals(1, songs.getAdapter().getItemCount());
        tap(songs, 0);
        assertEquals(PlayerService.ACTION_PLAY, startedService().getAction());
        assertEquals("Warm Afternoon", AppConfig.playQueue.get(AppConfig.playPosition).getTitle());
    }

    @Test
    public void deletingTheLastPlaylistShowsTheEmptyView() {
        MainActivity activity = start();
        new LocalDatabase(activity).addPlaylist("Road", true);
        drawer(activity, 2);
        // Deleting the only playlist leaves none, so the empty view replaces the list.
        shown(activity, R.id.tv_playlist_delete).performClick();
        assertEquals("No playlists found", text(activity, R.id.tv_empty_msg));
        assertTrue(new LocalDatabase(activity).getPlaylists(true).isEmpty());
    }

    private RecyclerView latest(MainActivity activity) {
        ((SpaceNavigationView) activity.findViewById(R.id.space)).changeCurrentItem(3);
        // Item 3 of the bottom navigation is the Latest tab; the wait covers its list being
        // created.
        waitUntil(() -> shown(activity, R.id.rv_latest) != null);
        return shown(activity, R.id.rv_latest);
    }

    private static void drawer(MainActivity activity, int entry) {
        // Clicks the drawer entry by position; idling runs the screen switch that the click sets
        // off.
        shadowOf((ListView) activity.findViewById(R.id.lv_drawer)).performItemClick(entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the menu of the row at this position. */
    private static PopupMenu menu(RecyclerView list, int position) {
        // Scrolls and idles first, so the row is laid out; findViewByPosition returns null for a
        // row that is not laid out.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.getLayoutManager().findViewByPosition(position).findViewById(R.id.tv_song_menu).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void choose(RecyclerView list, int position, int item) {
        PopupMenu popup = menu(list, position);
        // Calls the popup's item listener directly with the chosen item, as tapping that item
        // would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A download of this song, its file and its record, as a finished download leaves them. */
    private static void downloaded(MainActivity activity, String id, String title) throws Exception {
        // Creates the temp folder and a one-byte file, so the recorded path exists and is not
        // empty.
        file(id).getParentFile().mkdirs();
        Files.write(file(id).toPath(), new byte[]{1});
        Song song = new Song(id, "1", "c", "a", "http://x/" + id, "", "", title, "", "", "", "", "", "");
        song.setPath(file(id).getAbsolutePath());
        new LocalDatabase(activity).addDownload(song);
    }

    /** The position of the shown list's row with this title; fails when there is none. */
    private static int row(MainActivity activity, String title) {
        RecyclerView list = shown(activity, R.id.rv_song_by_cat);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is scrolled into view and laid out before its title is read.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            TextView text = list.getLayoutManager().findViewByPosition(i).findViewById(R.id.tv_song_title);
            if (text.getText().toString().equals(title)) {
                return i;
            }
        }
        // Throws rather than returning a position, so a missing row fails the test where it is
        // looked up.
        throw new AssertionError("no row " + title);
    }

    private static File file(String id) {
        // The same location the download tests check: song id 24 maps to Top Music/temp/24.mp3.
        return new File(Environment.getExternalStorageDirectory(), "Top Music/temp/" + id + ".mp3");
    }
}
