/*
 * Binds each artist to one row_card card, with its name as the title and no subtitle; there is no
 * footer row or filter.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.models.Artist;

import com.EDM.TikTok.TopMusic.R;

import java.util.ArrayList;

/**
 * Artists as cards in a horizontal row (home and search screens). Taps come through the list's
 * RecyclerItemClickListener.
 */
public class ArtistAdapter2 extends RecyclerView.Adapter<CardHolder> {

    /**
     * Held by reference, not copied, so entries the caller adds show once the caller notifies this
     * adapter.
     */
    private ArrayList<Artist> artists;

    public ArtistAdapter2(ArrayList<Artist> artists) {
        this.artists = artists;
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating from the parent's context means the adapter needs no Context of its own;
        // attachToRoot is false because RecyclerView attaches the card itself.
        return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_card, parent, false));
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        holder.title.setText(artists.get(position).getName());
        // GONE rather than INVISIBLE, so the empty subtitle takes no space and the name has the
        // card to itself.
        holder.subtitle.setVisibility(View.GONE);
    }
}
