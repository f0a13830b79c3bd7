/*
 * Shows a paged list of the latest songs fetched from the server through SongsTask. Another page
 * is appended each time the list is scrolled near its end. The songs list, the page counter and
 * three flags hold the paging state. loading blocks overlapping fetches, reloading separates the
 * first page from appended pages, and noSongsFound stops paging once a page comes back empty.
 * Tapping a song loads this list into the shared player queue when it came from another source,
 * sets the play position and starts PlayerService. Between onStart and onStop the fragment listens
 * on the event bus so it can refresh rows on sticky Album events.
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

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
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

import androidx.core.view.MenuItemCompat;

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

public class LatestFragment extends Fragment {

    private RecyclerView recyclerView;
    private FrameLayout emptyContainer;
    private CircularProgressBar progressBar;
    private SearchView searchView;
    private MusicHelper musicHelper;

    private SongAdapter adapter;
    private ArrayList<Song> songs;
    /**
     * Next page to request. It starts at 1 and grows only after a non-empty page arrives, so a
     * failed or empty fetch asks for the same page again.
     */
    private int page = 1;
    /**
     * loading is true from a load-more trigger until the response or the offline branch. reloading
     * stays true after the first load-more, so later pages update the existing adapter.
     * noSongsFound is never reset here.
     */
    private Boolean noSongsFound = false, reloading = false, loading = false;
    private String errorText;
    /**
     * Stored in AppConfig.addedFrom to mark the player queue as coming from this screen.
     */
    private String sourceKey = "lat";

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clears existing items first so the search item appears only once.
        menu.clear();

        menuInflater.inflate(R.menu.menu_search, menu);

        // show if room, collapsible action view
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String newText) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Ignored until the first page has built the adapter, and while the search view is
            // collapsed.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(query);

                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest, container, false);
        setHasOptionsMenu(true);

        musicHelper = new MusicHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String receiver) {

                AppConfig.playbackRequested = true;
                // The queue is replaced only when it came from another screen. Repeated taps here
                // keep the current queue and only move playPosition, while sourceChanged records
                // that the queue was swapped.
                if (!AppConfig.addedFrom.equals(sourceKey)) {
                    AppConfig.currentSongs.clear();
                    AppConfig.currentSongs.addAll(songs);
                    AppConfig.addedFrom = sourceKey;
                    AppConfig.sourceChanged = true;
                }

                AppConfig.playPosition = position;

                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                // The action string is how PlayerService is asked to start playing at
                // AppConfig.playPosition.
                getActivity().startService(intent);
            }
        });

        songs = new ArrayList<>();
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_latest);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_latest);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);

        // load more listener
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int total) {
                // Blocks a second fetch while one is in flight and stops paging after an empty
                // page.
                if (!noSongsFound && !loading) {
                    loading = true;
                    // A zero delay still defers the fetch to a later pass of the main looper,
                    // after the scroll callback returns.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Makes showSongs notify the existing adapter instead of building a
                            // new one.
                            reloading = true;
                            fetchSongs();
                        }
                    }, 0);
                }
            }
        });

        // The first page is requested as soon as the view exists.
        fetchSongs();
        return view;
    }

    private void fetchSongs() {
        if (musicHelper.isOnline()) {
            new SongsTask(new SongsCallback() {
                @Override
                public void onStart() {
                    // The spinner shows only while nothing is listed. When pages are already
                    // shown, the list stays visible during a load-more.
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String result, String errorCode, String errorMsg, ArrayList<Song> songsArrayList) {

                    // Responses that arrive after the fragment is detached are dropped without
                    // touching views.
                    if (getActivity() != null) {
                        // Any result other than "1" counts as a server error. Within "1",
                        // errorCode "-1" shows an unauthorized-access error and leaves the list
                        // and page unchanged.
                        if (result.equals("1")) {
                            if (errorCode.equals("-1")) {
                                musicHelper.showError(getString(R.string.error_unauth_access), errorMsg);
                            } else {
                                if (songsArrayList.size() != 0) {
                                    songs.addAll(songsArrayList);
                                    // Applies only to appended pages while the player queue is
                                    // this screen's list. The queue is refreshed to the longer
                                    // list and an empty Playlist is posted on the bus; any
                                    // exception from posting is printed and ignored.
                                    if (reloading && AppConfig.addedFrom.equals(sourceKey)) {
                                        AppConfig.currentSongs.clear();
                                        AppConfig.currentSongs.addAll(songs);
                                        try {
                                            BusProvider.getInstance().post(new Playlist("", "", null));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    page++;
                                    showSongs();
                                } else {
                                    // The empty page stops further scroll-triggered fetches.
                                    // updateEmptyView shows the panel only when no songs are
                                    // listed, so pages loaded earlier stay visible.
                                    noSongsFound = true;
                                    errorText = getString(R.string.err_no_songs_found);
                                    updateEmptyView();
                                }
                            }
                        } else {
                            errorText = getString(R.string.err_server);
                            updateEmptyView();
                        }
                        progressBar.setVisibility(View.GONE);
                        // Cleared after every response handled while attached, so the next scroll
                        // can fetch again.
                        loading = false;
                    }
                }
            }, musicHelper.buildRequest("latest", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
        } else {
            errorText = getString(R.string.err_internet_not_conn);
            updateEmptyView();
            loading = false;
        }
    }

    private void showSongs() {
        // The first successful page creates the adapter over the songs list. Later pages are added
        // to that same list and only need a notify.
        if (!reloading) {
            adapter = new SongAdapter(getActivity(), songs, new AdapterCallback() {
                @Override
                public void onDataChanged() {

                }

                @Override
                public void onItemClick(int position) {
                    musicHelper.playSong(position, "");
                }
            }, "online");
            recyclerView.setAdapter(adapter);
            updateEmptyView();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits bus delivery to while the
        // fragment is started.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        BusProvider.getInstance().unregister(this);
        super.onStop();
    }

    /**
     * Being sticky, an Album event posted before registration is still delivered on register. It
     * is removed after handling so it is not delivered again. The try block covers the case where
     * no page has built the adapter yet.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album position) {
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        BusProvider.getInstance().removeStickyEvent(position);
    }

    /**
     * The layout is chosen by comparing errorText with the three error strings, for example the
     * no-internet text selects the internet-error layout. Retry calls fetchSongs, which asks again
     * for the current page.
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
            if (errorText.equals(getString(R.string.err_no_songs_found))) {
                view = li.inflate(R.layout.layout_err_nodata, null);
            } else if (errorText.equals(getString(R.string.err_internet_not_conn))) {
                view = li.inflate(R.layout.layout_err_internet, null);
            } else if (errorText.equals(getString(R.string.err_server))) {
                view = li.inflate(R.layout.layout_err_server, null);
            }
            TextView textView = (TextView) view.findViewById(R.id.tv_empty_msg);
            textView.setText(errorText);
            view.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fetchSongs();
                }
            });
            emptyContainer.addView(view);
        }
    }
}
