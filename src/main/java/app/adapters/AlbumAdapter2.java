/*
 * Binds each album to one row_card card, its name as the title and its artist as the subtitle,
 * with no footer row or filter.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.models.Album;

import com.EDM.TikTok.TopMusic.R;

import java.util.ArrayList;

/**
 * Albums as cards in a horizontal row (home and search screens). Taps come through the list's
 * RecyclerItemClickListener.
 */
public class AlbumAdapter2 extends RecyclerView.Adapter<CardHolder> {

    /**
     * Held by reference, not copied, so entries the caller adds show once the caller notifies this
     * adapter.
     */
    private ArrayList<Album> albums;

    public AlbumAdapter2(ArrayList<Album> albums) {
        this.albums = albums;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating from the parent's context means the adapter needs no Context of its own;
        // attachToRoot is false because RecyclerView attaches the card itself.
        return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_card, parent, false));
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        Album album = albums.get(position);
        holder.title.setText(album.getName());
        holder.subtitle.setText(album.getArtist());
    }
}
