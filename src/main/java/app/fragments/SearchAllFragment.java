/*
 * Shows one search's song, artist and album results as three horizontal lists, each with a count
 * and a link that opens the full search screen for that kind. Submitting a query stores it in
 * AppConfig.searchQuery, clears the lists and calls loadSearchResults. That method runs a
 * SearchTask for page 1; its reply fills all three lists, and setupAdapters builds new adapters
 * and calls updateEmptyState to show or hide each section. A song tap hands the whole song list to
 * PlayerService as the play queue; artist and album taps go through MusicHelper to
 * SongByCatActivity. The searches counter makes sure only the newest reply is applied.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.EDM.TikTok.TopMusic.R;
import com.vpapps.onlinemp3.MainActivity;
import com.vpapps.onlinemp3.PlayerService;
import com.vpapps.onlinemp3.SongByCatActivity;
import com.vpapps.utils.AppConfig;
import com.vpapps.utils.MusicHelper;
import com.vpapps.utils.RecyclerItemClickListener;

import app.adapters.AlbumAdapter2;
import app.adapters.ArtistAdapter2;
import app.adapters.SongAdapter2;
import app.listeners.AdapterCallback;
import app.listeners.ItemClickListener;
import app.callbacks.SearchCallback;
import app.models.Album;
import app.models.Artist;
import app.models.Song;
import app.tasks.SearchTask;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class SearchAllFragment extends Fragment {

    /**
     * setupAdapters replaces all three adapters after every successful reply; they are null before
     * the first one.
     */
    private SongAdapter2 songsAdapter;
    private ArtistAdapter2 artistsAdapter;
    private AlbumAdapter2 albumsAdapter;
    private ArrayList<Song> songs;
    private ArrayList<Artist> artists;
    private ArrayList<Album> albums;
    private RecyclerView songsRecycler, artistsRecycler, albumsRecycler;

    private MusicHelper helper;
    private SearchView searchView;
    private LinearLayout songsLayout, artistsLayout, albumsLayout;
    /**
     * The count texts show each list's size in parentheses; the view-all texts open the matching
     * search fragment.
     */
    private TextView viewAllSongsText, viewAllAlbumsText, viewAllArtistsText,
            artistsCountText, albumsCountText, songsCountText;
    private LinearLayout resultsLayout;
    private CircularProgressBar progressBar;
    private FrameLayout emptyFrame;
    /**
     * updateEmptyState matches this against string resources to pick its layout, so it has to be
     * set before each call.
     */
    private String errorMessage;
    /** Counts the requests made, so that a reply to an earlier one (an older query's) is dropped. */
    private int searches = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_search, container, false);
        // catType chooses which list pos indexes into: the artist string reads artists, and the
        // albums string reads albums.
        helper = new MusicHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int pos, String catType) {
                Intent i = new Intent(getActivity(), SongByCatActivity.class);
                if (catType.equals(getString(R.string.artist))) {
                    i.putExtra("type", getString(R.string.artist));
                    i.putExtra("id", artists.get(pos).getId());
                    i.putExtra("name", artists.get(pos).getName());
                } else if (catType.equals(getString(R.string.albums))) {
                    i.putExtra("type", getString(R.string.albums));
                    i.putExtra("id", albums.get(pos).getId());
                    i.putExtra("name", albums.get(pos).getName());
                }
                startActivity(i);
            }
        });
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search));
        songs = new ArrayList<>();
        artists = new ArrayList<>();
        albums = new ArrayList<>();
        LinearLayout adView, adView2;
        adView = rootView.findViewById(R.id.ll_adView);
        adView2 = rootView.findViewById(R.id.ll_adView2);
        // Each of the two containers gets its own banner through MusicHelper.
        helper.showBannerAd(adView);
        helper.showBannerAd(adView2);
        emptyFrame = rootView.findViewById(R.id.fl_empty);
        progressBar = rootView.findViewById(R.id.pb_search);
        artistsRecycler = rootView.findViewById(R.id.rv_search_artist);
        // All three lists scroll sideways, each with its own layout manager.
        LinearLayoutManager artistsLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        artistsRecycler.setLayoutManager(artistsLayoutManager);
        artistsRecycler.setItemAnimator(new DefaultItemAnimator());
        artistsRecycler.setHasFixedSize(true);
        albumsRecycler = rootView.findViewById(R.id.rv_search_albums);
        LinearLayoutManager albumsLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        albumsRecycler.setLayoutManager(albumsLayoutManager);
        albumsRecycler.setItemAnimator(new DefaultItemAnimator());
        albumsRecycler.setHasFixedSize(true);
        songsRecycler = rootView.findViewById(R.id.rv_search_songs);
        LinearLayoutManager songsLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        songsRecycler.setLayoutManager(songsLayoutManager);
        songsRecycler.setItemAnimator(new DefaultItemAnimator());
        songsRecycler.setHasFixedSize(true);
        resultsLayout = rootView.findViewById(R.id.ll_search);
        songsLayout = rootView.findViewById(R.id.ll_search_song);
        artistsLayout = rootView.findViewById(R.id.ll_search_artist);
        albumsLayout = rootView.findViewById(R.id.ll_search_albums);
        artistsCountText = rootView.findViewById(R.id.tv_search_artist_tot);
        albumsCountText = rootView.findViewById(R.id.tv_search_albums_tot);
        songsCountText = rootView.findViewById(R.id.tv_search_songs_tot);
        viewAllArtistsText = rootView.findViewById(R.id.tv_search_artist);
        viewAllSongsText = rootView.findViewById(R.id.tv_search_songs_all);
        viewAllAlbumsText = rootView.findViewById(R.id.tv_search_albums);
        // Passing the artist string sends this tap to the artists branch of the helper's listener;
        // the songs list has no touch listener because its taps come through SongAdapter2's
        // callback.
        artistsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                helper.handleItemClick(position, getString(R.string.artist));
            }
        }));
        albumsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                helper.handleItemClick(position, getString(R.string.albums));
            }
        }));
        // Each view-all link hides the current fragment, adds the full search fragment to the same
        // container, and records the step on the back stack under the fragment's title.
        viewAllSongsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SearchSongsFragment ldf = new SearchSongsFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // open transition
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // The fragment hidden is the one at the index equal to the back-stack count. With
                // no entries yet, that is the first fragment in the manager's list; this relies on
                // each earlier entry having added one fragment, in order.
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment, ldf, getString(R.string.search_songs));
                // Going back pops this transaction, which removes the new fragment and shows the
                // hidden one again.
                ft.addToBackStack(getString(R.string.search_songs));
                ft.commit();
            }
        });
        viewAllArtistsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ArtistSearchFragment ldf = new ArtistSearchFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment, ldf, getString(R.string.search_artist));
                ft.addToBackStack(getString(R.string.search_artist));
                ft.commit();
            }
        });
        viewAllAlbumsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // SearchAlbumsFragment's first load reads AppConfig.searchQuery, so it opens with
                // the query shown here.
                SearchAlbumsFragment ldf = new SearchAlbumsFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment, ldf, getString(R.string.search_albums));
                ft.addToBackStack(getString(R.string.search_albums));
                ft.commit();
            }
        });

        // The first load uses whatever AppConfig.searchQuery already holds.
        loadSearchResults();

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
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves typing to the SearchView; a search starts only on submit.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {

            if (helper.isNetworkAvailable()) {
                // Only spaces are encoded, so "a b" becomes "a%20b". There is no paging state
                // here, because each search fetches page 1 only.
                AppConfig.searchQuery = s.replace(" ", "%20");
                // All three lists are cleared and their adapters notified, so old results
                // disappear before the new reply arrives.
                songs.clear();
                artists.clear();
                albums.clear();
                if (songsAdapter != null) {
                    songsAdapter.notifyDataSetChanged();
                }
                if (albumsAdapter != null) {
                    albumsAdapter.notifyDataSetChanged();
                }
                if (artistsAdapter != null) {
                    artistsAdapter.notifyDataSetChanged();
                }
                loadSearchResults();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    };

    private void loadSearchResults() {
        if (helper.isNetworkAvailable()) {
            // Each request takes the next number. A reply whose copy no longer matches searches
            // belongs to an older query and is dropped.
            final int search = ++searches;
            // The request asks for page 1 of the stored query with an empty type, and one reply
            // carries songs, artists and albums together.
            SearchTask t = new SearchTask(new SearchCallback() {
                @Override
                public void onStart() {
                    // Only songs is cleared here. The submit handler empties artists and albums,
                    // and a retry from the empty state runs only when all three are already empty.
                    songs.clear();
                    emptyFrame.setVisibility(View.GONE);
                    resultsLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onEnd(String success, ArrayList<Song> songArrayList, ArrayList<Artist> artistArrayList, ArrayList<Album> albumArrayList) {
                    if (search != searches) {
                        return;
                    }
                    if (getActivity() != null) {
                        if (success.equals("1")) {
                            // Presetting the no-data message means that if all three lists come
                            // back empty, updateEmptyState shows the no-data layout.
                            errorMessage = getString(R.string.err_no_data_found);
                            songs.addAll(songArrayList);
                            artists.addAll(artistArrayList);
                            albums.addAll(albumArrayList);
                            // Counts are taken from the filled lists: three albums show as "(3)".
                            albumsCountText.setText("(" + albums.size() + ")");
                            artistsCountText.setText("(" + artists.size() + ")");
                            songsCountText.setText("(" + songs.size() + ")");
                            setupAdapters();
                        } else {
                            // updateEmptyState shows the server layout only when every list is
                            // empty.
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                    }
                    // This sits outside the attached check, so the spinner is hidden for every
                    // reply that is not stale.
                    progressBar.setVisibility(View.GONE);
                }
            }, helper.buildRequest("song_search", 1, "", "", AppConfig.searchQuery, "", "", "", "", "", "",
                    "", "", "", "", "", "", null));
            t.execute();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
        }
    }

    /**
     * New adapters are created on each call; only the song adapter gets the context and a click
     * callback.
     */
    private void setupAdapters() {
        songsAdapter = new SongAdapter2(getActivity(), songs, new AdapterCallback() {
            @Override
            public void onDataChanged() {

            }

            @Override
            public void onItemClick(int position) {
                // A song tap replaces the shared playlist with every song in these results and
                // sets playPosition to the tapped index; tapping the third song sets it to 2. Then
                // PlayerService is started with the play action.
                AppConfig.isOnline = true;
                AppConfig.playlist.clear();
                // addAll copies the song references into the playlist, so clearing songs later
                // does not empty the queue.
                AppConfig.playlist.addAll(songs);
                AppConfig.isNewQueue = true;
                AppConfig.addedFrom = "search_all";
                AppConfig.playPosition = position;
                Intent myIntent = new Intent(getActivity(), PlayerService.class);
                myIntent.setAction("action.ACTION_PLAY");
                getActivity().startService(myIntent);

            }
        });
        songsRecycler.setAdapter(songsAdapter);
        artistsAdapter = new ArtistAdapter2(artists);
        artistsRecycler.setAdapter(artistsAdapter);
        albumsAdapter = new AlbumAdapter2(albums);
        albumsRecycler.setAdapter(albumsAdapter);
        // Decides which sections and states are visible for the lists just filled.
        updateEmptyState();
    }

    /*
     * This method will show the appropriate empty state
     */
    public void updateEmptyState() {
        // The empty state appears only when all three lists are empty. With 0 songs, 0 artists and
        // 2 albums, the results show with only the albums section visible.
        if (!(songs.size() > 0 || albums.size() > 0 || artists.size() > 0)) {
            emptyFrame.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated calls from stacking one error layout on another.
            emptyFrame.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View view = null;
            // errorMessage is matched against the three resources this class assigns to it.
            if (errorMessage.equals(getString(R.string.err_no_data_found))) {
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                view = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                view = inflater.inflate(R.layout.layout_err_server, null);
            }
            ((TextView) (view != null ? view.findViewById(R.id.tv_empty_msg) : null)).setText(errorMessage);
            View retry = (view != null ? view.findViewById(R.id.btn_empty_try) : null);
            // Retry runs the same page-1 search with the stored query.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadSearchResults();
                }
            });

            emptyFrame.addView(view);

        } else {
            // The empty frame is not touched here; onStart already hid it before the request.
            resultsLayout.setVisibility(View.VISIBLE);
            if (songs.size() > 0) {
                songsLayout.setVisibility(View.VISIBLE);
            } else {
                songsLayout.setVisibility(View.GONE);
            }
            if (artists.size() > 0) {
                artistsLayout.setVisibility(View.VISIBLE);
            } else {
                artistsLayout.setVisibility(View.GONE);
            }
            if (albums.size() > 0) {
                albumsLayout.setVisibility(View.VISIBLE);
            } else {
                albumsLayout.setVisibility(View.GONE);
            }

        }
    }
}
