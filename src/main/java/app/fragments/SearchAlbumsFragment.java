/*
 * Runs a paged album search and shows the results in a two-column grid. Submitting a query in the
 * action-bar search view resets the paging state and stores the query in AppConfig.searchQuery,
 * then calls loadAlbums. loadAlbums starts an AlbumListTask for the current page; its callback
 * appends each non-empty page to albums, and showAlbums either attaches a new AlbumAdapter or
 * refreshes the existing one. Scrolling near the end loads the next page through the same path,
 * guarded by loadingMore and noMoreAlbums. Empty or failed replies go through updateEmptyState,
 * whose retry button calls loadAlbums again.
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
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.EDM.TikTok.TopMusic.R;
import com.vpapps.onlinemp3.MainActivity;
import com.vpapps.onlinemp3.SongByCatActivity;
import com.vpapps.utils.AppConfig;
import com.vpapps.utils.EndlessScrollListener;
import com.vpapps.utils.MusicHelper;
import com.vpapps.utils.RecyclerItemClickListener;

import app.adapters.AlbumAdapter;
import app.callbacks.AlbumLoadCallback;
import app.listeners.ItemClickListener;
import app.models.Album;
import app.tasks.AlbumListTask;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class SearchAlbumsFragment extends Fragment {

    /**
     * Backing list for the grid: each AlbumAdapter is built over it, so clear and addAll here
     * change what the grid shows once the adapter is notified.
     */
    private ArrayList<Album> albums;
    /**
     * Next page to request: starts at 1, goes up by one after each non-empty reply, and goes back
     * to 1 on each submitted query.
     */
    private int page = 1;
    /**
     * noMoreAlbums stops scroll loads after an empty page until the next submit; reloadRequested
     * makes showAlbums refresh rather than replace the adapter; loadingMore keeps a second scroll
     * load from starting while one is pending.
     */
    private Boolean noMoreAlbums = false, reloadRequested = false, loadingMore = false;
    /**
     * Stays null until the first non-empty reply reaches showAlbums.
     */
    private AlbumAdapter albumsAdapter;
    private RecyclerView albumsRecycler;
    private MusicHelper helper;
    private CircularProgressBar progressBar;
    private FrameLayout emptyFrame;
    /**
     * updateEmptyState compares this value with string resources to pick its layout, so it has to
     * be set before each call.
     */
    private String errorMessage;
    /** Counts the requests made, so that a reply to an earlier one (an older query's) is dropped. */
    private int searches = 0;

    /**
     * The framework recreates fragments through this public no-argument constructor.
     */
    public SearchAlbumsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_albums, container, false);
        // The listener reads the album at pos from albumsAdapter, so it depends on an adapter
        // already being attached; catType is not used.
        helper = new MusicHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int pos, String catType) {
                Intent i = new Intent(getActivity(), SongByCatActivity.class);
                i.putExtra("type", getString(R.string.albums));
                i.putExtra("id", albumsAdapter.getItem(pos).getId());
                i.putExtra("name", albumsAdapter.getItem(pos).getName());
                startActivity(i);
            }
        });
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_albums));
        albums = new ArrayList<>();
        emptyFrame = rootView.findViewById(R.id.fl_empty);
        progressBar = rootView.findViewById(R.id.pb_albums);
        albumsRecycler = rootView.findViewById(R.id.rv_albums);
        // Two columns; the EndlessScrollListener below is given this same manager to track the
        // scroll position.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        albumsRecycler.setLayoutManager(layoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        albumsRecycler.setItemAnimator(itemAnimator);
        albumsRecycler.setHasFixedSize(true);
        albumsRecycler.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!noMoreAlbums && !loadingMore) {
                    loadingMore = true;
                    // A zero delay still posts the load as a later message on this thread's looper
                    // instead of running it inside the scroll callback.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // Marks this as a follow-up page, so showAlbums only notifies the
                            // current adapter.
                            reloadRequested = true;
                            loadAlbums();
                        }

                    }, 0);
                }
            }

        });
        albumsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // An empty category is passed; the listener given to MusicHelper ignores it.
                helper.handleItemClick(position, "");
            }
        }));
        // The first load uses whatever AppConfig.searchQuery already holds, with page at 1.
        loadAlbums();
        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu before the search menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // if room, as a collapsible action view
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        SearchView searchViewAndroidActionBar = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchViewAndroidActionBar.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves typing to the SearchView's default handling; a search starts
            // only on submit.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {

            if (helper.isNetworkAvailable()) {
                // Resetting reloadRequested makes the first reply for the new query build a fresh
                // adapter.
                page = 1;
                reloadRequested = false;
                noMoreAlbums = false;
                // Only spaces are encoded: "deep house" becomes "deep%20house", and every other
                // character is left as typed.
                AppConfig.searchQuery = s.replace(" ", "%20");
                // Emptying the list first means onStart sees zero albums and shows the full-screen
                // spinner.
                albums.clear();
                if (albumsAdapter != null) {
                    albumsAdapter.notifyDataSetChanged();
                }
                loadAlbums();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    };

    private void loadAlbums() {
        if (helper.isNetworkAvailable()) {
            // Each request takes the next number, and its callback keeps a copy. If query A is
            // sent as 1 and query B as 2, A's reply compares 1 with 2 and is dropped.
            final int search = ++searches;
            // The request asks for the current page, the stored query, and the album type.
            AlbumListTask albumsTask = new AlbumListTask(new AlbumLoadCallback() {
                @Override
                public void onStart() {
                    // The spinner replaces the grid only when nothing is loaded yet, so a
                    // next-page load keeps the grid on screen.
                    if (albums.size() == 0) {
                        albums.clear();
                        emptyFrame.setVisibility(View.GONE);
                        albumsRecycler.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String success, String userPlaylist, String error_msg, ArrayList<Album> albumsArrayList) {
                    if (search != searches) {
                        return;
                    }

                    // A detached fragment has no activity, so the reply is ignored and no view or
                    // flag changes.
                    if (getActivity() != null) {
                        if (success.equals("1")) {

                            // When userPlaylist is "-1", only the error dialog is shown and the
                            // list is left as it was.
                            if (userPlaylist.equals("-1")) {
                                helper.showErrorDialog(getString(R.string.error_unauth_access), error_msg);
                            } else {
                                if (albumsArrayList.size() != 0) {
                                    // Example: page 1 returns 10 albums, so page becomes 2 and the
                                    // next scroll asks for page 2.
                                    page = page + 1;
                                    albums.addAll(albumsArrayList);
                                    showAlbums();
                                } else {
                                    // An empty page ends paging. If it is the first page,
                                    // albumsAdapter is still null, and the catch absorbs the
                                    // resulting exception.
                                    noMoreAlbums = true;
                                    errorMessage = getString(R.string.err_no_albums_found);
                                    try {
                                        albumsAdapter.clear();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    updateEmptyState();
                                }
                            }
                        } else {
                            // updateEmptyState shows the server error only when no albums are
                            // loaded; otherwise the grid stays.
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                        // loadingMore is released here once a response arrives while the fragment
                        // is attached.
                        progressBar.setVisibility(View.GONE);
                        loadingMore = false;
                    }
                }
            }, helper.buildRequest("song_search", page, "", "", AppConfig.searchQuery, "album",
                    "", "", "", "", "", "", "", "", "", "", "", null));
            // onStart and onEnd are called by the task later, not before execute returns.
            albumsTask.execute();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            // Clearing the flag here lets a later scroll try again once the network is back.
            loadingMore = false;
        }
    }

    /**
     * Show Albums on grid view
     */
    private void showAlbums() {

        // The first page of each query gets a new adapter; later pages only notify the existing
        // one.
        if (!reloadRequested) {
            albumsAdapter = new AlbumAdapter(getActivity(), albums, true);
            albumsRecycler.setAdapter(albumsAdapter);
            // Makes the grid visible and hides the empty frame, which onStart may have left
            // hidden.
            updateEmptyState();
        } else {
            albumsAdapter.notifyDataSetChanged();
        }
    }

    /*
     * This method will show the appropriate empty state
     */
    public void updateEmptyState() {
        // Any loaded album keeps the grid showing, whatever errorMessage holds.
        if (albums.size() > 0) {
            albumsRecycler.setVisibility(View.VISIBLE);
            emptyFrame.setVisibility(View.GONE);
        } else {
            albumsRecycler.setVisibility(View.GONE);
            emptyFrame.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated calls from stacking one error layout on another.
            emptyFrame.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View view = null;
            // errorMessage is matched against the three resources this class assigns to it.
            if (errorMessage.equals(getString(R.string.err_no_albums_found))) {
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                view = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                view = inflater.inflate(R.layout.layout_err_server, null);
            }
            TextView msg = view.findViewById(R.id.tv_empty_msg);
            msg.setText(errorMessage);
            // Retry reloads with the current page and stored query.
            View retry = view.findViewById(R.id.btn_empty_try);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAlbums();
                }
            });

            emptyFrame.addView(view);

        }
    }
}
