/*
 * Makes one row_card per song, with the artist as the subtitle. When the song's id matches
 * PlayerService.playing, the title gets a play mark and is set in bold. A click reports the
 * holder's adapter position as it is at tap time, not the position it was bound with.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.listeners.AdapterCallback;
import app.models.Song;

import com.EDM.TikTok.TopMusic.R;
import com.vpapps.onlinemp3.PlayerService;

import java.util.ArrayList;

/**
 * Songs as cards in a horizontal row (home and search screens), the playing song marked. A tap
 * reports the card's position.
 */
public class SongAdapter2 extends RecyclerView.Adapter<CardHolder> {

    private Context context;
    private ArrayList<Song> songs;
    private AdapterCallback callback;

    public SongAdapter2(Context context, ArrayList<Song> songs, AdapterCallback callback) {
        this.context = context;
        this.songs = songs;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardHolder(LayoutInflater.from(context).inflate(R.layout.row_card, parent, false));
    }

    @Override
    public void onBindViewHolder(final CardHolder holder, int position) {
        Song song = songs.get(position);
        // Matches by id with equals, so a different Song object with the same id still counts as
        // playing.
        boolean playing = PlayerService.playing != null && PlayerService.playing.getId().equals(song.getId());
        holder.title.setText(playing ? "▶ " + song.getTitle() : song.getTitle());
        // The typeface is set in both cases, because a recycled card would otherwise keep the bold
        // of an earlier playing song.
        holder.title.setTypeface(null, playing ? Typeface.BOLD : Typeface.NORMAL);
        holder.subtitle.setText(song.getArtist());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time because items added or removed without a rebind
                // shift it. NO_POSITION occurs, for example, while the card is being removed, and
                // such taps are dropped.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    callback.onItemClick(position);
                }
            }
        });
    }
}
