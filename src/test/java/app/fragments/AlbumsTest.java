/*
 * Drives the albums list opened from Home's albums "View all", and the album search typed into it,
 * inside a running MainActivity. The tests check paging row counts, the screen a tap opens, the
 * offline retry and a refused request. Each test starts through start() or open(...), which it
 * inherits through ArtistAlbumScreens, and waits with waitUntil. Row counts are read through
 * count, where 13 means twelve albums plus the loading row.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.EDM.TikTok.TopMusic.R;
import com.sun.net.httpserver.HttpServer;
import com.vpapps.onlinemp3.MainActivity;
import com.vpapps.utils.AppConfig;

import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Albums and the album search, from Home's albums "View all". */
public class AlbumsTest extends ArtistAlbumScreens {

    @Test
    public void albumsPageInAndATapOpensTheAlbumsSongs() {
        MainActivity a = open(R.id.tv_home_albums_all, R.id.rv_albums, 13);
        tap(shown(a, R.id.rv_albums), 11);
        // Row 11, the twelfth album, must start SongByCatActivity with type Albums, id 12 and this
        // name; assertOpened joins all four into one string, so a mismatch shows them together.
        assertOpened(a, "Albums", "12", "Lo Fi Rooftops");
    }

    @Test
    public void albumsRetryOfflineThenPageInOnceAndStopAtTheEmptyPage() throws Exception {
        MainActivity a = start();
        whileOffline(() -> click(a, R.id.tv_home_albums_all, R.id.btn_empty_try));
        assertEquals("No internet connection", text(a, R.id.tv_empty_msg));
        shown(a, R.id.btn_empty_try).performClick();
        waitUntil(() -> count(a, R.id.rv_albums) == 13); // pages 1 and 2, and the loading row
        RecyclerView list = shown(a, R.id.rv_albums);
        list.scrollBy(0, 5000);
        waitUntil(() -> count(a, R.id.rv_albums) == 12); // the empty page 3 ends the loading row
        // From here, requests reach a server that refuses with "asked again"; paging already ended
        // at the empty page 3, so scrolling down again must send nothing, leaving no dialog and 12
        // rows.
        HttpServer refusing = refusingServer("asked again");
        list.scrollBy(0, -5000);
        list.scrollBy(0, 5000);
        waitUntil(() -> true);
        refusing.stop(0);
        assertEquals(12, count(a, R.id.rv_albums));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void albumsAndTheAlbumSearchPageOnAfterALoadMoreFoundNoNetwork() throws Exception {
        MainActivity a = start();
        asksPageTwoAfterAnOfflineLoadMore(a, () -> a.findViewById(R.id.tv_home_albums_all).performClick(), R.id.rv_albums);
        // The second call sets the query on the search view of the albums screen that the first
        // call left open, so the search results must page on too.
        asksPageTwoAfterAnOfflineLoadMore(a, () -> searchView(a).setQuery("o", true), R.id.rv_albums);
    }

    @Test
    public void albumSearchesStartAtPageOneAndShowNoDataOrTheRefusal() throws Exception {
        MainActivity a = open(R.id.tv_home_albums_all, R.id.rv_albums, 13);
        searchView(a).setQuery("lo fi", true);
        // The submitted query is stored URL-encoded, with the space becoming %20.
        assertEquals("lo%20fi", AppConfig.searchQuery);
        waitUntil(() -> count(a, R.id.rv_albums) == 2);
        assertEquals("Search albums", a.getSupportActionBar().getTitle());
        searchView(a).setQuery("lo", true); // still asking when the next query goes, and dropped
        searchView(a).setQuery("harbor", true); // page 1 again, and paging ends on its empty page 2
        waitUntil(() -> count(a, R.id.rv_albums) == 1);
        // Parks for 0.3 s so that a late page 2 for "harbor" would have arrived; the count still
        // being 1 afterwards shows that nothing was appended.
        LockSupport.parkNanos(300_000_000);
        waitUntil(() -> count(a, R.id.rv_albums) == 1);
        searchView(a).setQuery("zzz", true);
        waitUntil(() -> shown(a, R.id.tv_empty_msg) != null);
        assertEquals("No albums found", text(a, R.id.tv_empty_msg));
        // The albums grid stays under the search screen in the fragment manager, tagged "Albums";
        // its first child gives a point on screen to touch.
        RecyclerView under = a.getSupportFragmentManager().findFragmentByTag("Albums").getView().findViewById(R.id.rv_albums);
        touch(a, under.getChildAt(0)); // lands on the search screen, not on the albums grid under it
        assertNull(shadowOf(a).getNextStartedActivity());
        HttpServer refusing = refusingServer("Key expired");
        searchView(a).setQuery("lo", true);
        // assertRefused stops the refusing server and checks that the dialog shows the server's
        // message.
        assertRefused(refusing, "Key expired");
    }
}
