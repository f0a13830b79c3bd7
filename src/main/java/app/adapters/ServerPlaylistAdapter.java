/*
 * The rows are shown() followed, in some cases, by one footer. getItemViewType asks isFullSpan
 * whether a position is that footer; onCreateViewHolder inflates row_loading for it and row_grid
 * for every other row; onBindViewHolder fills only the grid rows. A filter result replaces shown()
 * and hides the footer. Publishing null brings back the full list and, while paging is still open,
 * the footer.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import app.models.ServerPlaylist;

import com.EDM.TikTok.TopMusic.R;

import java.util.ArrayList;

/**
 * The cells of the server playlist grid, ending with a "loading" footer row while more pages may
 * come, until setNoMoreData(). The filter keeps the playlists whose name matches.
 */
public class ServerPlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private static final int TYPE_PLAYLIST = 0, TYPE_FOOTER = 1;

    private Context context;
    private ArrayList<ServerPlaylist> playlists;
    /** The playlists the filter kept, or null to show the whole list. */
    private ArrayList<ServerPlaylist> filtered;
    /**
     * Starts true: a new list counts as having more pages until setNoMoreData() is called.
     */
    private boolean loadingMore = true;

    public ServerPlaylistAdapter(Context context, ArrayList<ServerPlaylist> playlists) {
        this.context = context;
        this.playlists = playlists;
    }

    private ArrayList<ServerPlaylist> shown() {
        return filtered == null ? playlists : filtered;
    }

    private boolean hasFooter() {
        // No footer while a filter is active or the list is empty. For example, 20 playlists
        // unfiltered give 21 rows, but a filter keeping 3 of them gives 3 rows.
        return loadingMore && filtered == null && playlists.size() > 0;
    }

    public ServerPlaylist getItem(int position) {
        return shown().get(position);
    }

    /** True for the footer row, which spans the whole grid width. */
    public boolean isFullSpan(int position) {
        // The footer exists only while no filter is active, and then shown() is the full list, so
        // its index equals playlists.size(): with 20 playlists the footer is at position 20.
        return hasFooter() && position == playlists.size();
    }

    /** Ends paging: the footer row goes. */
    public void setNoMoreData() {
        // The guard makes repeat calls cost nothing, since the first call already did the full
        // refresh.
        if (loadingMore) {
            loadingMore = false;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return shown().size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return isFullSpan(position) ? TYPE_FOOTER : TYPE_PLAYLIST;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_FOOTER) {
            // The footer holder is a plain anonymous ViewHolder, which onBindViewHolder passes
            // over because it is not a CellHolder.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.row_loading, parent, false)) {
            };
        }
        return new CellHolder(inflater.inflate(R.layout.row_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only grid rows are bound. The footer's position is one past the end of shown(), so
        // reading it there would throw.
        if (holder instanceof CellHolder) {
            ((CellHolder) holder).title.setText(shown().get(position).getName());
            ((CellHolder) holder).subtitle.setVisibility(View.GONE);
        }
    }

    @Override
    public Filter getFilter() {
        // Matches are searched in the full list every time, so narrowing or widening the query
        // never searches only the previous matches.
        return new ListFilter<ServerPlaylist>(playlists) {
            @Override
            protected String[] textsOf(ServerPlaylist playlist) {
                return new String[]{playlist.getName()};
            }

            @Override
            protected void publish(ArrayList<ServerPlaylist> matches) {
                // Null comes from an empty query and clears the filter. A list, even an empty one,
                // replaces what is shown.
                filtered = matches;
                notifyDataSetChanged();
            }
        };
    }
}
