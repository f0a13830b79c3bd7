/*
 * Drives paged artist lookups from three entry points: onCreateView requests the first page, the
 * scroll listener asks for the next one near the grid's end, and a submitted query resets the
 * state and starts over. Every path ends in loadArtists, whose ArtistSearchTask callback appends
 * the page to the shared artists list and then lets showArtists or showEmptyState decide what is
 * visible. The fields page and artists, and the noResults, refreshing and loading flags, are
 * shared by these paths. onCreateView must run first, because it creates api, the list and the
 * views the other methods use.
 */
package app.fragments;

import android.content.Context;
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.EDM.TikTok.TopMusic.R;
import com.vpapps.onlinemp3.MainActivity;
import com.vpapps.utils.AppConfig;
import com.vpapps.utils.EndlessScrollListener;
import com.vpapps.utils.MusicHelper;
import com.vpapps.utils.RecyclerItemClickListener;

import app.adapters.ArtistAdapter;
import app.callbacks.ArtistSearchCallback;
import app.listeners.ItemClickListener;
import app.models.Artist;
import app.tasks.ArtistSearchTask;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Paged artist search for AppConfig.searchQuery in a three-column grid. Tapping an artist opens
 * AlbumFragment for that artist.
 */
public class ArtistSearchFragment extends Fragment {

    private RecyclerView artistsList;
    private ArtistAdapter artistsAdapter;
    private ArrayList<Artist> artists;
    private FrameLayout emptyLayout;
    private CircularProgressBar progressBar;
    /**
     * Next page to request. It starts at 1, goes back to 1 on a new query, and is read when the
     * request is built, so a failed or empty reply asks for the same page again.
     */
    private int page = 1;
    private String errorMessage;
    /** Counts the requests made, so that a reply to an earlier one (an older query's) is dropped. */
    private int searches = 0;
    private MusicHelper api;
    /**
     * refreshing false means the next non-empty page builds a new adapter, and true means it only
     * notifies the existing one. Only the scroll path sets it true, and a submitted query resets
     * all three flags.
     */
    private Boolean noResults = false, refreshing = false, loading = false;
    private GridLayoutManager layoutManager;

    public ArtistSearchFragment() {
//        Empty Constructor
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
    }

