/*
 * Shows server playlists in a two-column grid, fetched page by page through PlaylistTask and
 * appended to the playlists list. loadPlaylists requests the current page, and its callback
 * appends the results and calls showPlaylists, or stores an error message and calls refreshView.
 * refreshView swaps the grid for an error layout whose retry button calls loadPlaylists. Scrolling
 * to the end sets loading and requests the next page, until an empty page sets noResults. Taps go
 * through songHelper to a listener that opens SongByServerPlaylistActivity with the tapped
 * playlist. Typing in the search view filters the adapter.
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ServerPlaylistAdapter;
import app.listeners.ItemClickListener;
import app.callbacks.PlaylistCallback;
import app.models.ServerPlaylist;
import app.tasks.PlaylistTask;

import com.EDM.TikTok.TopMusic.R;
import com.vpapps.onlinemp3.SongByServerPlaylistActivity;
import com.vpapps.utils.EndlessScrollListener;
import com.vpapps.utils.MusicHelper;
import com.vpapps.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class PlaylistFragment extends Fragment {

    /**
     * Next page to request. It grows only after a non-empty page, so failures retry the same page.
     */
    private int page = 1;
    private ArrayList<ServerPlaylist> playlists;
    private ServerPlaylistAdapter playlistAdapter;
    private RecyclerView recyclerView;
    private GridLayoutManager gridManager;
    /**
     * loading makes later pages notify the existing adapter instead of replacing it. noResults is
     * set by the first empty page and stops further scroll loads. Neither flag is reset in this
     * class.
     */
    private Boolean loading = false, noResults = false;
    private FrameLayout emptyLayout;
    private CircularProgressBar progressBar;
    private String errorMessage;
    private MusicHelper songHelper;
    private SearchView searchView;

    public PlaylistFragment() {
    }

    /**
     * Without a network no task is started, so only the internet error layout is shown.
     */
    private void loadPlaylists() {
        if (!songHelper.isNetworkAvailable()) {
            errorMessage = getString(R.string.err_internet_not_conn);
            refreshView();
            return;
        }

        PlaylistTask playlistTask = new PlaylistTask(new PlaylistCallback() {
            @Override
            public void onStart() {
                // The full-screen spinner replaces the grid only on a first load, while no
                // playlists are held yet.
                if (playlists.size() == 0) {
                    playlists.clear();
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onEnd(String success, String not_approved, String message, ArrayList<ServerPlaylist> playlists1) {
                // The reply can arrive after detaching; without an activity, nothing is touched.
                if (getActivity() != null) {
                    if (success.equals("1")) {
                        // A not_approved of "-1" shows the server's message in an unauthorized
                        // dialog instead of adding playlists.
                        if (not_approved.equals("-1")) {
                            songHelper.showUnauthorizedDialog(getString(R.string.error_unauth_access), message);
                        } else {
                            if (playlists1.size() != 0) {
                                // For example, page 1 returns items, so page becomes 2 for the
                                // next scroll. An empty reply leaves page unchanged.
                                page = page + 1;
                                playlists.addAll(playlists1);
                                showPlaylists();
                            } else {
                                noResults = true;
                                errorMessage = getString(R.string.err_no_playlist_found);
                                // playlistAdapter is still null if the very first page is empty.
                                // The resulting exception is caught and only logged, and
                                // refreshView then shows the no-data layout.
                                try {
                                    playlistAdapter.setNoMoreData();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                refreshView();
                            }
                        }
                    } else {
                        errorMessage = getString(R.string.err_server);
                        refreshView();
                    }
                    // Runs for every reply that arrives while attached.
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, songHelper.buildRequest("playlist", page, "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", null));
        // The page number is also passed as the task argument, besides being built into the
        // request.
        playlistTask.execute(String.valueOf(page));
    }

    private void showPlaylists() {
        // The first page builds and attaches the adapter; later pages only notify it.
        if (!loading) {
            playlistAdapter = new ServerPlaylistAdapter(getActivity(), playlists);
            recyclerView.setAdapter(playlistAdapter);
            refreshView();
        } else {
            playlistAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the grid when it holds playlists. Otherwise it rebuilds the empty area with an error
     * layout chosen by errorMessage and a retry button.
     */
    public void refreshView() {
        if (playlists.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.removeAllViews();
            View v = null;
            // getContext is only non-null while attached; the callback's activity check covers
            // that case.
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Each message this class sets equals one of these three resources, so one branch
            // always supplies the layout.
            if (errorMessage.equals(getString(R.string.err_no_playlist_found))) {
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
                    loadPlaylists();
                }
            });
            emptyLayout.addView(v);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        // Show the search item in the action bar if there is room, as a collapsible action view
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        // Kept in a field because the query listener checks whether the view is iconified.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_albums, container, false);

        // Looks up the tapped playlist in the adapter and passes it, with the playlist type label,
        // to SongByServerPlaylistActivity.
        songHelper = new MusicHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {

                Intent intent = new Intent(getActivity(), SongByServerPlaylistActivity.class);
                intent.putExtra("type", getString(R.string.playlist));
                intent.putExtra("item", playlistAdapter.getItem(position));
                startActivity(intent);
            }
        });

        playlists = new ArrayList<>();

        emptyLayout = (FrameLayout) view.findViewById(R.id.fl_empty);

        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_albums);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_albums);

        gridManager = new GridLayoutManager(getActivity(), 2);

        // Positions that the adapter reports as full-span take both columns; all others take one
        // of the two.
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                return playlistAdapter.isFullSpan(position) ? gridManager.getSpanCount() : 1;
            }
        });

        recyclerView.setLayoutManager(gridManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // Taps are caught by a touch listener on the grid and handed to
        // songHelper.handleItemClick.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                songHelper.handleItemClick(position, "");
            }
        }));

        recyclerView.addOnScrollListener(new EndlessScrollListener(gridManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // After an empty page no further requests are made; the adapter is told there is
                // no more data instead. Otherwise the load is posted to run after the current
                // scroll callback.
                if (!noResults) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loading = true;
                            loadPlaylists();
                        }
                    }, 0);
                } else {
                    playlistAdapter.setNoMoreData();
                }
            }
        });

        loadPlaylists();

        setHasOptionsMenu(true);
        return view;
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {

            // Filters only once the adapter exists and while the search view is expanded, so text
            // changes while it is collapsed are ignored.
            if (playlistAdapter != null && !searchView.isIconified()) {
                playlistAdapter.getFilter().filter(newText);
                playlistAdapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves the submit to the SearchView's default action.
            return false;
        }
    };
}
