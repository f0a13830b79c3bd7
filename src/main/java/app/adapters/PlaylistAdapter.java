package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listeners.AdapterCallback;
import app.models.Playlist;

import com.EDM.TikTok.TopMusic.R;
import com.vpapps.utils.LocalDatabase;

import java.util.ArrayList;

/**
 * The cards of the user's playlists: name and number of songs, and a delete button that removes
 * the playlist from the database and tells the callback. A tap reports the playlist's position in
 * the full list. The filter keeps the playlists whose name matches.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistHolder> implements Filterable {

    private Context context;
    private ArrayList<Playlist> playlists;
    /** The playlists the filter kept, or null to show the whole list. */
    private ArrayList<Playlist> filtered;
    private AdapterCallback callback;

    public PlaylistAdapter(Context context, ArrayList<Playlist> playlists, AdapterCallback callback, boolean isOnline) {
        this.context = context;
        this.playlists = playlists;
        this.callback = callback;
    }

    private ArrayList<Playlist> shown() {
        return filtered == null ? playlists : filtered;
    }

    /** The playlist at a position of the full list, as the callback reports it. */
    public Playlist getPlaylist(int position) {
        return playlists.get(position);
    }

    @Override
    public int getItemCount() {
        return shown().size();
    }

    @Override
    public PlaylistHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaylistHolder(LayoutInflater.from(context).inflate(R.layout.row_playlist, parent, false));
    }

    @Override
    public void onBindViewHolder(PlaylistHolder holder, int position) {
        final Playlist playlist = shown().get(position);
        int count = playlist.getSongs() == null ? 0 : playlist.getSongs().size();
        holder.name.setText(playlist.getName());
        holder.count.setText(context.getResources().getQuantityString(R.plurals.row_song_count, count, count));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onItemClick(playlists.indexOf(playlist));
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LocalDatabase(context).deletePlaylist(playlist.getId());
                playlists.remove(playlist);
                if (filtered != null) {
                    filtered.remove(playlist);
                }
                notifyDataSetChanged();
                callback.onDataChanged();
            }
        });
    }

    @Override
    public Filter getFilter() {
        return new ListFilter<Playlist>(playlists) {
            @Override
            protected String[] textsOf(Playlist playlist) {
                return new String[]{playlist.getName()};
            }

            @Override
            protected void publish(ArrayList<Playlist> matches) {
                filtered = matches;
                notifyDataSetChanged();
            }
        };
    }

    static class PlaylistHolder extends RecyclerView.ViewHolder {

        TextView name, count, delete;

        PlaylistHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_playlist_name);
            count = view.findViewById(R.id.tv_playlist_count);
            delete = view.findViewById(R.id.tv_playlist_delete);
        }
    }
}
