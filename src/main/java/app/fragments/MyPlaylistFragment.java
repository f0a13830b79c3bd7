/*
 * Lists the user's saved playlists from LocalDatabase in a two-column grid and lets the user
 * create new playlists through a dialog. One playlists list is filled in onCreateView and handed
 * to a PlaylistAdapter. After that it is only changed in place: adding a playlist replaces its
 * contents with the list the database returns. The adapter's onDataChanged callback and the add
 * flow both call updateEmptyView, which switches between the grid and a no-playlists panel. The
 * MusicHelper callback opens SongByMyPlaylistActivity with the chosen playlist, and the search
 * menu filters the adapter.
 */
package app.fragments;

import android.app.Dialog;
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
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.PlaylistAdapter;
import app.listeners.AdapterCallback;
import app.listeners.ItemClickListener;
import app.models.Playlist;

import androidx.core.view.MenuItemCompat;

import com.EDM.TikTok.TopMusic.R;
import com.vpapps.onlinemp3.SongByMyPlaylistActivity;
import com.vpapps.utils.LocalDatabase;
import com.vpapps.utils.MusicHelper;

import java.util.ArrayList;

public class MyPlaylistFragment extends Fragment {

    private RecyclerView recyclerView;
    private SearchView searchView;
    private Button addButton;
    private FrameLayout emptyContainer;

    /**
     * Created once in onCreateView and handed to the adapter, then only cleared and refilled,
     * never reassigned.
     */
    private ArrayList<Playlist> playlists;
    private PlaylistAdapter adapter;
    private LocalDatabase playlistDatabase;
    private MusicHelper musicHelper;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clears earlier items so the search item is not duplicated.
        menu.clear();
        menuInflater.inflate(R.menu.menu_search, menu);
        // show if room, collapsible action view
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String newText) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Changes are ignored while the search view is collapsed.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(query);

                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_playlist, container, false);
        playlistDatabase = new LocalDatabase(getActivity());
        musicHelper = new MusicHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String receiver) {
                Intent intent = new Intent(getActivity(), SongByMyPlaylistActivity.class);
                // The Playlist object itself is put into the intent, so Playlist must be
                // Serializable or Parcelable for this putExtra to compile.
                intent.putExtra("item", adapter.getPlaylist(position));
                startActivity(intent);
            }
        });

        playlists = new ArrayList<>();
        // Database contents are read once per view creation.
        playlists.addAll(playlistDatabase.getPlaylists(true));
        addButton = (Button) view.findViewById(R.id.button_add_myplaylist);
        emptyContainer = view.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_myplaylist);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddPlaylistDialog();
            }
        });

        // onDataChanged lets the adapter ask for the empty state to be rechecked after its data
        // changes. A tap on a cell calls musicHelper.playSong.
        adapter = new PlaylistAdapter(getActivity(), playlists, new AdapterCallback() {
            @Override
            public void onDataChanged() {
                updateEmptyView();
            }

            @Override
            public void onItemClick(int position) {
                musicHelper.playSong(position, "");
            }
        }, true);
        recyclerView.setAdapter(adapter);
        updateEmptyView();

        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Visibility follows the size of the shared playlists list. With none saved, the panel is
     * rebuilt from scratch so repeated calls do not stack views.
     */
    private void updateEmptyView() {
        if (playlists.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyContainer.removeAllViews();
            View view = null;
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = li.inflate(R.layout.layout_err_nodata, null);

            TextView textView = (TextView) view.findViewById(R.id.tv_empty_msg);
            textView.setText(getString(R.string.err_no_playlist_found));
            // The retry button is hidden; new playlists are created with the add button instead.
            view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(view);
        }
    }

    /**
     * Builds a title-less dialog with a name field, an add button and a close icon, then opens the
     * soft keyboard on the name field.
     */
    private void showAddPlaylistDialog() {
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);
        final EditText editText = (EditText) dialog.findViewById(R.id.et_dialog_addplay);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.iv_addplay_close);
        Button button = (Button) dialog.findViewById(R.id.button_addplay_add);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only names are ignored and the dialog stays open. The check trims the
                // text, but the untrimmed text is what gets saved, so " Rock " keeps its spaces.
                if (!editText.getText().toString().trim().isEmpty()) {
                    playlists.clear();
                    // addPlaylist returns the full updated list, which replaces the current
                    // contents before the adapter is notified.
                    playlists.addAll(playlistDatabase.addPlaylist(editText.getText().toString(), true));
                    Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                    updateEmptyView();
                    dialog.dismiss();
                }
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The transparent window background lets the dialog layout's own background show.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        // The size is set after show(), so the full-width, wrap-height layout applies to the
        // window now on screen.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final Handler handler = new Handler();
        // Posting defers the keyboard request until after the dialog has been shown, when the
        // field can take focus.
        handler.post(new Runnable() {
            public void run() {
                imm.showSoftInput(editText, 0);
                editText.requestFocus();
            }
        });
    }
}
