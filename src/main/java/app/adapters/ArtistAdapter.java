package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.models.Artist;

import com.EDM.TikTok.TopMusic.R;

import java.util.ArrayList;

/**
 * The cells of the artist grid. No "loading" footer: the artist screens never tell the adapter
 * that the last page came, so a footer would never end.
 */
public class ArtistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<Artist> artists;

    public ArtistAdapter(Context context, ArrayList<Artist> artists) {
        this.context = context;
        this.artists = artists;
    }

    /** No row spans the grid: there is no footer. */
    public boolean isHeaderPosition(int position) {
        return false;
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CellHolder(LayoutInflater.from(context).inflate(R.layout.row_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CellHolder) holder).title.setText(artists.get(position).getName());
        ((CellHolder) holder).subtitle.setVisibility(View.GONE);
    }
}
