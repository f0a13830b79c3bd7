/*
 * Builds its list once in onCreateView from LocalDatabase, with no network request, and hands it
 * to a SongAdapter. A row tap goes from the adapter's callback to apiHelper.handleItemClick. The
 * ItemClickListener given to MusicHelper is the code that fills AppConfig and starts
 * PlayerService. Typing in the search item filters the adapter in place. Between onStart and
 * onStop the fragment is registered on the event bus, and an Album event redraws the rows.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SongAdapter;
import app.listeners.AdapterCallback;
import app.listeners.ItemClickListener;
import app.models.Album;
import app.models.Song;

import com.EDM.TikTok.TopMusic.R;
import com.vpapps.onlinemp3.PlayerService;
import com.vpapps.utils.AppConfig;
import com.vpapps.utils.BusProvider;
import com.vpapps.utils.LocalDatabase;
import com.vpapps.utils.MusicHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The Recent tab: the last 50 songs played, read from the local database when the view is built.
 * Tapping one makes this list the play queue.
 */
public class RecentSongsFragment extends Fragment {

    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    private RecyclerView recyclerView;
    private MusicHelper apiHelper;
    private ArrayList<Song> songs;
    /**
     * Stored in AppConfig.addedFrom when playback starts here, so the queue's source can be told
     * apart from other lists.
     */
    private String addedFrom = "recent_tab";
    private SearchView searchView;
    private SongAdapter adapter;

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started. A sticky Album posted while stopped is delivered at the
        // next registration.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        BusProvider.getInstance().unregister(this);
        super.onStop();
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String s) {
            // Filters only while the search view is expanded and after the adapter exists. A
            // collapsed view leaves the full list.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(s);
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            // Returns false on submit because the filter already follows every keystroke.
            return false;
        }

    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Other menu items are cleared so only the search item remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        LocalDatabase database = new LocalDatabase(getActivity());
        apiHelper = new MusicHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {

                // The database order changes with every song played, so the queue is always
                // replaced with the list as shown here.
                AppConfig.isOnline = true;
                AppConfig.playQueue.clear();
                AppConfig.playQueue.addAll(songs);
                AppConfig.addedFrom = addedFrom;
                // position indexes songs, the same list that was just copied into the queue, so
                // playback starts at the tapped song.
                AppConfig.playPosition = position;

                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                // The queue and position are set before the service is started, so they are in
                // place when the play action arrives.
                getActivity().startService(intent);
            }
        });

        songs = new ArrayList<>();
        // At most the 50 rows the database query returns are loaded, once per onCreateView. This
        // fragment does not refresh the list afterwards.
        songs.addAll(database.getRecentSongs(true, "50"));

        emptyContainer = rootView.findViewById(R.id.fl_empty);
        progressBar = rootView.findViewById(R.id.pb_song_by_cat);
        // There is no asynchronous load here, so the spinner is hidden at once.
        progressBar.setVisibility(View.GONE);
        recyclerView = rootView.findViewById(R.id.rv_song_by_cat);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setHasFixedSize(true);
        // Nested scrolling is turned off so the list does not pass its scroll on to a parent.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new SongAdapter(getActivity(), songs, new AdapterCallback() {
            @Override
            public void onDataChanged() {
            }

            @Override
            public void onItemClick(int position) {
                apiHelper.handleItemClick(position, "");
            }
        }, "online");
        recyclerView.setAdapter(adapter);
        // The empty check uses songs right after the database read, before any filter is applied.
        if (songs.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

        } else {
            // The no-data layout with retry hidden, because the list comes from the database.
            emptyContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyContainer.removeAllViews();
            View itemView = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView emptyText = itemView.findViewById(R.id.tv_empty_msg);
            emptyText.setText(getString(R.string.err_no_songs_found));
            itemView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(itemView);
        }

        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * sticky = true delivers an Album that was posted before this fragment registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(Album album) {
        // The Album is used only as a signal to redraw rows. adapter is set in onCreateView,
        // before onStart registers the fragment.
        adapter.notifyDataSetChanged();
        // Removing the sticky event keeps it from being delivered again at the next onStart.
        BusProvider.getInstance().removeStickyEvent(album);
    }

}
