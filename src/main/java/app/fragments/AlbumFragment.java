/*
 * Shows the albums of one artist, received as the "item" argument, in a two-column grid that fills
 * page by page from the server. onCreateView wires the views, click handlers and an endless-scroll
 * listener, then calls loadAlbums for the first page. Each non-empty response is appended to the
 * albums list, advances page and either builds the adapter or notifies it. The loading, refreshing
 * and noResults flags decide whether a scroll may start another request, and errorMessage decides
 * which layout showEmptyState inflates. Submitting a search stacks a SearchAlbumsFragment on top
 * of this one.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.EDM.TikTok.TopMusic.R;
import com.vpapps.onlinemp3.SongByCatActivity;
import com.vpapps.utils.AppConfig;
import com.vpapps.utils.EndlessScrollListener;
import com.vpapps.utils.MusicHelper;
import com.vpapps.utils.RecyclerItemClickListener;

import app.adapters.AlbumAdapter;
import app.callbacks.AlbumLoadCallback;
import app.listeners.ItemClickListener;
import app.models.Album;
import app.models.Artist;
import app.tasks.AlbumListTask;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class AlbumFragment extends Fragment {

    private RecyclerView albumsList;
    private AlbumAdapter albumsAdapter;
    private ArrayList<Album> albums;
    private FrameLayout emptyLayout;
    private CircularProgressBar progressBar;
    /**
     * Next page to request. It starts at 1 and grows only after a non-empty result, so a failed or
     * empty request asks for the same page again.
     */
    private int page = 1;
    private MusicHelper api;
    private LinearLayout playAllLayout;
    /**
     * loading blocks overlapping scroll loads while a request runs; noResults stops scroll loads
     * for good once an empty page arrives; refreshing, once set by a scroll load, makes showAlbums
     * notify the existing adapter instead of creating a new one.
     */
    private Boolean noResults = false, refreshing = false, loading = false;
    private Artist artist;
    /**
     * Holds one of three string resources; showEmptyState compares it with those strings to pick a
     * layout.
     */
    private String errorMessage;
    private TextView artistNameView;
    private GridLayoutManager layoutManager;

    public AlbumFragment() {
//        Empty Constructor
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu so only the search item from menu_search remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves typing to the SearchView's default handling; a search starts
            // only on submit.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Only spaces are encoded, so "deep house" is stored as "deep%20house" in the static
            // AppConfig.searchQuery rather than passed as a fragment argument.
            AppConfig.searchQuery = query.replace(" ", "%20");
            SearchAlbumsFragment fragment = new SearchAlbumsFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Hides the fragment whose index in the manager's list equals the back stack count,
            // then adds the search fragment on top; the back stack entry lets Back remove it and
            // show the hidden fragment again.
            fragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
            fragmentTransaction.add(R.id.fragment, fragment, getString(R.string.search_albums));
            fragmentTransaction.addToBackStack(getString(R.string.search_albums));
            fragmentTransaction.commit();
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_albums_by_art, container, false);
        // The listener switches on the same type strings passed to api.openList: "" opens the
        // album at that adapter position, "all" opens every song of the artist, both in
        // SongByCatActivity with type, id and name extras. Any other type starts the activity with
        // no extras.
        api = new MusicHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {

                Intent intent = new Intent(getActivity(), SongByCatActivity.class);

                switch (type) {
                    case "":
                        intent.putExtra("type", getString(R.string.albums));
                        intent.putExtra("id", albumsAdapter.getItem(position).getId());
                        intent.putExtra("name", albumsAdapter.getItem(position).getName());
                        break;
                    case "all":
                        intent.putExtra("type", getString(R.string.artist));
                        intent.putExtra("id", artist.getId());
                        intent.putExtra("name", artist.getName());
                        break;
                }
                startActivity(intent);
            }
        });

        albums = new ArrayList<>();
        // The arguments must hold a serializable Artist under "item", as ArtistsFragment puts
        // there; the artist's id drives every request.
        artist = (Artist) getArguments().getSerializable("item");

        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_albums);
        emptyLayout = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        artistNameView = (TextView) rootView.findViewById(R.id.tv_artist);
        playAllLayout = (LinearLayout) rootView.findViewById(R.id.ll_artist_all_songs);
        albumsList = (RecyclerView) rootView.findViewById(R.id.rv_albums);

        // Two columns; the span lookup below gives any position the adapter reports as a header
        // the full span of 2, and every album 1 cell. It reads albumsAdapter, which showAlbums
        // sets before any item is laid out.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // header rows take the full width of the grid
                return albumsAdapter.isHeaderPosition(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        // Stops the list from passing its scrolls to a nested-scrolling parent.
        albumsList.setNestedScrollingEnabled(false);
        albumsList.setLayoutManager(layoutManager);
        albumsList.setItemAnimator(new DefaultItemAnimator());
        // Tells the RecyclerView that adapter changes never resize the view itself.
        albumsList.setHasFixedSize(true);

        artistNameView.setText(artist.getName());

        playAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position 0 is ignored by the "all" branch, which reads only the artist.
                api.openList(0, "all");
            }
        });

        albumsList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The touch position indexes albumsAdapter in the "" branch of the listener above.
                api.openList(position, "");
            }
        }));

        albumsList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                // loading is set at once so further scroll callbacks before the posted load runs
                // cannot queue a second request.
                if (!noResults && !loading) {
                    loading = true;
                    Handler handler = new Handler();
                    // A delay of 0 still defers the load to a later pass of the message loop, out
                    // of the scroll callback; refreshing then makes the result append instead of
                    // replacing the adapter.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            refreshing = true;
                            loadAlbums();
                        }
                    }, 0);
                }
            }
        });

        loadAlbums();
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Does nothing over the network when offline, only shows the internet error. Otherwise runs
     * AlbumListTask with an "artist_album_list" request for the current page and artist id, also
     * passing the page as the task argument.
     */
    private void loadAlbums() {
        if (api.isOnline()) {
            new AlbumListTask(new AlbumLoadCallback() {

                @Override
                public void onStart() {
                    // The spinner and hidden grid are shown only before the first page, so later
                    // pages load behind the visible grid.
                    if (albums.size() == 0) {
                        albums.clear();
                        emptyLayout.setVisibility(View.GONE);
                        albumsList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String success, String auth, String message, ArrayList<Album> albumList) {
                    // A null activity means the fragment is no longer attached, so the result is
                    // dropped without touching views or resources.
                    if (getActivity() != null) {
                        if (success.equals("1")) {
                            // An auth value of "-1" hands the server message to showError and
                            // leaves the list and page unchanged.
                            if (auth.equals("-1")) {
                                api.showError(getString(R.string.error_unauth_access), message);
                            } else {
                                if (albumList.size() != 0) {
                                    page++;
                                    albums.addAll(albumList);
                                    showAlbums();
                                } else {
                                    // noResults stops scroll loads; clear runs in a try because
                                    // albumsAdapter is still null when the very first page comes
                                    // back empty.
                                    noResults = true;
                                    errorMessage = getString(R.string.err_no_albums_found);
                                    try {
                                        albumsAdapter.clear();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    showEmptyState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        // Reached for every outcome while attached, so the spinner hides and
                        // loading resets whether the page succeeded or not.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, api.buildRequest("artist_album_list", page, "", artist.getId(), "", "", "", "", "", "", "", "", "", "", "", "", "", null))
                    .execute(String.valueOf(page));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            // Resetting loading lets a later scroll try again once the device is back online.
            loading = false;
        }
    }

    /**
     * Without refreshing, a new adapter is built over albums and the grid made visible; with it,
     * only notifyDataSetChanged runs on the adapter already set.
     */
    private void showAlbums() {

        if (!refreshing) {
            // set adapter
            albumsAdapter = new AlbumAdapter(getActivity(), albums, true);
            albumsList.setAdapter(albumsAdapter);
            showEmptyState();
        } else {
            albumsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * With albums present the grid shows; otherwise the empty frame gets one error layout with
     * errorMessage as its text and a retry button. For example, offline sets
     * err_internet_not_conn, so layout_err_internet is inflated and retry calls loadAlbums for the
     * same page.
     */
    public void showEmptyState() {
        if (albums.size() > 0) {
            albumsList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            albumsList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated errors from stacking several error views in the frame.
            emptyLayout.removeAllViews();

            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View CategoryEmptyView = null;

            if (errorMessage.equals(getString(R.string.err_no_albums_found))) {
                CategoryEmptyView = li.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                CategoryEmptyView = li.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                CategoryEmptyView = li.inflate(R.layout.layout_err_server, null);
            }

            TextView tvEmptyMsg = (TextView) CategoryEmptyView.findViewById(R.id.tv_empty_msg);
            tvEmptyMsg.setText(errorMessage);

            CategoryEmptyView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadAlbums();
                }
            });
            emptyLayout.addView(CategoryEmptyView);
        }
    }

}
