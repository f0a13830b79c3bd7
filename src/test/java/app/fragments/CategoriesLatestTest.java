/*
 * Tests the dashboard's Categories and Latest tabs: paging a list to its end while recording which
 * page numbers were requested, filtering through the search view, and what a tap opens or plays.
 * pagedToTheEnd routes requests through relay, which adds each page asked for to pages. It keeps
 * scrolling to the last row until the expected pages have come in. The offline test swaps the
 * active network away and back, then sends the retry to a refusing server to raise the
 * unauthorised dialog.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import app.AppTestBase;

import com.EDM.TikTok.TopMusic.R;
import com.sun.net.httpserver.HttpServer;
import com.vpapps.onlinemp3.MainActivity;
import com.vpapps.utils.AppConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The dashboard's Categories and Latest tabs: paging, filtering, opening and playing. */
public class CategoriesLatestTest extends AppTestBase {

    /** The pages the app asked for, through a server that passes requests on to the stub. */
    private final List<String> pages = new CopyOnWriteArrayList<>();

    @Test
    public void categoriesPageToTheEndThenFilterAndOpen() throws Exception {
        MainActivity activity = start();
        // Categories sit on tab 2 and must be asked for pages 1, 2 and 3, each exactly once.
        RecyclerView grid = pagedToTheEnd(activity, 2, R.id.rv_cat, "1", "2", "3");
        assertEquals(12, grid.getAdapter().getItemCount()); // no row claims more is loading

        // Not submitted, so no search screen opens; the count falling to 1 shows that the loaded
        // grid itself is filtered.
        searchView(activity).setQuery("lo fi", false);
        waitUntil(() -> grid.getAdapter().getItemCount() == 1);
        tap(grid, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("Categories", open.getStringExtra("type"));
        assertEquals("9", open.getStringExtra("id"));
        assertEquals("Lo Fi Beats", open.getStringExtra("name"));
    }

    @Test
    public void latestPagesToTheEndThenAFilteredTapPlaysTheWholeList() throws Exception {
        MainActivity activity = start();
        RecyclerView list = pagedToTheEnd(activity, 3, R.id.rv_latest, "1", "2", "3", "4");
        assertEquals(24, list.getAdapter().getItemCount());

        searchView(activity).setQuery("lo fi", false);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // Row 1 of the two filtered rows is entry 21 of the 24 loaded songs: the queue is the
        // whole list, and the position maps back through the filter.
        tap(list, 1);
        assertEquals("action.ACTION_PLAY", startedService().getAction());
        assertEquals(24, AppConfig.playQueue.size());
        assertEquals(21, AppConfig.playPosition);
        assertEquals("Lo Fi Morning", AppConfig.playQueue.get(21).getTitle());
    }

    @Test
    public void latestOfflineViewRetriesAndARefusalShowsTheUnauthorisedDialog() throws Exception {
        MainActivity activity = start();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        offline();
        tab(activity, 3);
        assertEquals("No internet connection", text(activity, R.id.tv_empty_msg));
        shadowOf(manager).setActiveNetworkInfo(online);
        // The network is back, but requests go to a server refusing with "Blocked device", so the
        // retry ends in the dialog rather than a list.
        HttpServer refusing = refusingServer("Blocked device");
        shown(activity, R.id.btn_empty_try).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        refusing.stop(0);
        assertEquals("Blocked device", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("Unauthorised access", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void latestAndCategoriesPageOnAfterALoadMoreFoundNoNetwork() throws Exception {
        MainActivity activity = start();
        asksPageTwoAfterAnOfflineLoadMore(activity, () -> tab(activity, 3), R.id.rv_latest);
        asksPageTwoAfterAnOfflineLoadMore(activity, () -> tab(activity, 2), R.id.rv_cat);
    }

    private static void tab(MainActivity activity, int index) {
        // The bottom navigation is reached through a static field on PlayerFragment; idling the
        // looper runs the tab switch.
        PlayerFragment.bottomNavigation.changeCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the tab and keeps scrolling its list to the end: the pages asked for are these, once each. */
    private RecyclerView pagedToTheEnd(MainActivity activity, int index, int id, String... asked) throws Exception {
        HttpServer counter = relay(pages);
        tab(activity, index);
        waitUntil(() -> shown(activity, id) != null);
        RecyclerView list = shown(activity, id);
        for (int i = 0; i < 30; i++) { // until the last page asked for has come, then a while more
            waitUntil(() -> {
                // Each check scrolls to the last row, so the list asks for the next page as soon
                // as the previous one is in; the 30 rounds go on past the expected count to give a
                // duplicate or extra request time to show up.
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return pages.size() >= asked.length;
            });
            Thread.sleep(10);
        }
        counter.stop(0);
        // Exact list equality: a page asked for twice, or one beyond the end, fails the test.
        assertEquals(List.of(asked), pages);
        return list;
    }
}
