/*
 * Covers the Home tab of MainActivity: the banner pager, the albums and recently played sections,
 * where their taps and "View all" labels lead, the retry after a failed or offline first load, and
 * the Recent tab. played(n) writes recent songs straight into LocalDatabase, before the activity
 * starts or while it runs. top takes the last fragment in the fragment manager to tell which
 * screen is showing. The failed-load test first points the app at a server that answers {} to
 * every request, then sets AppConfig.baseUrl back to the stub before retrying.
 */
package app.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.AppTestBase;
import app.models.Song;

import com.EDM.TikTok.TopMusic.R;
import com.sun.net.httpserver.HttpServer;
import com.vpapps.onlinemp3.MainActivity;
import com.vpapps.onlinemp3.SongByCatActivity;
import com.vpapps.utils.AppConfig;
import com.vpapps.utils.LocalDatabase;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Home (sections, taps, offline retry) and the Recent tab it leads to. */
public class HomeTest extends AppTestBase {

    /** Records songs "Played 1".."Played n" as recently played, so "Played n" is the newest. */
    static void played(int n) {
        LocalDatabase db = new LocalDatabase(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= n; i++) {
            // The id and URL follow the counter, so played(3) adds "Played 1", "Played 2" and
            // "Played 3" in that order with distinct ids.
            db.addRecentSong(new Song("" + i, "1", "c", "a", "http://x/" + i, "", "", "Played " + i, "", "", "", "", "", ""));
        }
    }

    static Fragment top(MainActivity a) {
        List<Fragment> f = a.getSupportFragmentManager().getFragments();
        // Takes the last entry of getFragments as the screen on top; with no fragments, get(-1)
        // throws.
        return f.get(f.size() - 1);
    }

    static int rows(MainActivity a, int id) {
        return ((RecyclerView) shown(a, id)).getAdapter().getItemCount();
    }

    static void click(MainActivity a, int id) {
        shown(a, id).performClick();
        waitUntil(() -> true);
    }

    @Test
    public void homeShowsBannersAlbumsAndRecentWhenThreeWerePlayed() {
        // With only two recent songs the recent section is hidden; after three are recorded,
        // reselecting Home shows it with 3 rows.
        played(2);
        MainActivity a = start();
        assertNull(shown(a, R.id.ll_recent));
        assertEquals(3, ((ViewPager) shown(a, R.id.viewPager_home)).getAdapter().getCount());
        assertEquals(10, rows(a, R.id.rv_home_albums));

        played(3);
        PlayerFragment.bottomNavigation.changeCurrentItem(0);
        waitUntil(() -> shown(a, R.id.ll_recent) != null);
        assertEquals(3, rows(a, R.id.rv_home_recent));
    }

    @Test
    public void homeTapsOpenAlbumsSongListsAndViewAllScreens() {
        MainActivity a = start();
        tap(shown(a, R.id.rv_home_albums), 1);
        Intent album = shadowOf(a).getNextStartedActivity();
        assertEquals(SongByCatActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("Albums/2/Lo Fi Sketches", album.getStringExtra("type") + "/" + album.getStringExtra("id") + "/" + album.getStringExtra("name"));

        ViewGroup pager = shown(a, R.id.viewPager_home);
        // The pager's children are the pages it has laid out; the "Lo Fi Corner" banner is found
        // by its text rather than by index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.tv_banner_name)).getText().toString().equals("Lo Fi Corner")) {
                page.performClick();
            }
        }
        Intent banner = shadowOf(a).getNextStartedActivity();
        assertEquals("Banner/2/Lo Fi Corner", banner.getStringExtra("type") + "/" + banner.getStringExtra("id") + "/" + banner.getStringExtra("name"));
        // The banner passes its songs as a serializable extra; the second of them is checked.
        assertEquals("Rainy Lo Fi Loop", ((List<Song>) banner.getSerializableExtra("songs")).get(1).getTitle());

        tap(shown(a, R.id.rv_home_artist), 1);
        // An artist row opens AlbumFragment inside this activity rather than starting a new
        // activity.
        assertTrue(top(a) instanceof AlbumFragment);
        assertEquals("Albums", a.getSupportActionBar().getTitle());
        int[] labels = {R.id.tv_home_artist_all, R.id.tv_home_albums_all, R.id.tv_home_songs_all};
        Class<?>[] screens = {ArtistsFragment.class, AlbumsFragment.class, OnlineSongsFragment.class};
        // Each round backs out of the screen on top, then clicks the next "View all"; labels and
        // screens pair by index.
        for (int i = 0; i < 3; i++) {
            a.onBackPressed();
            waitUntil(() -> true);
            click(a, labels[i]);
            assertEquals(screens[i], top(a).getClass());
        }
    }

    @Test
    public void aFailedOrOfflineHomeShowsRetryThatLoadsIt() throws Exception {
        NetworkInfo on = ((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        HttpServer failing = serve(body -> "{}".getBytes(StandardCharsets.UTF_8));
        // Built here, so the first Home load goes to the server answering {} and ends on the retry
        // view.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> shown(a, R.id.btn_empty_try) != null);
        failing.stop(0);
        AppConfig.baseUrl = stub.url();
        // The stub is back but the network is off, so the first retry must show the offline
        // message and only the second loads Home.
        offline();
        click(a, R.id.btn_empty_try);
        assertEquals("No internet connection", text(a, R.id.tv_empty_msg));
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on);
        click(a, R.id.btn_empty_try);
        waitUntil(() -> shown(a, R.id.ll_home) != null);
        assertNull(shown(a, R.id.fl_empty));
        assertEquals(10, rows(a, R.id.rv_home_songs));
    }

    @Test
    public void recentLabelOpensTheRecentTabWhoseTapsAndFilterPlayTheRightSong() {
        played(3);
        MainActivity a = start();
        // Recent rows run newest first (Played 3, 2, 1), so row 2 is Played 1, and the queue is
        // those three songs.
        tap(shown(a, R.id.rv_home_recent), 2);
        assertEquals("Played 1", AppConfig.playQueue.get(AppConfig.playPosition).getTitle());
        assertEquals(3, AppConfig.playQueue.size());
        assertEquals("action.ACTION_PLAY", startedService().getAction());

        click(a, R.id.tv_home_recent_all);
        assertTrue(top(a) instanceof RecentSongsFragment);
        // The recent "View all" also moves the bottom navigation to item 1, the Recent tab.
        assertEquals(1, PlayerFragment.bottomNavigation.getCurrentItem());
        assertEquals(3, rows(a, R.id.rv_song_by_cat));
        searchView(a).setQuery("played 2", false);
        waitUntil(() -> rows(a, R.id.rv_song_by_cat) == 1);
        tap(shown(a, R.id.rv_song_by_cat), 0);
        assertEquals("action.ACTION_PLAY", startedService().getAction());
        // The single filtered row maps back to queue position 1, which is Played 2 in the
        // newest-first list, and the queue is marked as taken from the recent tab.
        assertEquals(1, AppConfig.playPosition);
        assertEquals("recent_tab", AppConfig.addedFrom);
        assertEquals("Played 2", AppConfig.playQueue.get(1).getTitle());
    }

    @Test
    public void recentTabWithNothingPlayedSaysSoWithoutRetry() {
        MainActivity a = start();
        PlayerFragment.bottomNavigation.changeCurrentItem(1);
        waitUntil(() -> true);
        assertEquals("No songs found", text(a, R.id.tv_empty_msg));
        // An empty history shows its message with no retry button.
        assertNull(shown(a, R.id.btn_empty_try));
    }
}