    /**
     * A submitted query starts the search again from page 1 in this screen.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves typing to the SearchView's default handling, and nothing is
            // searched until the query is submitted.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            if (api.isNetworkAvailable()) {
                page = 1;
                refreshing = false;
                noResults = false;
                // Only spaces are encoded before the query is stored for the request, so "deep
                // house" becomes "deep%20house".
                AppConfig.searchQuery = query.replace(" ", "%20");
                // Emptying the list before loading makes onStart see size 0 and show the spinner
                // in place of the old results.
                artists.clear();
                if (artistsAdapter != null) {
                    artistsAdapter.notifyDataSetChanged();
                }
                loadArtists();
            } else {
                Toast.makeText(getActivity(), getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);
        // api is created here, and both the search listener and loadArtists call it, so neither
        // may run before onCreateView. Its ItemClickListener turns a tap into an AlbumFragment for
        // artists.get(position).
        api = new MusicHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                AlbumFragment albumFrag = new AlbumFragment();
                Bundle b = new Bundle();
                // AlbumFragment reads the artist back under the "item" key.
                b.putSerializable("item", artists.get(position));
                albumFrag.setArguments(b);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // The fragment at index getBackStackEntryCount() in the manager's list is hidden
                // and AlbumFragment is added over it, so this grid keeps its loaded pages. With an
                // empty back stack that is index 0.
                fragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                fragmentTransaction.add(R.id.fragment, albumFrag, getString(R.string.albums));
                fragmentTransaction.addToBackStack(getString(R.string.albums));
                fragmentTransaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_artist));
        artists = new ArrayList<>();

        progressBar = rootView.findViewById(R.id.pb_cat);
        emptyLayout = rootView.findViewById(R.id.fl_empty);
        artistsList = rootView.findViewById(R.id.rv_cat);

        // Three columns; the adapter's footer row takes the full width.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A footer position spans all 3 columns of its row, and each artist cell takes 1
                // of the 3.
                return artistsAdapter.isHeaderPosition(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        artistsList.setLayoutManager(layoutManager);
        artistsList.setItemAnimator(new DefaultItemAnimator());
        artistsList.setHasFixedSize(true);

        artistsList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                api.openList(position, "");
            }
        }));

        artistsList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                // noResults ends paging after an empty page. loading keeps overlapping requests
                // from starting.
                if (!noResults && !loading) {
                    loading = true;
                    // A zero-delay post runs the load on the next pass of this thread's looper,
                    // after the scroll callback has returned, rather than inside it.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // Set before loadArtists so the page that arrives is appended through
                            // notifyDataSetChanged instead of getting a new adapter.
                            refreshing = true;
                            loadArtists();
                        }
                    }, 0);
                }
            }
        });

        // First page of the current AppConfig.searchQuery. refreshing is still false here, so its
        // result creates the adapter.
        loadArtists();
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Requests the current page of matching artists. page goes up only on a non-empty result, so
     * errors retry the same page.
     */
    private void loadArtists() {
        if (api.isNetworkAvailable()) {
            // Each request takes a fresh number. If searches is 3 when this runs, search is 4, and
            // if a new query raises searches to 5 before the reply, the reply for 4 is ignored
            // below.
            final int search = ++searches;
            // The request captures page and AppConfig.searchQuery at the moment it is built, and
            // page is also passed to execute as a string.
            new ArtistSearchTask(new ArtistSearchCallback() {

                @Override
                public void onStart() {
                    // The spinner replaces the grid only while nothing is loaded.
                    if (artists.size() == 0) {
                        emptyLayout.setVisibility(View.GONE);
                        artistsList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String success, String auth, String message, ArrayList<Artist> artistList) {
                    if (search != searches) {
                        return;
                    }
                    // A null activity means the fragment is detached, so the reply is dropped
                    // without touching views or string resources.
                    if (getActivity() != null) {
                        // success "1" with auth "-1" shows the unauthorized-access error and
                        // leaves the list and page as they are.
                        if (success.equals("1")) {
                            if (auth.equals("-1")) {
                                api.showError(getString(R.string.error_unauth_access), message);
                            } else {
                                if (artistList.size() != 0) {
                                    page++;
                                    artists.addAll(artistList);
                                    showArtists();
                                } else {
                                    // On the first page this shows the no-data layout. After
                                    // earlier pages the grid stays, since showEmptyState sees
                                    // artists non-empty. In both cases noResults stops any further
                                    // scroll loads.
                                    noResults = true;
                                    errorMessage = getString(R.string.err_no_artist_found);
                                    showEmptyState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        // Reached for every outcome of a current reply, so the spinner hides and
                        // the next scroll may load again.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, api.buildRequest("song_search", page, "", "", AppConfig.searchQuery, "artist", "", "", "", "", "", "", "", "", "", "", "", null))
                    .execute(String.valueOf(page));
        } else {
            // When offline, the error layout is shown only if no artists are loaded. Clearing
            // loading lets a later scroll try again.
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            loading = false;
        }
    }

    /**
     * The first page of a query creates the adapter. Later pages notify it.
     */
    private void showArtists() {
        // refreshing is false for the first page after onCreateView or a submit. The new adapter
        // reads the same artists list that the callback appends to.
        if (!refreshing) {
            artistsAdapter = new ArtistAdapter(getActivity(), artists);
            artistsList.setAdapter(artistsAdapter);
            showEmptyState();
        } else {
            artistsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the grid when any artist is loaded, otherwise the error layout matching errorMessage
     * with a retry button for the current page.
     */
    public void showEmptyState() {
        if (artists.size() > 0) {
            artistsList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            artistsList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.removeAllViews();

            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView = null;

            // errorMessage is compared with the string resources, so it must hold exactly one of
            // these three texts whenever the list is empty. Each assignment to it is followed
            // directly by a call here.
            if (errorMessage.equals(getString(R.string.err_no_artist_found))) {
                emptyView = li.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyView = li.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyView = li.inflate(R.layout.layout_err_server, null);
            }

            TextView tvEmptyMsg = emptyView.findViewById(R.id.tv_empty_msg);
            tvEmptyMsg.setText(errorMessage);

            emptyView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry repeats loadArtists with the unchanged page and flags, so the failed
                    // page is requested again.
                    loadArtists();
                }
            });
            emptyLayout.addView(emptyView);
        }
    }
}
