/*
 * Shows a paged list of online songs in a vertical RecyclerView, fetching one page at a time
 * through SongsTask and appending each page to the songs list. loadSongs requests the current
 * page, and its callback either appends the results and calls showSongs, or stores an error
 * message and calls refreshView, which replaces the list with an error layout that has a retry
 * button. An endless scroll listener adds a null placeholder row, sets loadingMore and calls
 * loadSongs again. The task's onStart removes that placeholder. Tapping a song copies the list
 * into AppConfig's play queue and starts PlayerService, and submitting a search opens
 * SearchAllFragment.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SongAdapter;
import app.listeners.AdapterCallback;
import app.listeners.ItemClickListener;
import app.listeners.SongsCallback;
import app.models.Album;
import app.models.Playlist;
import app.models.Song;
import app.tasks.SongsTask;

import com.EDM.TikTok.TopMusic.R;
import com.vpapps.onlinemp3.PlayerService;
import com.vpapps.utils.AppConfig;
import com.vpapps.utils.BusProvider;
import com.vpapps.utils.EndlessScrollListener;
import com.vpapps.utils.MusicHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OnlineSongsFragment extends Fragment {

    /**
     * Compared with AppConfig.addedFrom to tell whether the current play queue was built from this
     * list; it is never reassigned in this class.
     */
    private String category = "all";
    /**
     * Next page number to request. It starts at 1 and grows only after a non-empty page arrives,
     * so a failed or empty request asks for the same page again.
     */
    private int page = 1;
    private ArrayList<Song> songs;
    private SongAdapter songAdapter;
    private RecyclerView recyclerView;
    /**
     * allLoaded blocks further scroll loads once a page comes back empty. loadingMore, once set,
     * stays true, so later pages notify the existing adapter instead of building a new one.
     * isLoading stops overlapping load-more requests while the null placeholder row is in the
     * list.
     */
    private Boolean allLoaded = false, loadingMore = false, isLoading = false;
    private FrameLayout emptyLayout;
    private CircularProgressBar progressBar;
    /**
     * Holds one of three string resources, and refreshView compares it against them to pick the
     * error layout.
     */
    private String errorMessage;
    private MusicHelper songHelper;

    public OnlineSongsFragment() {
        // Required empty public constructor
    }

    /**
     * With no network, no task is started and the callbacks never run, so this branch must itself
     * undo a pending load-more before showing the internet error.
     */
    private void loadSongs() {
        if (!songHelper.isNetworkAvailable()) {
            errorMessage = getString(R.string.err_internet_not_conn);
            // A load-more that cannot start takes its placeholder away, so the next scroll asks again.
            if (isLoading) {
                songs.remove(songs.size() - 1);
                songAdapter.notifyItemRemoved(songs.size());
                isLoading = false;
            }
            refreshView();
            return;
        }

        // The request is built once, with the page value at this moment, the fixed "all_songs"
        // type and empty filters.
        SongsTask songsTask = new SongsTask(new SongsCallback() {
            @Override
            public void onStart() {
                // Drops the null loading row that the scroll listener appended. notifyItemRemoved
                // uses the new size because it equals the removed index: with 20 songs plus the
                // placeholder, the size falls from 21 to 20 and item 20 is removed.
                if (loadingMore) {
                    songs.remove(songs.size() - 1);
                    songAdapter.notifyItemRemoved(songs.size());
                }

                // The full-screen progress bar replaces the list only on a first load, while the
                // list is still empty.
                if (songs.size() == 0) {
                    songs.clear();
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onEnd(String success, String not_approved, String message, ArrayList<Song> songs1) {
                // The task can finish after the fragment has detached; without an activity, no
                // strings or views are touched.
                if (getActivity() != null) {
                    // "1" means the server answered. A not_approved of "-1" then shows the
                    // server's message in an unauthorized dialog instead of adding songs.
                    if (success.equals("1")) {
                        if (not_approved.equals("-1")) {
                            songHelper.showUnauthorizedDialog(getString(R.string.error_unauth_access), message);
                        } else {
                            if (songs1.size() != 0) {
                                songs.addAll(songs1);
                                // When playback was started from this list, the play queue is
                                // replaced with the grown list, and an empty Playlist event is
                                // posted on the bus.
                                if (loadingMore && AppConfig.addedFrom.equals(category)) {
                                    AppConfig.playQueue.clear();
                                    AppConfig.playQueue.addAll(songs);
                                    try {
                                        BusProvider.getInstance().post(new Playlist("", "", null));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // For example, page 1 returns songs and page becomes 2, so the
                                // next scroll asks for page 2.
                                page = page + 1;
                                showSongs();
                            } else {
                                // An empty page marks the end. refreshView shows the no-songs
                                // layout only if the list itself is still empty.
                                allLoaded = true;
                                errorMessage = getString(R.string.err_no_songs_found);
                                refreshView();
                            }
                        }
                    } else {
                        errorMessage = getString(R.string.err_server);
                        refreshView();
                    }
                    // Runs for every reply that arrives while attached, hiding the spinner and
                    // releasing the load-more guard.
                    progressBar.setVisibility(View.GONE);
                    isLoading = false;
                }
            }
        }, songHelper.buildRequest("all_songs", page, "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", null));
        songsTask.execute();
    }

    private void showSongs() {
        // The first page builds the adapter and attaches it; later pages only tell the existing
        // adapter that the data changed.
        if (!loadingMore) {
            songAdapter = new SongAdapter(getActivity(), songs, new AdapterCallback() {
                @Override
                public void onDataChanged() {

                }

                @Override
                public void onItemClick(int position) {
                    songHelper.handleItemClick(position, "");
                }
            }, "online");
            recyclerView.setAdapter(songAdapter);
            refreshView();
        } else {
            songAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so bus events reach this fragment only between
        // onStart and onStop.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        BusProvider.getInstance().unregister(this);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        // Must exist before loadSongs runs, because that method checks the network and builds the
        // request through it.
        songHelper = new MusicHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {

                AppConfig.isOnline = true;
                // The queue is rebuilt only when it came from another source. A second tap within
                // this list keeps the queue and just moves playPosition.
                if (!AppConfig.addedFrom.equals(category)) {
                    AppConfig.playQueue.clear();
                    AppConfig.playQueue.addAll(songs);
                    AppConfig.addedFrom = category;
                    AppConfig.isNewQueue = true;
                }
                AppConfig.playPosition = position;

                // The play action is sent only after the queue and position have been set in
                // AppConfig.
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });

        songs = new ArrayList<>();

        emptyLayout = (FrameLayout) view.findViewById(R.id.fl_empty);

        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_song_by_cat);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_song_by_cat);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Only one load-more runs at a time, and none after an empty page. The null entry
                // becomes a loading row, and the fetch is posted to the main looper instead of
                // running inside the scroll callback.
                if (!allLoaded && !isLoading) {
                    isLoading = true;
                    songs.add(null);
                    songAdapter.notifyItemInserted(songs.size() - 1);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingMore = true;
                            loadSongs();
                        }
                    }, 0);
                }
            }
        });

        loadSongs();

        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Redraws the rows, then removes the sticky event so it is not delivered again on the next
     * registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album event) {
        // songAdapter is null until the first page has loaded.
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
        BusProvider.getInstance().removeStickyEvent(event);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {

            // Only spaces are encoded: "deep house" becomes "deep%20house", and other characters
            // stay as typed.
            AppConfig.searchQuery = query.replace(" ", "%20");

            SearchAllFragment searchFragment = new SearchAllFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Hides the fragment whose index equals the back-stack entry count, for example index
            // 0 when nothing has been pushed yet, before adding the search fragment over it.
            ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
            ft.add(R.id.fragment, searchFragment, getString(R.string.search));
            ft.addToBackStack(getString(R.string.search));
            ft.commit();
            // Returning false lets the SearchView also carry out its default submit action.
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first means this fragment's menu holds only the search item.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        // Show the search item in the action bar if there is room, as a collapsible action view
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * Shows the list when it has songs. Otherwise it rebuilds the empty area from scratch with an
     * error layout and a retry button that calls loadSongs again.
     */
    public void refreshView() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.removeAllViews();
            View v = null;
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The layout is picked by comparing text with the three string resources, and each
            // message this class sets matches one of them.
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                v = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                v = layoutInflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                v = layoutInflater.inflate(R.layout.layout_err_server, null);
            }
            ((TextView) v.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            v.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadSongs();
                }
            });
            emptyLayout.addView(v);
        }
    }
}
