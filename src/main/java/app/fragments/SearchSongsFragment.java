/*
 * Runs a paged song search and keeps the player's queue in step with it. onCreateView starts the
 * first page, the scroll listener requests further pages, and a submitted query resets page, flags
 * and list before fetching again. Each path goes through fetchSongs, whose SongsTask callback
 * appends results and calls showSongs or updateEmptyView. Through AppConfig it shares playQueue,
 * playPosition and addedFrom with the player. A tap copies this list into the queue unless
 * addedFrom already names this screen, and later pages are copied in while it does.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SongAdapter;
import app.listeners.AdapterCallback;
import app.listeners.ItemClickListener;
import app.listeners.SongsCallback;
import app.models.Album;
import app.models.Song;
import app.tasks.SongsTask;

import com.EDM.TikTok.TopMusic.R;
import com.vpapps.onlinemp3.MainActivity;
import com.vpapps.onlinemp3.PlayerService;
import com.vpapps.utils.AppConfig;
import com.vpapps.utils.BusProvider;
import com.vpapps.utils.EndlessScrollListener;
import com.vpapps.utils.MusicHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Paged song search for AppConfig.searchQuery. Tapping a song makes this list the player's queue.
 */
public class SearchSongsFragment extends Fragment {

    private RecyclerView recyclerView;
    private FrameLayout emptyContainer;
    private CircularProgressBar progressBar;
    private MusicHelper musicHelper;

    private SongAdapter adapter;
    private ArrayList<Song> songs;
    /**
     * Next page to request. It is reset to 1 on submit and raised only after a non-empty page, so
     * errors and retries ask for the same page.
     */
    private int page = 1;
    /**
     * noSongsFound stops paging after an empty page. loading blocks overlapping page requests.
     * reloading makes later pages reuse the existing adapter.
     */
    private Boolean noSongsFound = false, reloading = false, loading = false;
    /**
     * Holds one of the three error strings, and updateEmptyView picks its layout by comparing
     * against them.
     */
    private String errorText;
    /** Counts the requests made, so that a reply to an earlier one (an older query's) is dropped. */
    private int searches = 0;
    /**
     * Compared with AppConfig.addedFrom to tell whether the player's queue was taken from this list.
     */
    private String sourceKey = "search_songs";

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clears other menu items so only the search item from menu_search appears.
        menu.clear();

