/*
 * Checks the all-songs list opened by Home's trending "View all". It loads a first page of 10,
 * shows a loading row at position 10 once scrolled to the end, and reaches 20 rows with the second
 * page. A tap then starts playback with the whole loaded list as the queue. The second test
 * registers a Thrown subscriber on the app bus and posts a sticky Album before the first page
 * arrives. It checks that the songs fragment did not throw and that it still pages on.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import app.AppTestBase;
import app.models.Album;

import com.EDM.TikTok.TopMusic.R;
import com.vpapps.onlinemp3.MainActivity;
import com.vpapps.utils.AppConfig;
import com.vpapps.utils.BusProvider;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.Test;

/** Home's "View all" on trending: every song, paged with a loading row, and a tap plays. */
public class AllSongsTest extends AppTestBase {

    @Test
    public void viewAllPagesWithALoadingRowAndATapPlays() {
        MainActivity activity = start();
        shown(activity, R.id.tv_home_songs_all).performClick();
        waitUntil(() -> shown(activity, R.id.rv_song_by_cat) != null);
        RecyclerView list = shown(activity, R.id.rv_song_by_cat);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        assertEquals("All songs", activity.getSupportActionBar().getTitle());

        list.scrollToPosition(9);
        // Runs one main-looper task at a time, at most 100, and stops as soon as position 10 has a
        // holder, so the loading row is caught before later tasks replace it with page 2.
        for (int i = 0; i < 100 && list.findViewHolderForAdapterPosition(10) == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertNotNull(list.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.tv_loading));
        // Page 2 has arrived once there are 20 songs and no loading view is left.
        waitUntil(() -> list.getAdapter().getItemCount() == 20 && list.findViewById(R.id.tv_loading) == null);

        tap(list, 12);
        assertEquals("action.ACTION_PLAY", startedService().getAction());
        // The tapped position becomes the play position and the queue is all 20 loaded songs, so
        // row 12 is queue entry 12.
        assertEquals(12, AppConfig.playPosition);
        assertEquals(20, AppConfig.playQueue.size());
        assertEquals("Glass Rain", AppConfig.playQueue.get(12).getTitle());
    }

    /** Notes the subscribers that threw on the bus. */
    public static class Thrown {
        /**
         * The subscriber named by each SubscriberExceptionEvent, in the order the events are
         * posted.
         */
        final List<Object> by = new ArrayList<>();

        @Subscribe
        public void on(SubscriberExceptionEvent event) {
            by.add(event.causingSubscriber);
        }
    }

    @Test
    public void allSongsTakeASongStartedBeforeTheirFirstPageAndPageOnAfterALoadMoreFoundNoNetwork() throws Exception {
        MainActivity activity = start();
        Thrown thrown = new Thrown();
        BusProvider.getInstance().register(thrown);
        asksPageTwoAfterAnOfflineLoadMore(activity, () -> {
            shown(activity, R.id.tv_home_songs_all).performClick();
            // Runs the transaction now, so the all-songs fragment already exists, with its first
            // page still being asked for, when the sticky Album is posted.
            activity.getSupportFragmentManager().executePendingTransactions(); // the first page is still asked for
            BusProvider.getInstance().postSticky(new Album("24", "Reed Lullaby", "", ""));
        }, R.id.rv_song_by_cat);
        // Unregistered before asserting, so the shared bus does not keep this subscriber once the
        // test ends.
        BusProvider.getInstance().unregister(thrown);
        // No exception event may name an OnlineSongsFragment as the subscriber that threw.
        assertFalse(thrown.by.stream().anyMatch(subscriber -> subscriber instanceof OnlineSongsFragment));
    }
}
