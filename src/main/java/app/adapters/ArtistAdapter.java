package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.models.Artist;

import com.EDM.TikTok.TopMusic.R;

import java.util.ArrayList;

/**
 * The cells of the artist grid, ending with a "loading" footer row for the pages to come.
 */
public class ArtistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ARTIST = 0, TYPE_FOOTER = 1;

    private Context context;
    private ArrayList<Artist> artists;

    public ArtistAdapter(Context context, ArrayList<Artist> artists) {
        this.context = context;
        this.artists = artists;
    }

    /** True for the footer row, which spans the whole grid width. */
    public boolean isHeaderPosition(int position) {
        return artists.size() > 0 && position == artists.size();
    }

    @Override
    public int getItemCount() {
        return artists.size() > 0 ? artists.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeaderPosition(position) ? TYPE_FOOTER : TYPE_ARTIST;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_FOOTER) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.row_loading, parent, false)) {
            };
        }
        return new CellHolder(inflater.inflate(R.layout.row_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CellHolder) {
            ((CellHolder) holder).title.setText(artists.get(position).getName());
            ((CellHolder) holder).subtitle.setVisibility(View.GONE);
        }
    }

    static class CellHolder extends RecyclerView.ViewHolder {

        TextView title, subtitle;

        CellHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_grid_title);
            subtitle = view.findViewById(R.id.tv_grid_subtitle);
        }
    }
}
