/*
 * Exercises the combined search submitted from MainActivity's search view and the paged song
 * search it links to. search submits a query and waits until either the results block or the empty
 * view appears. counts joins the three section totals into one string such as (2)(1)(2). toEnd
 * scrolls a list to its last row and reports the new size. The list given to relay is expected to
 * grow by one entry for each page request, which lets the paging test count loads.
 */
package app.fragments;

import static app.fragments.HomeTest.click;
import static app.fragments.HomeTest.top;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.AppTestBase;

import com.EDM.TikTok.TopMusic.R;
import com.sun.net.httpserver.HttpServer;
import com.vpapps.onlinemp3.MainActivity;
import com.vpapps.utils.AppConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Search all (from Home and from All songs) and the paged song search it links to. */
public class SearchTest extends AppTestBase {

    private static MainActivity search(MainActivity a, String query) {
        searchView(a).setQuery(query, true);
        // Either view ends the wait, because a query with no hits shows fl_empty and ll_search
        // never appears.
        waitUntil(() -> shown(a, R.id.ll_search) != null || shown(a, R.id.fl_empty) != null);
        return a;
    }

    private static String counts(MainActivity a) {
        // Each total is shown in brackets, so 2 songs, 1 artist and 2 albums read (2)(1)(2).
        return text(a, R.id.tv_search_songs_tot) + text(a, R.id.tv_search_artist_tot) + text(a, R.id.tv_search_albums_tot);
    }

    private static int toEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // The condition is already true, so the call serves only to let pending main-looper work
        // run before the count is read.
        waitUntil(() -> true);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void searchFromHomeCountsPlaysAndLinksToFullLists() {
        MainActivity a = search(start(), "lo fi");
        assertEquals("Search", a.getSupportActionBar().getTitle());
        assertEquals("(2)(1)(2)", counts(a));
        // Tapping row 1 queues only the two song results, with the second one, Rainy Lo Fi Loop,
        // at playPosition.
        tap(shown(a, R.id.rv_search_songs), 1);
        assertEquals("action.ACTION_PLAY", startedService().getAction());
        assertEquals("Rainy Lo Fi Loop", AppConfig.playQueue.get(AppConfig.playPosition).getTitle());
        assertEquals(2, AppConfig.playQueue.size());
        int[] links = {R.id.tv_search_songs_all, R.id.tv_search_artist, R.id.tv_search_albums};
        Class<?>[] screens = {SearchSongsFragment.class, ArtistSearchFragment.class, SearchAlbumsFragment.class};
        // Each See all link is pressed in turn and checked against the fragment it puts on top.
        // Back then returns to the search screen before the next link is pressed.
        for (int i = 0; i < 3; i++) {
            click(a, links[i]);
            assertEquals(screens[i], top(a).getClass());
            a.onBackPressed();
            waitUntil(() -> true);
        }
    }

    @Test
    public void searchFromAllSongsThenNewQueriesReplaceHideSectionsAndFindNothing() {
        MainActivity a = start();
        // Starting from All songs shows that the search also runs from that screen, not only from
        // Home.
        click(a, R.id.tv_home_songs_all);
        search(a, "harbor");
        assertEquals("(1)(1)(1)", counts(a));
        searchView(a).setQuery("lo fi", true); // still asking when the next query goes, and dropped
        search(a, "morning");
        // Holding the test thread for 300 ms gives a late reply to the dropped lo fi query time to
        // land. The screen still shows the morning results: no artist section and one song.
        LockSupport.parkNanos(300_000_000);
        waitUntil(() -> true);
        assertNull(shown(a, R.id.ll_search_artist));
        assertEquals("(1)", text(a, R.id.tv_search_songs_tot));
        // zzz matches nothing, so the whole result block is gone and the empty view reads No data
        // found.
        search(a, "zzz");
        assertNull(shown(a, R.id.ll_search));
        assertEquals("No data found", text(a, R.id.tv_empty_msg));
    }

    @Test
    public void searchOfflineShowsRetryThatSearches() {
        MainActivity a = start();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored before retry, and retry repeats the
        // harbor query, giving one of each kind.
        NetworkInfo on = cm.getActiveNetworkInfo();
        offline();
        search(a, "harbor");
        assertEquals("No internet connection", text(a, R.id.tv_empty_msg));
        shadowOf(cm).setActiveNetworkInfo(on);
        click(a, R.id.btn_empty_try);
        waitUntil(() -> shown(a, R.id.ll_search) != null);
        assertEquals("(1)(1)(1)", counts(a));
    }

    @Test
    public void searchSongsPagesOnceToTheEmptyPageAndPlaysTheTappedSong() throws Exception {
        // "o" matches many songs, and the paged list is reached through the results' See all link.
        MainActivity a = search(start(), "o");
        List<String> asked = new CopyOnWriteArrayList<>();
        // The relay is set up after the first search, so only the paged list's own requests are
        // counted.
        HttpServer counter = relay(asked);
        click(a, R.id.tv_search_songs_all);
        waitUntil(() -> shown(a, R.id.rv_latest) != null);
        assertEquals("Search songs", a.getSupportActionBar().getTitle());
        RecyclerView list = shown(a, R.id.rv_latest);
        // Three requests are expected: the pages that make up the 18 rows, plus the empty page
        // that ends paging.
        waitUntil(() -> toEnd(list) == 18);
        waitUntil(() -> toEnd(list) == 18 && asked.size() == 3);
        // A further scroll and a 200 ms pause give any fourth request time to arrive. asked
        // staying at 3 shows that paging stopped at the empty page.
        toEnd(list);
        LockSupport.parkNanos(200_000_000);
        counter.stop(0);
        assertEquals(3, asked.size());

        // All 18 rows become the queue, and playPosition equals the tapped index 12.
        tap(list, 12);
        assertEquals("action.ACTION_PLAY", startedService().getAction());
        assertEquals(12, AppConfig.playPosition);
        assertEquals(18, AppConfig.playQueue.size());
        assertEquals("Station Clock", AppConfig.playQueue.get(12).getTitle());
    }

    @Test
    public void searchSongsShowsNoSongsAndTheUnauthorisedDialog() throws Exception {
        MainActivity a = search(start(), "o");
        click(a, R.id.tv_search_songs_all);
        waitUntil(() -> shown(a, R.id.rv_latest) != null);
        // Submitting inside the paged screen searches again there, and zzz gives that screen's own
        // No songs found text.
        searchView(a).setQuery("zzz", true);
        waitUntil(() -> shown(a, R.id.tv_empty_msg) != null);
        assertEquals("No songs found", text(a, R.id.tv_empty_msg));
        // The refusing server answers the next query, and its message Banned must appear in the
        // alert dialog.
        HttpServer refusing = refusingServer("Banned");
        searchView(a).setQuery("o", true);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        refusing.stop(0);
        assertEquals("Banned", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
