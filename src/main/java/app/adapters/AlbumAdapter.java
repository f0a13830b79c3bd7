package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import app.models.Album;

import com.EDM.TikTok.TopMusic.R;

import java.util.ArrayList;

/**
 * The cells of an album grid: name and artist. Server albums (isOnline) end with a "loading"
 * footer row while more pages may come, until clear(); device albums have none. The filter keeps
 * the albums whose name or artist matches.
 */
public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private static final int TYPE_ALBUM = 0, TYPE_FOOTER = 1;

    private Context context;
    private ArrayList<Album> albums;
    /** The albums the filter kept, or null to show the whole list. */
    private ArrayList<Album> filtered;
    private boolean loadingMore;

    public AlbumAdapter(Context context, ArrayList<Album> albums, boolean isOnline) {
        this.context = context;
        this.albums = albums;
        this.loadingMore = isOnline;
    }

    private ArrayList<Album> shown() {
        return filtered == null ? albums : filtered;
    }

    private boolean hasFooter() {
        return loadingMore && filtered == null && albums.size() > 0;
    }

    public Album getItem(int position) {
        return shown().get(position);
    }

    /** True for the footer row, which spans the whole grid width. */
    public boolean isHeaderPosition(int position) {
        return hasFooter() && position == albums.size();
    }

    /** Ends paging: the footer row goes. */
    public void clear() {
        loadingMore = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return shown().size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return isHeaderPosition(position) ? TYPE_FOOTER : TYPE_ALBUM;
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
            Album album = shown().get(position);
            ((CellHolder) holder).title.setText(album.getName());
            ((CellHolder) holder).subtitle.setText(album.getArtist());
        }
    }

    @Override
    public Filter getFilter() {
        return new ListFilter<Album>(albums) {
            @Override
            protected String[] textsOf(Album album) {
                return new String[]{album.getName(), album.getArtist()};
            }

            @Override
            protected void publish(ArrayList<Album> matches) {
                filtered = matches;
                notifyDataSetChanged();
            }
        };
    }
}
