/*
 * Runs MainActivity against the API catalogue. It checks that Home comes up with its lists and
 * title, then follows a tapped trending song through the play queue, PlayerService, the
 * now-playing bar and the local database's recent songs.
 */
package com.vpapps.onlinemp3;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.AppTestBase;

import com.EDM.TikTok.TopMusic.R;
import com.vpapps.utils.AppConfig;
import com.vpapps.utils.LocalDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The start and playback: the dashboard comes up with Home filled from the API, and a tapped
 * song is queued, played by PlayerService, recorded as recent and shown in the now-playing bar.
 */
public class StartAndPlayTest extends AppTestBase {

    @Test
    public void startShowsTheDashboardWithHomeFromTheApi() {
        MainActivity activity = start();
        // The space view is looked up with findViewById, not shown(), and only its visibility is
        // asserted.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.space).getVisibility());
        RecyclerView trending = shown(activity, R.id.rv_home_songs);
        assertEquals(10, trending.getAdapter().getItemCount());
        RecyclerView artists = shown(activity, R.id.rv_home_artist);
        assertEquals(10, artists.getAdapter().getItemCount());
        assertEquals("Home", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void aTappedSongIsQueuedPlayedRecordedAndShown() {
        MainActivity activity = start();
        // Tapping row 4 queues the whole trending list with playPosition 4.
        tap(shown(activity, R.id.rv_home_songs), 4);
        Intent play = startedService();
        assertEquals("action.ACTION_PLAY", play.getAction());
        assertEquals(4, AppConfig.playPosition);
        assertEquals("Harbor Lights", AppConfig.playQueue.get(4).getTitle());

        // Registers a 1000 ms clip with no preparation delay for the tapped song's URL, so the
        // shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppConfig.playQueue.get(4).getUrl()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The service is started with the very intent the app asked for.
        Robolectric.buildService(PlayerService.class, play).create().startCommand(0, 1);
        waitUntil(() -> text(activity, R.id.tv_now_playing_title).equals("Harbor Lights"));
        assertEquals("Harbor Lights", PlayerService.playing.getTitle());
        // The song just played comes first in the recent list.
        assertEquals("Harbor Lights", new LocalDatabase(activity).getRecentSongs(true, "15").get(0).getTitle());
    }
}
