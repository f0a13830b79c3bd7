/*
 * Shows the albums on the device's media store in a two-column grid, loaded lazily the first time
 * the fragment becomes visible to the user. A background task queries MediaStore into the shared
 * AppConfig.albums list, but only when that list is empty. Back on the main thread it binds an
 * AlbumAdapter to that list and switches between the grid and an empty-state panel. Grid taps call
 * MusicHelper.playSong, and the MusicHelper callback opens SongByOfflineActivity for the chosen
 * album. The search menu filters the adapter while the search view is expanded.
 */
package app.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Albums;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AlbumAdapter;
import app.listeners.ItemClickListener;
import app.models.Album;

import androidx.core.view.MenuItemCompat;

import com.EDM.TikTok.TopMusic.R;
import com.vpapps.onlinemp3.SongByOfflineActivity;
import com.vpapps.utils.AppConfig;
import com.vpapps.utils.MusicHelper;
import com.vpapps.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class AlbumsFragment2 extends Fragment {

    private RecyclerView recyclerView;
    private AlbumAdapter adapter;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    /**
     * Filled from a string resource in onCreateView; it is the only text the empty panel shows
     * here.
     */
    private String emptyMessage = "";
    private MusicHelper musicHelper;
    private SearchView searchView;
    /**
     * Set true once the adapter is attached, so later visibility changes do not start another load
     * task.
     */
    private Boolean loaded = false;

    public static AlbumsFragment2 newInstance(int index) {
        AlbumsFragment2 f = new AlbumsFragment2();
        return f;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clears whatever items the menu already holds before inflating, so the search item is not
        // added twice.
        menu.clear();

        menuInflater.inflate(R.menu.menu_search, menu);
        // show if room, collapsible action view
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // Kept in a field so the query listener can check whether the search view is expanded.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String newText) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // The adapter is null until the first load finishes, so text typed before then is
            // dropped. Changes are also ignored while the search view is collapsed.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(query);

                adapter.notifyDataSetChanged();
            }
            // Returning true marks the text change as handled by this listener.
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_albums, container, false);
        musicHelper = new MusicHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String receiver) {
                Intent intent = new Intent(getActivity(), SongByOfflineActivity.class);
                // Both values are read from the adapter at the given position. The type extra
                // tells the receiving screen that the id is an album id.
                intent.putExtra("id", adapter.getItem(position).getId());
                intent.putExtra("name", adapter.getItem(position).getName());
                intent.putExtra("type", getString(R.string.albums));
                startActivity(intent);
            }
        });

        emptyMessage = getString(R.string.err_no_albums_found);
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_albums);
        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_albums);
        // Two columns; each album is one grid cell.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                musicHelper.playSong(position, "");
            }
        }));

        // Without this the fragment's onCreateOptionsMenu is never called and no search item
        // appears.
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Runs when a pager shows or hides this page, and can run before onCreateView, while
     * recyclerView is still null. A load starts only when the page is visible, the view exists and
     * nothing has loaded yet.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (recyclerView != null && !loaded) {
                new AlbumLoadTask().execute();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The String type parameters carry no data. All results go to the shared AppConfig.albums
     * list, and the UI is switched in onPreExecute and onPostExecute.
     */
    class AlbumLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // Hides the grid and the empty panel while the spinner runs, so stale content is not
            // shown during the query.
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Skips the query when the shared list already holds albums, for example from an
            // earlier instance. The adapter then binds the existing list.
            if (AppConfig.albums.size() == 0) {
                loadAlbums();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The fragment may be detached by the time the query ends; the UI is then left
            // untouched.
            if (getActivity() != null) {
                initAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on the AsyncTask's background thread and only appends to AppConfig.albums. It never
     * clears the list, which is why the caller checks for an empty list first.
     */
    private void loadAlbums() {
        ContentResolver musicResolver = recyclerView.getContext().getContentResolver();
        Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{
                Albums._ID,
                Albums.ALBUM,
                Albums.ARTIST,
                Albums.ALBUM_ART,
                Albums.NUMBER_OF_SONGS
        };
        Cursor cursor = musicResolver.query(uri, projection, null, null, null);
        // no cursor when the media provider is unavailable: the albums stay empty
        if (cursor == null) {
            return;
        }
        // moveToFirst is false for a cursor with no rows. The list then stays empty and
        // updateEmptyView shows the no-albums panel.
        if (cursor != null && cursor.moveToFirst()) {

            int idColumn = cursor.getColumnIndex(Albums._ID);
            int nameColumn = cursor.getColumnIndex(Albums.ALBUM);
            int thumbColumn = cursor.getColumnIndex(Albums.ALBUM_ART);
            int artistColumn = cursor.getColumnIndex(Albums.ARTIST);

            do {
                Long id = cursor.getLong(idColumn);
                String name = cursor.getString(nameColumn);
                String thumb = "file://" + cursor.getString(thumbColumn);
                String artist = cursor.getString(artistColumn);
                // The id is stored as a string, and the same art URI is passed for both image
                // arguments.
                AppConfig.albums.add(new Album(String.valueOf(id), name, thumb, thumb, artist));
            }
            while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * The adapter is built only once. Later calls just refresh which of the grid and the empty
     * panel is visible.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new AlbumAdapter(getActivity(), AppConfig.albums, false);
            recyclerView.setAdapter(adapter);
            loaded = true;
        }
        updateEmptyView();
    }

    /**
     * Decides visibility from the shared list size, not from the adapter. With zero albums, the
     * old panel content is removed before a fresh layout is inflated, so repeated calls do not
     * stack panels.
     */
    public void updateEmptyView() {
        if (AppConfig.albums.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            View view;
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = li.inflate(R.layout.layout_err_nodata, null);
            TextView textView = (TextView) view.findViewById(R.id.tv_empty_msg);
            textView.setText(emptyMessage);
            // The retry button is hidden, so this panel shows only the message.
            view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(view);
        }
    }
}
