/*
 * Exercises the artists grid, an artist's albums screen and the artist search reached from Home's
 * artists "View all". It also declares ArtistAlbumScreens, the helpers that this file and
 * AlbumsTest share. Tests open a screen by clicking a Home label and waiting for a list's exact
 * row count, then tap rows or submit queries. They then read the started Intent, the action bar
 * title or the back stack. whileOffline swaps the active network out and back around one step.
 * touch sends a down and up pair through the window, so the hit lands on whichever screen is on
 * top.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.AppTestBase;

import com.EDM.TikTok.TopMusic.R;
import com.sun.net.httpserver.HttpServer;
import com.vpapps.onlinemp3.MainActivity;
import com.vpapps.utils.AppConfig;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Artists, an artist's albums and the artist search, from Home's artists "View all". */
public class ArtistsTest extends ArtistAlbumScreens {

    @Test
    public void artistsPageInAndATapOpensThatArtistsAlbumsOnTop() {
        MainActivity a = open(R.id.tv_home_artist_all, R.id.rv_cat, 12);
        tap(shown(a, R.id.rv_cat), 3);
        waitUntil(() -> count(a, R.id.rv_albums) == 1);
        assertEquals("Velvet Harbor", text(a, R.id.tv_artist));
        // A touch at the centre of the artist name must be taken by the albums screen; the back
        // stack still holding 2 entries shows that nothing below it was opened.
        touch(a, shown(a, R.id.tv_artist)); // lands on this screen, not on the artists grid under it
        assertEquals(2, a.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aSubmittedArtistSearchShowsMatchesThatOpenTheirAlbums() {
        MainActivity a = open(R.id.tv_home_artist_all, R.id.rv_cat, 12);
        searchView(a).setQuery("lo fi", true);
        // Submitting stores the query URL-encoded in AppConfig.searchQuery, with the space
        // becoming %20.
        assertEquals("lo%20fi", AppConfig.searchQuery);
        waitUntil(() -> count(a, R.id.rv_cat) == 1);
        assertEquals("Search artists", a.getSupportActionBar().getTitle());
        tap(shown(a, R.id.rv_cat), 0);
        waitUntil(() -> count(a, R.id.rv_albums) == 2);
        assertEquals("Lo Fi Collective", text(a, R.id.tv_artist));
    }

    @Test
    public void anArtistsAlbumsOpenOneOrAllSongsAndSearch() {
        MainActivity a = open(R.id.tv_home_artist_all, R.id.rv_cat, 12);
        tap(shown(a, R.id.rv_cat), 1);
        waitUntil(() -> count(a, R.id.rv_albums) == 2);
        tap(shown(a, R.id.rv_albums), 1);
        // Row 1 of this artist's albums opens album 12; the all-songs row then opens the same
        // activity with type Artists and the artist's own id 2.
        assertOpened(a, "Albums", "12", "Lo Fi Rooftops");
        shown(a, R.id.ll_artist_all_songs).performClick();
        assertOpened(a, "Artists", "2", "Lo Fi Collective");
        searchView(a).setQuery("harbor", true);
        waitUntil(() -> count(a, R.id.rv_albums) == 1);
        assertEquals("Search albums", a.getSupportActionBar().getTitle());
    }

    @Test
    public void artistsRetryOfflineAndAnArtistWithoutAlbumsShowsNoData() {
        MainActivity a = start();
        // The label is clicked with the network off, and click waits for the retry button, so the
        // offline empty view is up before the network comes back.
        whileOffline(() -> click(a, R.id.tv_home_artist_all, R.id.btn_empty_try));
        assertEquals("No internet connection", text(a, R.id.tv_empty_msg));
        shown(a, R.id.btn_empty_try).performClick();
        waitUntil(() -> count(a, R.id.rv_cat) == 12);
        // Row 11, the last artist, has no albums, so its screen shows the empty message instead of
        // a list.
        tap(shown(a, R.id.rv_cat), 11);
        waitUntil(() -> shown(a, R.id.tv_empty_msg) != null);
        assertEquals("No albums found", text(a, R.id.tv_empty_msg));
    }

    @Test
    public void artistsPageOnAfterALoadMoreFoundNoNetwork() throws Exception {
        MainActivity a = start();
        asksPageTwoAfterAnOfflineLoadMore(a, () -> a.findViewById(R.id.tv_home_artist_all).performClick(), R.id.rv_cat);
    }

    @Test
    public void anUnauthorisedArtistPageShowsTheServersMessage() throws Exception {
        MainActivity a = start();
        // Requests from here on reach a server refusing with "Key expired", so opening the artists
        // screen must end in that dialog.
        HttpServer refusing = refusingServer("Key expired");
        a.findViewById(R.id.tv_home_artist_all).performClick();
        assertRefused(refusing, "Key expired");
    }
}

/** Steps the artist and album screen tests share. */
abstract class ArtistAlbumScreens extends AppTestBase {

    /** Home's "View all" label opens a list screen; waits for its rows. */
    MainActivity open(int label, int list, int rows) {
        MainActivity a = start();
        click(a, label, list);
        // Waits for the exact count, so a caller passing 13 expects the loading row as well as
        // twelve items.
        waitUntil(() -> count(a, list) == rows);
        return a;
    }

    static void click(MainActivity a, int id, int shows) {
        // Clicks the view with this id, then waits until the view with id shows is on screen;
        // shown returns null until then.
        shown(a, id).performClick();
        waitUntil(() -> shown(a, shows) != null);
    }

    static int count(MainActivity a, int list) {
        RecyclerView view = shown(a, list);
        // Returns -1 while the list or its adapter does not exist yet, so wait conditions that
        // compare the count stay false instead of throwing.
        return view == null || view.getAdapter() == null ? -1 : view.getAdapter().getItemCount();
    }

    static void assertOpened(MainActivity a, String type, String id, String name) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Class name, then type, id and name with no separator between them, so one assertEquals
        // reports every field; for example, Albums, 12 and Lo Fi Rooftops read "Albums12Lo Fi
        // Rooftops".
        assertEquals("com.vpapps.onlinemp3.SongByCatActivity " + type + id + name, i.getComponent().getClassName()
                + " " + i.getStringExtra("type") + i.getStringExtra("id") + i.getStringExtra("name"));
    }

    static void assertRefused(HttpServer refusing, String message) {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The server is stopped before the assert, so a failing message check does not leave it
        // running.
        refusing.stop(0);
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** A finger tap on the window at the centre of this view. */
    static void touch(MainActivity a, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Window coordinates of the centre: the view's window offset plus half its size; a view at
        // (0, 200) that is 100 wide and 40 high gives (50, 220).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = a.getWindow().getDecorView();
        // Dispatched to the decor view rather than to the target, so the window's own hit testing
        // picks the view, as it would for a finger.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitUntil(() -> true);
    }

    /** Runs the step with the network cut, then brings it back. */
    static void whileOffline(Runnable step) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network so that it can be restored after offline() has replaced it.
        NetworkInfo on = cm.getActiveNetworkInfo();
        offline();
        step.run();
        // Restored even though the step may have left screens waiting, so later requests in the
        // test go out normally.
        shadowOf(cm).setActiveNetworkInfo(on);
    }
}
