package app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listeners.AdapterCallback;
import app.models.Song;

import com.EDM.TikTok.TopMusic.R;
import com.vpapps.onlinemp3.PlayerService;

import java.util.ArrayList;

/**
 * The rows of a song list: title, artist and duration, the playing song marked. A null entry is a
 * "loading" row. The filter keeps the matches by title or artist; a tap reports the song's position
 * in the full list. mode names the list: "online", "fav", "downloads" or "playlist".
 */
public class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private static final int TYPE_SONG = 0, TYPE_LOADING = 1;

    private Context context;
    private ArrayList<Song> songs;
    /** The songs the filter kept, or null to show the whole list. */
    private ArrayList<Song> filtered;
    private AdapterCallback callback;

    public SongAdapter(Context context, ArrayList<Song> songs, AdapterCallback callback, String mode) {
        this.context = context;
        this.songs = songs;
        this.callback = callback;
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
            return;
        }
        final Song song = shown().get(position);
        SongHolder row = (SongHolder) holder;
        boolean playing = PlayerService.playing != null && PlayerService.playing.getId().equals(song.getId());
        row.title.setText(playing ? "▶ " + song.getTitle() : song.getTitle());
        row.title.setTypeface(null, playing ? Typeface.BOLD : Typeface.NORMAL);
        row.itemView.setBackgroundColor(playing ? 0xFFFCE4EC : 0xFFFFFFFF);
        row.artist.setText(song.getArtist());
        row.duration.setText(song.getDuration());
        row.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onItemClick(songs.indexOf(song));
            }
        });
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                String query = constraint == null ? "" : constraint.toString().trim().toLowerCase();
                if (query.isEmpty()) {
                    return results;
                }
                ArrayList<Song> matches = new ArrayList<>();
                for (Song song : new ArrayList<>(songs)) {
                    if (song != null && (contains(song.getTitle(), query) || contains(song.getArtist(), query))) {
                        matches.add(song);
                    }
                }
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filtered = (ArrayList<Song>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    private static boolean contains(String text, String query) {
        return text != null && text.toLowerCase().contains(query);
    }

    static class SongHolder extends RecyclerView.ViewHolder {

        TextView title, artist, duration;

        SongHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_song_title);
            artist = view.findViewById(R.id.tv_song_artist);
            duration = view.findViewById(R.id.tv_song_duration);
        }
    }
}
