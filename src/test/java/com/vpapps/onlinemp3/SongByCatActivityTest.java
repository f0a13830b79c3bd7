/*
 * Opens SongByCatActivity with the intents the dashboard really sends (an album row tap, a banner
 * click) and with hand-built type, id and name extras. For each, it checks the toolbar title, the
 * song rows, and what a tap on the last row leaves in the shared AppConfig play queue and
 * position. A second test starts with no network and checks that the retry button loads the album
 * once the connection is restored. The base class resets the queue before each test.
 */
package com.vpapps.onlinemp3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.AppTestBase;
import app.models.Song;

import com.EDM.TikTok.TopMusic.R;
import com.vpapps.utils.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The songs of a category, album, artist or banner, opened with the extras the screens send. */
public class SongByCatActivityTest extends AppTestBase {

    @Test
    public void eachKindListsItsSongsUnderItsNameAndATapPlaysAndMarksThem() {
        MainActivity home = start();
        // Row 3 of Home's album list is tapped. The intent MainActivity starts in answer is then
        // read back and opened by plays().
        tap(shown(home, R.id.rv_home_albums), 3);
        plays(shadowOf(home).getNextStartedActivity(), "Harbor Nights", "Harbor Lights", "Slow Tide Waltz");
        // Only the banner pages the pager currently holds are searched, and only the one titled
        // "Fresh This Week" is clicked.
        ViewGroup banners = shown(home, R.id.viewPager_home);
        for (int i = 0; i < banners.getChildCount(); i++) {
            TextView name = banners.getChildAt(i).findViewById(R.id.tv_banner_name);
            if (name.getText().toString().equals("Fresh This Week")) {
                banners.getChildAt(i).performClick();
            }
        }
        plays(shadowOf(home).getNextStartedActivity(), "Fresh This Week",
                "Reed Lullaby", "Hollow Reed Song", "Warm Afternoon", "Saffron Loop Theme");
        // The type extra carries the string resource's text, not its id, because listOf resolves
        // it.
        plays(listOf(home, R.string.categories, "9", "Lo Fi Beats"), "Lo Fi Beats", "Lo Fi Morning", "Rainy Lo Fi Loop");
        // The list is kept so the play marker can be checked on it after playback starts.
        RecyclerView list = plays(listOf(home, R.string.artist, "5", "Quiet Engine"), "Quiet Engine", "Idle Gears", "Quiet Circuit");
        // once PlayerService plays the tapped song, its row is marked
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppConfig.playQueue.get(1).getUrl()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The service is built directly with ACTION_PLAY. The media info registered just above
        // lets the shadow player prepare queue entry 1, which is the tapped last song.
        Robolectric.buildService(PlayerService.class, new Intent(PlayerService.ACTION_PLAY)).create().startCommand(0, 1);
        // Polls until row 1's title gains the marker prefix that shows it as playing.
        waitUntil(() -> ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.tv_song_title)).getText().toString().equals("\u25b6 Quiet Circuit"));
    }

    @Test
    public void offlineShowsTheRetryViewThatLoadsOnceOnline() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved before it is cut, so it can be put back before the retry.
        NetworkInfo online = manager.getActiveNetworkInfo();
        offline();
        SongByCatActivity screen = Robolectric.buildActivity(SongByCatActivity.class,
                listOf(app, R.string.albums, "4", "Harbor Nights")).setup().get();
        // The first load found no connection, so the empty view shows its message instead of the
        // list.
        assertEquals("No internet connection", text(screen, R.id.tv_empty_msg));
        shadowOf(manager).setActiveNetworkInfo(online);
        shown(screen, R.id.btn_empty_try).performClick();
        waitUntil(() -> shown(screen, R.id.rv_song_by_cat) != null);
        // After the retry, the album's two songs are listed.
        assertEquals(2, ((RecyclerView) shown(screen, R.id.rv_song_by_cat)).getAdapter().getItemCount());
    }

    private static Intent listOf(Context context, int type, String id, String name) {
        return new Intent(context, SongByCatActivity.class).putExtra("type", context.getString(type))
                .putExtra("id", id).putExtra("name", name);
    }

    /** Opens the screen: it shows these songs under this title, and a tap on the last plays them. */
    private static RecyclerView plays(Intent intent, String title, String... songs) {
        // setup() runs the activity through to resumed, so its load starts here.
        SongByCatActivity screen = Robolectric.buildActivity(SongByCatActivity.class, intent).setup().get();
        waitUntil(() -> shown(screen, R.id.rv_song_by_cat) != null);
        assertEquals(title, screen.getSupportActionBar().getTitle());
        tap(shown(screen, R.id.rv_song_by_cat), songs.length - 1);
        assertEquals("action.ACTION_PLAY", startedService().getAction());
        assertEquals(songs.length - 1, AppConfig.playPosition);
        List<String> queue = new ArrayList<>();
        for (Song song : AppConfig.playQueue) {
            queue.add(song.getTitle());
        }
        // The whole list is queued in order, not just the tapped song. For example, three songs
        // means row 2 is tapped, playPosition is 2 and the queue holds all three titles.
        assertEquals(List.of(songs), queue);
        return shown(screen, R.id.rv_song_by_cat);
    }
}
