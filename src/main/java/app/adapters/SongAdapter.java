/*
 * Rows come from shown(). Each null entry becomes a row_loading row through getItemViewType.
 * Binding compares each song with PlayerService.playing to mark the current one. A row tap reports
 * the song's index in the full songs list, and the menu button opens showMenu. showMenu reads the
 * favourite and local-file state when it opens, then sends the pick to LocalDatabase, to
 * pickPlaylist or to a new DownloadTask. In "fav" mode, removing a favourite deletes the song from
 * both lists before notifying the view and calling onDataChanged.
 */
package app.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.listeners.AdapterCallback;
import app.models.Playlist;
import app.models.Song;
import app.tasks.DownloadTask;

import com.EDM.TikTok.TopMusic.R;
import com.vpapps.onlinemp3.PlayerService;
import com.vpapps.utils.LocalDatabase;

import java.util.ArrayList;

/**
 * The rows of a song list: title, artist and duration, the playing song marked. A null entry is a
 * "loading" row. The filter keeps the matches by title or artist; a tap reports the song's position
 * in the full list. mode names the list: "online", "fav", "downloads" or "playlist".
 * A song with a URL has a row menu: favourite on/off, add to one of my playlists, and, while it
 * has no local file, download. In "fav" mode removing the favourite takes the row away.
 */
public class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private static final int TYPE_SONG = 0, TYPE_LOADING = 1;

    private Context context;
    private ArrayList<Song> songs;
    /** The songs the filter kept, or null to show the whole list. */
    private ArrayList<Song> filtered;
    private AdapterCallback callback;
    private String mode;

    public SongAdapter(Context context, ArrayList<Song> songs, AdapterCallback callback, String mode) {
        this.context = context;
        this.songs = songs;
        this.callback = callback;
        this.mode = mode;
    }

    private ArrayList<Song> shown() {
        return filtered == null ? songs : filtered;
    }

    @Override
    public int getItemCount() {
        return shown().size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry must become a loading row: binding it as a song would fail at song.getId().
        return shown().get(position) == null ? TYPE_LOADING : TYPE_SONG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_LOADING) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.row_loading, parent, false)) {
            };
        }
        return new SongHolder(inflater.inflate(R.layout.row_song, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof SongHolder)) {
            // Loading rows carry no data, so there is nothing to bind.
            return;
        }
        final Song song = shown().get(position);
        SongHolder row = (SongHolder) holder;
        // Matches by id with equals, so the song is marked even when PlayerService holds a
        // different Song object with the same id.
        boolean playing = PlayerService.playing != null && PlayerService.playing.getId().equals(song.getId());
        row.title.setText(playing ? "▶ " + song.getTitle() : song.getTitle());
        row.title.setTypeface(null, playing ? Typeface.BOLD : Typeface.NORMAL);
        // Both branches set the title style and the background, because a recycled row would
        // otherwise keep the look of the song it showed before.
        row.itemView.setBackgroundColor(playing ? 0xFFFCE4EC : 0xFFFFFFFF);
        row.artist.setText(song.getArtist());
        row.duration.setText(song.getDuration());
        row.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // indexOf searches the full list, so a tap stays correct while filtered: if the
                // filter shows only C out of [A, B, C], the tap reports 2, not 0.
                callback.onItemClick(songs.indexOf(song));
            }
        });
        // Only a URL starting with "http" gets a menu; a null URL or a local path hides the
        // button.
        boolean online = song.getUrl() != null && song.getUrl().startsWith("http");
        row.menu.setVisibility(online ? View.VISIBLE : View.GONE);
        row.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v, song);
            }
        });
    }

    private void showMenu(View anchor, final Song song) {
        final LocalDatabase database = new LocalDatabase(context);
        // Favourite state is read once, when the menu opens; both the item title and the branch
        // taken on click use that value.
        final boolean favourite = database.isFavorite(song.getId());
        // A song counts as local if it has a non-empty path or its download file already exists;
        // in either case the download item is hidden.
        boolean local = (song.getPath() != null && !song.getPath().isEmpty())
                || DownloadTask.fileOf(context, song).exists();
        PopupMenu popup = new PopupMenu(context, anchor);
        popup.inflate(R.menu.menu_song_row);
        popup.getMenu().findItem(R.id.menu_favourite)
                .setTitle(favourite ? R.string.row_remove_favourite : R.string.row_add_favourite);
        popup.getMenu().findItem(R.id.menu_download).setVisible(!local);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The first branch needs favourite to be true, so the next branch handles the same
                // item when the song is not yet a favourite; any item that is neither favourite
                // nor add-to-playlist starts a download.
                if (item.getItemId() == R.id.menu_favourite && favourite) {
                    database.removeFavorite(song.getId());
                    if (mode.equals("fav")) {
                        // filtered is a separate list built by ListFilter, so the song has to be
                        // removed from both lists to keep the filtered view and the full list in
                        // step.
                        songs.remove(song);
                        if (filtered != null) {
                            filtered.remove(song);
                        }
                        notifyDataSetChanged();
                        callback.onDataChanged();
                    }
                } else if (item.getItemId() == R.id.menu_favourite) {
                    database.addFavorite(song);
                } else if (item.getItemId() == R.id.menu_add_to_playlist) {
                    pickPlaylist(database, song);
                } else {
                    new DownloadTask(context, song).execute();
                }
                // Returning true marks the click as handled.
                return true;
            }
        });
        popup.show();
    }

    /** Lists my playlists in a dialog and adds the song to the one picked. */
    private void pickPlaylist(final LocalDatabase database, final Song song) {
        final ArrayList<Playlist> playlists = database.getPlaylists(true);
        // With no playlists, a toast is shown and no dialog opens.
        if (playlists.isEmpty()) {
            Toast.makeText(context, R.string.err_no_playlist_found, Toast.LENGTH_SHORT).show();
            return;
        }
        // names is filled in the same order as playlists, so the dialog's which index picks the
        // matching playlist.
        String[] names = new String[playlists.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = playlists.get(i).getName();
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.row_add_to_playlist)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The song is added through the database only; this adapter's own lists do
                        // not change.
                        database.addSongToPlaylist(playlists.get(which).getId(), song);
                        Toast.makeText(context, context.getString(R.string.row_added_to_playlist,
                                playlists.get(which).getName()), Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    @Override
    public Filter getFilter() {
        return new ListFilter<Song>(songs) {
            @Override
            protected String[] textsOf(Song song) {
                // Null loading rows give no texts, so they never match and drop out of every
                // filter result.
                return song == null ? new String[0] : new String[]{song.getTitle(), song.getArtist()};
            }

            @Override
            protected void publish(ArrayList<Song> matches) {
                filtered = matches;
                notifyDataSetChanged();
            }
        };
    }

    static class SongHolder extends RecyclerView.ViewHolder {

        TextView title, artist, duration, menu;

        SongHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_song_title);
            artist = view.findViewById(R.id.tv_song_artist);
            duration = view.findViewById(R.id.tv_song_duration);
            menu = view.findViewById(R.id.tv_song_menu);
        }
    }
}
