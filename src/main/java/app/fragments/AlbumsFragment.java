/*
 * Shows a two-column grid of albums loaded page by page from the server, appending a page each
 * time the user scrolls to the end and swapping the grid for an error panel with a retry button
 * when nothing can be shown. loadAlbums sends a request for the current page through
 * AlbumListTask, and its callback grows albums, advances page and calls showAlbums or
 * updateEmptyState. The flags loading, noMoreData and forceReload tie the scroll listener to those
 * callbacks, keeping one scroll-triggered request at a time and stopping after an empty page.
 * Submitting a search opens a search fragment on the back stack.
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tasks.AlbumListTask;

import app.adapters.AlbumAdapter;

import app.callbacks.AlbumLoadCallback;
import app.listeners.ItemClickListener;

import app.models.Album;

import androidx.core.view.MenuItemCompat;

import com.EDM.TikTok.TopMusic.R;

import com.vpapps.onlinemp3.SongByCatActivity;

import com.vpapps.utils.AppConfig;
import com.vpapps.utils.EndlessScrollListener;
import com.vpapps.utils.MusicHelper;
import com.vpapps.utils.RecyclerItemClickListener;

import okhttp3.RequestBody;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class AlbumsFragment extends Fragment {

    private GridLayoutManager layoutManager;
    private RecyclerView albumList;
    private FrameLayout emptyContainer;
    private CircularProgressBar progressBar;
    private ArrayList<Album> albums;
    private AlbumAdapter albumAdapter;
    /**
     * Next page to request, starting at 1; it advances only when a page returns albums, so a
     * failed or offline attempt asks for the same page again.
     */
    private int page = 1;
    private String emptyMessage;
    /**
     * loading is set by the scroll listener and cleared when a response or the offline branch
     * ends; forceReload turns true once scrolling triggers a load, after which showAlbums reuses
     * the adapter.
     */
    private Boolean noMoreData = false, forceReload = false, loading = false;
    private MusicHelper helper;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public AlbumsFragment() {
    }

    private void loadAlbums() {

        if (helper.isOnline()) {
            AlbumLoadCallback callback = new AlbumLoadCallback() {

                @Override
                public void onStart() {
                    // show the progress bar only for the first page
                    if (albums.size() == 0) {
                        albums.clear();
                        emptyContainer.setVisibility(View.GONE);
                        albumList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                // Inside this method albumList is the parameter holding the page's albums, not the
                // RecyclerView field.
                @Override
                public void onEnd(String result, String status, String message, ArrayList<Album> albumList) {
                    // ignore the result once the fragment is detached
                    if (getActivity() != null) {
                        // Any result other than "1" shows the server panel; status "-1" reports
                        // unauthorised access and leaves the list alone.
                        if (result.equals("1")) {
                            if (status.equals("-1")) {
                                helper.showError(getString(R.string.error_unauth_access), message);
                            } else {
                                if (albumList.size() != 0) {
                                    // After pages 1 and 2 arrive page is 3, so the next scroll
                                    // requests page 3.
                                    page++;
                                    albums.addAll(albumList);
                                    showAlbums();
                                } else {
                                    noMoreData = true;
                                    emptyMessage = getString(R.string.err_no_albums_found);
                                    // albumAdapter is created only in showAlbums, so when the
                                    // first page comes back empty it is still null here and the
                                    // exception is caught and logged.
                                    try {
                                        albumAdapter.clear();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    updateEmptyState();
                                }
                            }
                        } else {
                            emptyMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                        // update UI after execution of AsyncTask
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            };

            // request body for the album list page
            RequestBody requestBody = helper.buildRequest("album_list", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null);

            // execute the AsyncTask
            new AlbumListTask(callback, requestBody).execute(String.valueOf(page));

        } else {
            // No request is made offline; loading is reset so a later scroll or the retry button
            // can try again.
            emptyMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            loading = false;
        }
    }

    /**
     * The first delivery builds and attaches the adapter; once forceReload is set, later pages
     * only notify the existing adapter.
     */
    private void showAlbums() {
        if (!forceReload) {
            albumAdapter = new AlbumAdapter(getActivity(), albums, true);
            albumList.setAdapter(albumAdapter);
            updateEmptyState();
        } else {
            albumAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Chooses grid or panel by albums.size(); the panel layout is picked by matching emptyMessage
     * against the three error strings, e.g. the offline message selects layout_err_internet.
     */
    public void updateEmptyState() {
        if (albums.size() > 0) {
            albumList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            albumList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Clears the panel from any earlier failure so only one is shown.
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogLayout = null;

            if (emptyMessage.equals(getString(R.string.err_no_albums_found))) {
                dialogLayout = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (emptyMessage.equals(getString(R.string.err_internet_not_conn))) {
                dialogLayout = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (emptyMessage.equals(getString(R.string.err_server))) {
                dialogLayout = inflater.inflate(R.layout.layout_err_server, null);
            }

            ((TextView) dialogLayout.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
            // Retry calls loadAlbums with page unchanged, so it asks for the page that failed.
            dialogLayout.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAlbums();
                }
            });

            emptyContainer.addView(dialogLayout);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {

            // Spaces become %20 and the query goes into the static AppConfig.searchQuery rather
            // than to the new fragment.
            AppConfig.searchQuery = query.replace(" ", "%20");

            SearchAlbumsFragment fragmentAlbumSearch = new SearchAlbumsFragment();

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // fragment open transition
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Hides the fragment whose index in the manager's list equals the back stack depth;
            // with an empty back stack that is index 0.
            transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
            transaction.add(R.id.fragment, fragmentAlbumSearch, getString(R.string.search_albums));
            // Pressing Back then pops the search fragment and shows the hidden one again.
            transaction.addToBackStack(getString(R.string.search_albums));
            transaction.commit();

            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_albums, container, false);

        helper = new MusicHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String from) {
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                intent.putExtra("type", getString(R.string.albums));
                intent.putExtra("id", albumAdapter.getItem(position).getId());
                intent.putExtra("name", albumAdapter.getItem(position).getName());
                startActivity(intent);
            }
        });

        albums = new ArrayList<>();
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_albums);
        emptyContainer = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        albumList = (RecyclerView) rootView.findViewById(R.id.rv_albums);

        // Header positions take the full span count and others one cell; with span count 2 a
        // header fills a row and albums sit two per row.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                return albumAdapter.isHeaderPosition(position) ? layoutManager.getSpanCount() : 1;
            }

        });
        albumList.setLayoutManager(layoutManager);
        albumList.setItemAnimator(new DefaultItemAnimator());
        albumList.setHasFixedSize(true);
        albumList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {

                helper.playSong(position, "");

            }
        }));

        albumList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!noMoreData && !loading) {
                    // Setting loading before posting makes later scroll callbacks skip until the
                    // response clears it.
                    loading = true;
                    // The zero-delay post runs loadAlbums on the main thread after this scroll
                    // callback returns, not inside it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            forceReload = true;
                            loadAlbums();
                        }
                    }, 0);
                }
            }
        });

        loadAlbums();

        // Without this call onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);

        return rootView;
    }
}
