/*
 * Lists artists from the server in a three-column grid that loads more pages as the user scrolls,
 * keeping the fetched artists in the categories list. onCreateView sets up the views and an
 * endless-scroll listener, then loads the first page; loadArtists appends each non-empty page and
 * showArtists creates or notifies the adapter. Tapping an artist hides this fragment and stacks an
 * AlbumFragment with that artist as its "item" argument, titling the action bar "albums". The
 * loading, refreshing and noResults flags and the errorMessage-driven empty state work as in
 * AlbumFragment.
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

public class ArtistsFragment extends Fragment {

    private RecyclerView categoriesList;
    private ArtistAdapter categoriesAdapter;
    private ArrayList<Artist> categories;
    private FrameLayout emptyLayout;
    private CircularProgressBar progressBar;
    /**
     * Next page to request; it advances only after a non-empty page, so a failure or retry asks
     * for the same page.
     */
    private int page = 1;
    private String errorMessage;
    private MusicHelper api;
    /**
     * loading blocks overlapping scroll loads, noResults ends scroll loading after an empty page,
     * and refreshing makes showArtists notify rather than rebuild the adapter.
     */
    private Boolean noResults = false, refreshing = false, loading = false;
    private GridLayoutManager layoutManager;

    public ArtistsFragment() {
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
            // Returning false leaves typing to the SearchView; only a submitted query opens a
            // search.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Only spaces are encoded, so "daft punk" becomes "daft%20punk", stored in the static
            // AppConfig.searchQuery rather than in fragment arguments.
            AppConfig.searchQuery = query.replace(" ", "%20");
            ArtistSearchFragment fragment = new ArtistSearchFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Hides the fragment whose list index equals the back stack count, then adds
            // ArtistSearchFragment on top with a back stack entry so Back returns here.
            fragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
            fragmentTransaction.add(R.id.fragment, fragment, getString(R.string.search_artist));
            fragmentTransaction.addToBackStack(getString(R.string.search_artist));
            fragmentTransaction.commit();
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);
        api = new MusicHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                // Indexes categories directly by the tapped position and passes that Artist as
                // "item", the key AlbumFragment reads in onCreateView.
                AlbumFragment albumFrag = new AlbumFragment();
                Bundle b = new Bundle();
                b.putSerializable("item", categories.get(position));
                albumFrag.setArguments(b);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Hides the fragment at the index equal to the back stack count and adds the album
                // screen on top; the back stack entry lets Back restore this list.
                fragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                fragmentTransaction.add(R.id.fragment, albumFrag, getString(R.string.albums));
                fragmentTransaction.addToBackStack(getString(R.string.albums));
                fragmentTransaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));

            }
        });
        categories = new ArrayList<>();

        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_cat);
        emptyLayout = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        categoriesList = (RecyclerView) rootView.findViewById(R.id.rv_cat);

        // Three columns; positions the adapter reports as headers span all 3, each artist takes 1.
        // The lookup reads categoriesAdapter, set by showArtists before items are laid out.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // header rows take the full width of the grid
                return categoriesAdapter.isHeaderPosition(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        categoriesList.setLayoutManager(layoutManager);
        categoriesList.setItemAnimator(new DefaultItemAnimator());
        // Tells the RecyclerView that adapter changes never resize the view itself.
        categoriesList.setHasFixedSize(true);

        categoriesList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Routes the tap through api.openList, whose listener given above opens the artist
                // at that position.
                api.openList(position, "");
            }
        }));

        categoriesList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                if (!noResults && !loading) {
                    // Set before posting so extra scroll callbacks cannot start a second request
                    // while one is pending.
                    loading = true;
                    Handler handler = new Handler();
                    // A 0 delay still runs the load on a later pass of the message loop;
                    // refreshing makes its result append to the existing adapter.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            refreshing = true;
                            loadArtists();
                        }
                    }, 0);
                }
            }
        });

        loadArtists();
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Offline, only the internet error is shown; online, ArtistSearchTask runs an "artist_list"
     * request for the current page with no artist id, also passing the page as the task argument.
     */
    private void loadArtists() {
        if (api.isOnline()) {
            new ArtistSearchTask(new ArtistSearchCallback() {

                @Override
                public void onStart() {
                    // The spinner replaces the grid only before the first page arrives; later
                    // pages load behind the visible grid.
                    if (categories.size() == 0) {
                        categories.clear();
                        emptyLayout.setVisibility(View.GONE);
                        categoriesList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String success, String auth, String message, ArrayList<Artist> artistList) {
                    // Skips all handling when the fragment is no longer attached, since views and
                    // string resources need the activity.
                    if (getActivity() != null) {
                        if (success.equals("1")) {
                            if (auth.equals("-1")) {
                                // An auth value of "-1" passes the server message to showError and
                                // keeps the list and page as they were.
                                api.showError(getString(R.string.error_unauth_access), message);
                            } else {
                                if (artistList.size() != 0) {
                                    page++;
                                    categories.addAll(artistList);
                                    showArtists();
                                } else {
                                    // noResults prevents any further scroll loads; the already
                                    // loaded artists, if any, stay visible.
                                    noResults = true;
                                    errorMessage = getString(R.string.err_no_artist_found);
                                    showEmptyState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        // Runs for every attached outcome, so the spinner hides and a new scroll
                        // load is allowed afterwards.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, api.buildRequest("artist_list", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null))
                    .execute(String.valueOf(page));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            // Resetting loading lets a later scroll retry once the connection returns.
            loading = false;
        }
    }

    /**
     * Without refreshing, a new adapter is built over categories and the grid shown; with it, the
     * adapter already set is only notified.
     */
    private void showArtists() {
        if (!refreshing) {
            // set adapter
            categoriesAdapter = new ArtistAdapter(getActivity(), categories);
            categoriesList.setAdapter(categoriesAdapter);
            showEmptyState();
        } else {
            categoriesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the grid when artists exist; otherwise fills the cleared empty frame with the layout
     * matching errorMessage, for example err_server inflating layout_err_server, plus its text and
     * a retry button that calls loadArtists for the same page.
     */
    public void showEmptyState() {
        if (categories.size() > 0) {
            categoriesList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            categoriesList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.removeAllViews();

            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View CategoryEmptyView = null;

            if (errorMessage.equals(getString(R.string.err_no_artist_found))) {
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
                    loadArtists();
                }
            });
            emptyLayout.addView(CategoryEmptyView);
        }
    }
}
