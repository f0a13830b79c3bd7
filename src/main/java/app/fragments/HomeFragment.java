/*
 * Builds a music app's home screen. It requests home data over the network, fills the banner,
 * trending, artist, album and recent-song sections, and routes taps either to playback or to other
 * screens. onCreateView binds the views, creates a MusicHelper whose listener handles every
 * section by a type string, and only then calls loadHomeData. The HomeLoadTask callback fills the
 * lists, builds the adapters and calls visibilities to hide sections with too little content.
 * Playback is driven through the static fields of AppConfig (playQueue, addedFrom, playPosition,
 * queueChanged), which this class rewrites before starting PlayerService.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.EDM.TikTok.TopMusic.R;
import com.tiagosantos.enchantedviewpager.EnchantedViewPager;
import com.vpapps.onlinemp3.BaseActivity;
import com.vpapps.onlinemp3.MainActivity;
import com.vpapps.onlinemp3.PlayerService;
import com.vpapps.onlinemp3.SongByCatActivity;
import com.vpapps.utils.AppConfig;
import com.vpapps.utils.LocalDatabase;
import com.vpapps.utils.MusicHelper;
import com.vpapps.utils.RecyclerItemClickListener;

import app.adapters.AlbumAdapter2;
import app.adapters.ArtistAdapter2;
import app.adapters.BannerPagerAdapter;
import app.adapters.SongAdapter2;
import app.listeners.AdapterCallback;
import app.listeners.HomeLoadListener;
import app.listeners.ItemClickListener;
import app.models.Album;
import app.models.Artist;
import app.models.Banner;
import app.models.Song;
import app.tasks.HomeLoadTask;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeFragment extends Fragment {

    /**
     * Must be created before loadHomeData runs, because loadHomeData first asks it whether the
     * network is available.
     */
    private MusicHelper musicHelper;
    private LocalDatabase localDatabase;
    private LinearLayout homeContainer, adContainer, adContainer2;
    /**
     * Created empty in onCreateView and only appended to on a successful load. The adapters and
     * the click handlers read these same list objects, so positions from a tap index straight into
     * them.
     */
    private ArrayList<Song> recentSongs, trendingSongs;
    private EnchantedViewPager bannerPager;
    private RecyclerView songsRecycler, artistRecycler, recentRecycler, albumsRecycler;
    private BannerPagerAdapter bannerAdapter;
    private ArtistAdapter2 artistAdapter;
    private SongAdapter2 trendingAdapter, recentAdapter;
    private AlbumAdapter2 albumAdapter;
    private ArrayList<Banner> banners;
    private ArrayList<Artist> artists;
    private ArrayList<Album> albums;
    private CircularProgressBar progressBar;
    private FrameLayout emptyLayout;
    /**
     * Set after every completed load: the no-artist message on success, the server message on
     * failure.
     */
    private String errorMessage;
    private LinearLayout trendingLayout, artistLayout, albumsLayout, recentLayout;
    private TextView songsAllLabel, recentAllLabel, albumsAllLabel, artistAllLabel;
    /**
     * Names the list that fed the play queue on the last song tap: "trend" or "recent", and ""
     * until the first tap. It is compared with AppConfig.addedFrom so that the queue is rebuilt
     * only when the source changes.
     */
    private String selSection = "";

    /**
     * Called after the lists are filled, so each section reflects the data just loaded. The recent
     * section needs at least three songs, so with two recent songs it stays hidden. The other
     * sections are hidden only when their list is empty.
     */
    private void visibilities() {
        if (recentSongs.size() < 3) {
            recentLayout.setVisibility(View.GONE);
        } else {
            recentLayout.setVisibility(View.VISIBLE);
        }
        if (trendingSongs.size() == 0) {
            trendingLayout.setVisibility(View.GONE);
        } else {
            trendingLayout.setVisibility(View.VISIBLE);
        }
        if (artists.size() == 0) {
            artistLayout.setVisibility(View.GONE);
        } else {
            artistLayout.setVisibility(View.VISIBLE);
        }
        if (albums.size() == 0) {
            albumsLayout.setVisibility(View.GONE);
        } else {
            albumsLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items the host activity added, so only the search menu is shown
        // while this fragment builds the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // The search item may collapse into its action view, and the SearchView taken from it gets
        // the listener below.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search)
                .getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Used only by the SearchView in the options menu. Just a submitted query opens search; typing
     * does nothing here.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String s) {
            // Spaces are turned into %20 before the query is stored in the shared AppConfig field,
            // so "lo fi" becomes "lo%20fi". The search fragment is not handed the query directly;
            // it reads that field.
            AppConfig.searchQuery = s.replace(" ", "%20");
            Fragment searchAllFragment = new SearchAllFragment();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // fragment open transition
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The home fragment is found by its tag and hidden, not replaced, so its views and
            // loaded lists survive. Because the search fragment is added to the back stack, Back
            // pops it and shows home again.
            fragmentTransaction.hide(fragmentManager.findFragmentByTag(getString(R.string.home)));
            fragmentTransaction.add(R.id.fragment, searchAllFragment, getString(R.string.search));
            fragmentTransaction.addToBackStack(getString(R.string.search));
            fragmentTransaction.commit();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves query changes to the SearchView's default handling.
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        setHasOptionsMenu(true);

        // The single dispatcher for every section. The type string chooses the branch: songs and
        // recent start playback, artist opens an album fragment, and albums and banner open
        // SongByCatActivity.
        musicHelper = new MusicHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {

                if (type.equals(getString(R.string.songs))) {
                    // On a trending tap the queue is rebuilt only if it did not already come from
                    // trending. queueChanged is raised only on a rebuild, and playPosition is
                    // updated on every tap. The service is then started with the play action,
                    // which reads these AppConfig fields.
                    AppConfig.isOnline = true;
                    selSection = "trend";
                    if (!AppConfig.addedFrom.equals(selSection)) {
                        AppConfig.playQueue.clear();
                        AppConfig.playQueue.addAll(trendingSongs);
                        AppConfig.addedFrom = selSection;
                        AppConfig.queueChanged = true;
                    }
                    AppConfig.playPosition = position;
                    Intent intent1 = new Intent(getActivity(), PlayerService.class);
                    intent1.setAction("action.ACTION_PLAY");
                    getActivity().startService(intent1);
                } else if (type.equals(getString(R.string.recent))) {
                    selSection = "recent";
                    AppConfig.isOnline = true;
                    // A queue taken from recent songs before they changed is not theirs any more.
                    if (!AppConfig.playQueue.equals(recentSongs)) {
                        AppConfig.addedFrom = "";
                    }
                    // After the check above, a queue that still equals the recent list keeps its
                    // "recent" tag and is reused. Otherwise it is replaced with a copy of
                    // recentSongs.
                    if (!AppConfig.addedFrom.equals(selSection)) {
                        AppConfig.playQueue.clear();
                        AppConfig.playQueue.addAll(recentSongs);
                        AppConfig.addedFrom = selSection;
                        AppConfig.queueChanged = true;
                    }
                    AppConfig.playPosition = position;
                    Intent intent1 = new Intent(getActivity(), PlayerService.class);
                    intent1.setAction("action.ACTION_PLAY");
                    getActivity().startService(intent1);
                } else if (type.equals(getString(R.string.artist))) {
                    Fragment f = new AlbumFragment();
                    Bundle bundle = new Bundle();
                    // The chosen Artist object goes to AlbumFragment under the key "item", which
                    // the cast requires to be Serializable.
                    bundle.putSerializable("item", (Serializable) artists.get(position));
                    f.setArguments(bundle);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    // fragment open transition
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // The fragment to hide is picked by index: the number of back stack entries.
                    // With an empty back stack that is index 0; after one pushed screen it is
                    // index 1. The title is then set on MainActivity's action bar, so the host
                    // must be a MainActivity.
                    transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                    transaction.add(R.id.fragment, f, getString(R.string.albums));
                    transaction.addToBackStack(getString(R.string.albums));
                    transaction.commit();
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
                } else if (type.equals(getString(R.string.albums))) {
                    // Albums open as a separate activity, not as a fragment. The activity receives
                    // the type label, the album id and its name as extras.
                    Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                    intent.putExtra("type", getString(R.string.albums));
                    intent.putExtra("id", albums.get(position).getId());
                    intent.putExtra("name", albums.get(position).getName());
                    startActivity(intent);
                } else if (type.equals(getString(R.string.banner))) {
                    Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                    intent.putExtra("type", getString(R.string.banner));
                    intent.putExtra("id", banners.get(position).getId());
                    intent.putExtra("name", banners.get(position).getName());
                    // Banners also pass their songs, which the album branch does not send.
                    intent.putExtra("songs", banners.get(position).getSongs());
                    startActivity(intent);
                }

            }
        });

        // Supplies the recent songs read during a successful load.
        localDatabase = new LocalDatabase(getActivity());
        adContainer = view.findViewById(R.id.ll_adView);
        adContainer2 = view.findViewById(R.id.ll_adView2);

        recentSongs = new ArrayList<>();
        artists = new ArrayList<>();
        banners = new ArrayList<>();
        albums = new ArrayList<>();
        trendingSongs = new ArrayList<>();

        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_home);
        emptyLayout = (FrameLayout) view.findViewById(R.id.fl_empty);

        // The no-internet view is inflated once and kept inside emptyLayout. Its retry button
        // calls loadHomeData again, and emptyLayout is shown only when a load fails or there is no
        // network.
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View emptyView;
        emptyView = layoutInflater.inflate(R.layout.layout_err_internet, null);
        emptyLayout.addView(emptyView);
        View tryAgainBtn = emptyView.findViewById(R.id.btn_empty_try);
        tryAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHomeData();
            }
        });

        bannerPager = (EnchantedViewPager) view.findViewById(R.id.viewPager_home);
        bannerPager.a0();
        bannerPager.b0();

        artistRecycler = view.findViewById(R.id.rv_home_artist);
        // All four lists scroll horizontally. setHasFixedSize tells each RecyclerView that adapter
        // changes do not alter its own size, so it can skip some layout passes.
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        artistRecycler.setLayoutManager(layoutManager1);
        artistRecycler.setItemAnimator(new DefaultItemAnimator());
        artistRecycler.setHasFixedSize(true);

        albumsRecycler = view.findViewById(R.id.rv_home_albums);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        albumsRecycler.setLayoutManager(layoutManager2);
        albumsRecycler.setItemAnimator(new DefaultItemAnimator());
        albumsRecycler.setHasFixedSize(true);

        songsRecycler = view.findViewById(R.id.rv_home_songs);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        songsRecycler.setLayoutManager(layoutManager);
        songsRecycler.setItemAnimator(new DefaultItemAnimator());
        songsRecycler.setHasFixedSize(true);

        recentRecycler = view.findViewById(R.id.rv_home_recent);
        LinearLayoutManager layoutManager3 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recentRecycler.setLayoutManager(layoutManager3);
        recentRecycler.setItemAnimator(new DefaultItemAnimator());
        recentRecycler.setHasFixedSize(true);

        homeContainer = view.findViewById(R.id.ll_home);

        trendingLayout = view.findViewById(R.id.ll_trending);
        artistLayout = view.findViewById(R.id.ll_artist);
        albumsLayout = view.findViewById(R.id.ll_albums);
        recentLayout = view.findViewById(R.id.ll_recent);

        artistAllLabel = view.findViewById(R.id.tv_home_artist_all);
        songsAllLabel = view.findViewById(R.id.tv_home_songs_all);
        albumsAllLabel = view.findViewById(R.id.tv_home_albums_all);
        recentAllLabel = view.findViewById(R.id.tv_home_recent_all);

        // Runs after every view, list and musicHelper above has been set, because both the load
        // callbacks and the network check use them. The click listeners below are attached
        // afterwards, so they are not in place until onCreateView completes.
        loadHomeData();

        // Artist and album rows get taps through a touch listener on the RecyclerView. Song rows
        // get them through the adapter callback. The type string passed is one that the dispatcher
        // in musicHelper's listener checks.
        artistRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        musicHelper.handleItemClick(position, getString(R.string.artist));
                    }
                }));

        albumsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        musicHelper.handleItemClick(position, getString(R.string.albums));
                    }
                }));

        artistAllLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each "see all" label follows the same steps: add the target fragment over the
                // hidden current one, push it on the back stack under its tag, and set the
                // matching action bar title.
                Fragment f = new ArtistsFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // fragment open transition
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                transaction.add(R.id.fragment, f, getString(R.string.artist));
                transaction.addToBackStack(getString(R.string.artist));
                transaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.artist));
            }
        });

        albumsAllLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment f = new AlbumsFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // fragment open transition
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                transaction.add(R.id.fragment, f, getString(R.string.albums));
                transaction.addToBackStack(getString(R.string.albums));
                transaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });

        songsAllLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment f = new OnlineSongsFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // fragment open transition
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                transaction.add(R.id.fragment, f, getString(R.string.all_songs));
                transaction.addToBackStack(getString(R.string.all_songs));
                transaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.all_songs));
            }
        });

        recentAllLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the player's bottom navigation to item 1 through a static field on
                // PlayerFragment. Any exception is only printed, so the tap then has no effect.
                try {
                    PlayerFragment.bottomNavigation.changeCurrentItem(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    /**
     * Without a network nothing is requested, and the retry view is shown at once. With a network,
     * HomeLoadTask calls onStart before loading and onEnd with a status and four lists when it
     * finishes.
     */
    private void loadHomeData() {
        if (musicHelper.isNetworkAvailable()) {
            new HomeLoadTask(new HomeLoadListener() {
                @Override
                public void onEnd(String status, ArrayList<Banner> bn, ArrayList<Album> al,
                                  ArrayList<Artist> ar, ArrayList<Song> tr) {
                    // The fragment may have been detached while the task ran. Without an activity,
                    // getString and the views' context would fail, so all UI work is skipped; the
                    // banner ads below are still requested either way.
                    if (getActivity() != null) {
                        // Only the status "1" fills the lists and shows the content. Any other
                        // status shows the retry view instead. In both cases the progress
                        // bar is hidden.
                        if (status.equals("1")) {
                            banners.addAll(bn);
                            albums.addAll(al);
                            artists.addAll(ar);
                            trendingSongs.addAll(tr);
                            recentSongs.addAll(localDatabase.getRecentSongs(true, "15"));

                            // Seeds an empty play queue with the trending songs and shows the
                            // first one in the activity's song info. addedFrom is not set here, so
                            // a later trending tap still takes the rebuild path.
                            if (AppConfig.playQueue.size() == 0 && tr.size() > 0) {
                                AppConfig.playQueue.addAll(tr);
                                ((BaseActivity) getActivity()).setSongInfo(AppConfig.playQueue.get(0), "home");
                            }
                            visibilities();

                            bannerAdapter = new BannerPagerAdapter(getActivity(), banners, musicHelper);
                            bannerPager.setAdapter(bannerAdapter);
                            // With three or more banners the pager starts on the second one (index
                            // 1), so a neighbour is visible on each side. With one or two banners
                            // it stays on the first.
                            if (bannerAdapter.getCount() > 2) {
                                bannerPager.setCurrentItem(1);
                            }

                            // New adapters are made for each successful load, wrapping the same
                            // field lists that were just filled.
                            artistAdapter = new ArtistAdapter2(artists);
                            artistRecycler.setAdapter(artistAdapter);

                            trendingAdapter = new SongAdapter2(getActivity(), trendingSongs, new AdapterCallback() {
                                @Override
                                public void onDataChanged() {

                                }

                                @Override
                                public void onItemClick(int pos) {
                                    // Playback of trending and recent songs needs a network.
                                    // Without one the tap only shows a short toast and the queue
                                    // is left unchanged.
                                    if (musicHelper.isNetworkAvailable()) {
                                        musicHelper.handleItemClick(pos, getString(R.string.songs));
                                    } else {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            songsRecycler.setAdapter(trendingAdapter);

                            recentAdapter = new SongAdapter2(getActivity(), recentSongs, new AdapterCallback() {
                                @Override
                                public void onDataChanged() {

                                }

                                @Override
                                public void onItemClick(int pos) {
                                    if (musicHelper.isNetworkAvailable()) {
                                        musicHelper.handleItemClick(pos, getString(R.string.recent));
                                    } else {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            recentRecycler.setAdapter(recentAdapter);

                            albumAdapter = new AlbumAdapter2(albums);
                            albumsRecycler.setAdapter(albumAdapter);

                            homeContainer.setVisibility(View.VISIBLE);

                            errorMessage = getString(R.string.err_no_artist_found);
                        } else {
                            errorMessage = getString(R.string.err_server);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                    musicHelper.showBannerAd(adContainer);
                    musicHelper.showBannerAd(adContainer2);
                }

                @Override
                public void onStart() {
                    // Before the request, the retry view and the content are hidden and the
                    // progress bar is shown. onEnd then reveals either the content or the retry
                    // view.
                    emptyLayout.setVisibility(View.GONE);
                    homeContainer.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }, musicHelper.buildRequest("home",
                    0,
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    null)).execute();
        } else {
            // No task is started here, so onStart never runs. The progress bar is hidden directly,
            // and the content keeps whatever visibility it had.
            emptyLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }
}
