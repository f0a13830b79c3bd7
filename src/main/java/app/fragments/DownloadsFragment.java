/*
 * Lists the songs whose mp3 files are in the app's temp folder on external storage and plays them
 * through PlayerService. onCreateView binds the views and starts LoadDownloadsTask. The task
 * clears the list and shows the spinner on the main thread, matches files to database records in
 * the background, then builds the SongAdapter and shows either the list or the empty panel. A tap
 * refills the shared AppConfig queue with the downloads when another source filled it, then starts
 * playback at the tapped position. Between onStart and onStop the fragment receives sticky Album
 * events, which only redraw the list.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SongAdapter;
import app.listeners.AdapterCallback;
import app.listeners.ItemClickListener;
import app.models.Album;
import app.models.Song;

import com.EDM.TikTok.TopMusic.R;
import com.vpapps.onlinemp3.PlayerService;
import com.vpapps.utils.AppConfig;
import com.vpapps.utils.BusProvider;
import com.vpapps.utils.LocalDatabase;
import com.vpapps.utils.MusicHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadsFragment extends Fragment {

    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    private RecyclerView recyclerView;
    private SongAdapter adapter;
    private MusicHelper apiHelper;
    private ArrayList<Song> songs;
    /**
     * Written to AppConfig.addedFrom when this screen fills the queue, so a later tap can keep
     * that queue and only move the position.
     */
    private String playlistKey = "download";
    private LocalDatabase database;
    private SearchView searchView;
    /**
     * Set in onCreateView before the task runs, so the empty panel has its text when the scan
     * finds nothing.
     */
    private String emptyMessage = "";

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String s) {
            // Filters only while the search view is expanded, and not before the scan has
            // finished, because adapter stays null until then.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(s);
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }

    };

    /**
     * Runs on the background thread of LoadDownloadsTask. Each file in the temp folder is matched
     * to the database record whose id plus ".mp3" is the file name, so no record id 12 also
     * matches a file named 123.mp3. Unmatched files are skipped, and a record with several
     * matching files is added once per file. When listFiles returns null, nothing is added.
     */
    private void loadDownloads() {
        try {
            ArrayList<Song> downloadsDatabase = database.getDownloads();

            // Folder scanned: the external storage root, then a folder named after the app_name
            // string, then temp.
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name) + File.separator + "temp");
            File[] files = dir.listFiles();
            if (files != null) {
                for (File aFile : files) {
                    for (int i = 0; i < downloadsDatabase.size(); i++) {
                        File file = new File(aFile.getAbsolutePath());
                        if (file.getName().equals(downloadsDatabase.get(i).getId() + ".mp3")) {
                            Song song = downloadsDatabase.get(i);
                            // The database record itself takes the file path and is the object
                            // added to songs.
                            song.setPath(aFile.getAbsolutePath());
                            songs.add(song);
                            break;
                        }
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread after the background scan. Tapped rows go to apiHelper, which was
     * built with the listener that fills the queue and starts playback.
     */
    private void showDownloads() {
        adapter = new SongAdapter(getActivity(), songs, new AdapterCallback() {
            @Override
            public void onDataChanged() {
            }

            @Override
            public void onItemClick(int position) {
                apiHelper.handleItemClick(position, "");
            }
        }, "downloads");
        recyclerView.setAdapter(adapter);
        updateEmptyState();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits Album events to the time the
        // fragment is started.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        BusProvider.getInstance().unregister(this);
        super.onStop();
    }

    /**
     * The retry button is hidden, because the list comes only from local files.
     */
    public void updateEmptyState() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView emptyText = itemView.findViewById(R.id.tv_empty_msg);
            emptyText.setText(emptyMessage);
            itemView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(itemView);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        database = new LocalDatabase(getActivity());
        apiHelper = new MusicHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {

                // Downloads play as a source other than favourites.
                AppConfig.playFromFavorites = false;

                // A queue taken from the downloads before they changed is not theirs any more.
                if (!AppConfig.playlist.equals(songs)) {
                    AppConfig.addedFrom = "";
                }
                // Example: the first tap on song 3 copies the downloads into the queue, marks it
                // changed and sets position 3. A later tap on song 5, with the queue still equal
                // to songs, only sets position 5.
                if (!AppConfig.addedFrom.equals(playlistKey)) {
                    AppConfig.playlist.clear();
                    AppConfig.playlist.addAll(songs);
                    AppConfig.addedFrom = playlistKey;
                    AppConfig.playlistChanged = true;
                }
                AppConfig.playPosition = position;

                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);

            }
        });

        emptyMessage = getString(R.string.err_no_songs_found);
        songs = new ArrayList<>();
        progressBar = rootView.findViewById(R.id.pb_song_by_cat);
        emptyContainer = rootView.findViewById(R.id.fl_empty);
        recyclerView = rootView.findViewById(R.id.rv_song_by_cat);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setHasFixedSize(true);

        // Runs after songs and the views are set, because onPreExecute clears songs and changes
        // which of those views is visible.
        new LoadDownloadsTask().execute();

        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * The subscription is sticky, so an Album event posted while the fragment was stopped is
     * delivered when it registers. Removing the event stops it from arriving again at the next
     * onStart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(Album album) {
        // adapter stays null until the first scan has finished.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        BusProvider.getInstance().removeStickyEvent(album);
    }

    class LoadDownloadsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // Clearing on the main thread before each scan stops a rerun from adding every entry
            // twice.
            songs.clear();
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Fills songs off the main thread; an exception is caught inside loadDownloads, and
            // songs keeps whatever was added before it.
            loadDownloads();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The UI update is skipped when the fragment was detached during the scan.
            if (getActivity() != null) {

                showDownloads();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

}
