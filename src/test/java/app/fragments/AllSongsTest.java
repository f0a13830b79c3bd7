package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import app.AppTestBase;

import com.EDM.TikTok.TopMusic.R;
import com.vpapps.onlinemp3.MainActivity;
import com.vpapps.utils.AppConfig;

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
        for (int i = 0; i < 100 && list.findViewHolderForAdapterPosition(10) == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertNotNull(list.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.tv_loading));
        waitUntil(() -> list.getAdapter().getItemCount() == 20 && list.findViewById(R.id.tv_loading) == null);

        tap(list, 12);
        assertEquals("action.ACTION_PLAY", startedService().getAction());
        assertEquals(12, AppConfig.playPosition);
        assertEquals(20, AppConfig.playQueue.size());
        assertEquals("Glass Rain", AppConfig.playQueue.get(12).getTitle());
    }
}