        menuInflater.inflate(R.menu.menu_search, menu);

        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * A submitted query starts the search again from page 1 in this screen.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            if (musicHelper.isNetworkAvailable()) {
                page = 1;
                reloading = false;
                noSongsFound = false;
                // Only spaces are encoded, so "chill mix" is stored as "chill%20mix" for the
                // request.
                AppConfig.searchQuery = query.replace(" ", "%20");
                // The queue no longer matches this list, so the next tap replaces it.
                if (AppConfig.addedFrom.equals(sourceKey)) {
                    AppConfig.addedFrom = "";
                }
                // Emptying songs before the fetch makes onStart see size 0 and show the spinner
                // instead of the old rows.
                songs.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                fetchSongs();
            } else {
                Toast.makeText(getActivity(), getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Returning false leaves typing to the SearchView's default handling, and no request
            // is sent until submit.
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest, container, false);
        setHasOptionsMenu(true);

        musicHelper = new MusicHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {

                AppConfig.isOnline = true;
                // The queue is replaced only when it came from another source. Otherwise each new
                // page was already copied into it, so the position can be used directly.
                if (!AppConfig.addedFrom.equals(sourceKey)) {
                    AppConfig.playQueue.clear();
                    AppConfig.playQueue.addAll(songs);
                    AppConfig.addedFrom = sourceKey;
                }

                // When the queue was not replaced above, position is applied to the queue as it
                // already stands.
                AppConfig.playPosition = position;

                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                // The queue and position are set before the service starts, so they are in place
                // when the play action arrives.
                getActivity().startService(intent);
            }
        });
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_songs));

        songs = new ArrayList<>();
        progressBar = view.findViewById(R.id.pb_latest);
        recyclerView = view.findViewById(R.id.rv_latest);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        emptyContainer = view.findViewById(R.id.fl_empty);

        // load more listener
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int total) {
                if (!noSongsFound && !loading) {
                    loading = true;
                    // A zero-delay post moves the fetch to the next pass of this thread's looper,
                    // after the scroll callback returns.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Set before fetching so the result is appended through
                            // notifyDataSetChanged, and is copied into the queue when the queue
                            // came from this list.
                            reloading = true;
                            fetchSongs();
                        }
                    }, 0);
                }
            }
        });

        // First page for the current AppConfig.searchQuery. reloading is false, so its result
        // builds the adapter.
        fetchSongs();
        return view;
    }

    private void fetchSongs() {
        if (musicHelper.isNetworkAvailable()) {
            // Each request takes a fresh number. If searches is 6, this one is 7, and a submit
            // that raises searches to 8 before the reply makes the check below drop reply 7.
            final int search = ++searches;
            // The request captures page and AppConfig.searchQuery when it is built. It passes
            // "songs" where the artist screen passes "artist".
            new SongsTask(new SongsCallback() {
                @Override
                public void onStart() {
                    // The spinner and hiding happen only before the first page.
                    if (songs.size() == 0) {
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String result, String errorCode, String errorMsg, ArrayList<Song> songsArrayList) {
                    if (search != searches) {
                        return;
                    }
                    // A detached fragment has no activity, so the reply is dropped before any
                    // getString or view call.
                    if (getActivity() != null) {
                        // result "1" with errorCode "-1" shows the unauthorized-access error and
                        // leaves songs and page unchanged.
                        if (result.equals("1")) {
                            if (errorCode.equals("-1")) {
                                musicHelper.showError(getString(R.string.error_unauth_access), errorMsg);
                            } else {
                                if (songsArrayList.size() != 0) {
                                    songs.addAll(songsArrayList);
                                    // If the player is playing from this list, the grown list is
                                    // copied into the queue.
                                    if (reloading && AppConfig.addedFrom.equals(sourceKey)) {
                                        // On a first page reloading is false, so nothing is
                                        // copied, and the queue is taken over only by a tap.
                                        // Example: after a tap on page 1, page 2 arrives with
                                        // reloading true and the queue grows to the full list.
                                        AppConfig.playQueue.clear();
                                        AppConfig.playQueue.addAll(songs);
                                    }
                                    page++;
                                    showSongs();
                                } else {
                                    // With songs already shown, updateEmptyView keeps the list,
                                    // and with none it shows the no-data layout. Either way,
                                    // scrolling stops loading.
                                    noSongsFound = true;
                                    errorText = getString(R.string.err_no_songs_found);
                                    updateEmptyView();
                                }
                            }
                        } else {
                            errorText = getString(R.string.err_server);
                            updateEmptyView();
                        }
                        // Runs for every outcome of the current reply, so the spinner hides and
                        // loading allows the next scroll load.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, musicHelper.buildRequest("song_search", page, "", "", AppConfig.searchQuery, "songs", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
        } else {
            // When offline, the error layout shows only if no songs are loaded. Clearing loading
            // lets a later scroll try again.
            errorText = getString(R.string.err_internet_not_conn);
            updateEmptyView();
            loading = false;
        }
    }

    /**
     * The first page of a query builds the adapter over songs. Later pages notify it.
     */
    private void showSongs() {
        // reloading is false for the first page after onCreateView or a submit. The new adapter
        // wraps the same songs list that onEnd appends to.
        if (!reloading) {
            adapter = new SongAdapter(getActivity(), songs, new AdapterCallback() {
                @Override
                public void onDataChanged() {

                }

                @Override
                public void onItemClick(int position) {
                    // Row taps reach musicHelper.playSong with the position and an empty type.
                    musicHelper.playSong(position, "");
                }
            }, "online");
            recyclerView.setAdapter(adapter);
            // Swaps the spinner state for the list, since songs is non-empty now.
            updateEmptyView();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started. A sticky Album posted while stopped arrives at the next
        // registration.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        BusProvider.getInstance().unregister(this);
        super.onStop();
    }

    /**
     * Sticky, so an Album event posted before registration is still delivered. adapter is null
     * until the first page arrives.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album album) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Removed so the same event is not delivered again at the next onStart.
        BusProvider.getInstance().removeStickyEvent(album);
    }

    /**
     * The error layout is picked by matching errorText against the three error strings. The retry
     * button fetches the current page again.
     */
    public void updateEmptyView() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            View view = null;
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // errorText must equal one of these three strings when songs is empty. It is set right
            // before each call that can reach this branch.
            if (errorText.equals(getString(R.string.err_no_songs_found))) {
                view = li.inflate(R.layout.layout_err_nodata, null);
            } else if (errorText.equals(getString(R.string.err_internet_not_conn))) {
                view = li.inflate(R.layout.layout_err_internet, null);
            } else if (errorText.equals(getString(R.string.err_server))) {
                view = li.inflate(R.layout.layout_err_server, null);
            }
            TextView textView = view.findViewById(R.id.tv_empty_msg);
            textView.setText(errorText);
            view.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry fetches again with the unchanged page and reloading flag.
                    fetchSongs();
                }
            });
            emptyContainer.addView(view);
        }
    }
}
