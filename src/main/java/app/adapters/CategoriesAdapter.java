package app.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.models.Category;

import com.EDM.TikTok.TopMusic.R;

import java.util.ArrayList;

/**
 * The cells of the category grid. CategoriesFragment says when paging has ended (showEndOfList()
 * after an empty page); only then does the grid end with a full-width end-of-list row. No row
 * claims "loading", as nothing would end it. The filter keeps the categories whose name matches.
 */
public class CategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private static final int TYPE_CATEGORY = 0, TYPE_END = 1;

    private Context context;
    private ArrayList<Category> categories;
    /** The categories the filter kept, or null to show the whole list. */
    private ArrayList<Category> filtered;
    private boolean ended = false;

    public CategoriesAdapter(Context context, ArrayList<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    private ArrayList<Category> shown() {
        return filtered == null ? categories : filtered;
    }

    private boolean hasEndRow() {
        return ended && filtered == null && categories.size() > 0;
    }

    public Category getItem(int position) {
        return shown().get(position);
    }

    /** True for the end-of-list row, which spans the whole grid width. */
    public boolean isHeader(int position) {
        return hasEndRow() && position == categories.size();
    }

    /** Paging has ended: the end-of-list row is added once. */
    public void showEndOfList() {
        if (!ended) {
            ended = true;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return shown().size() + (hasEndRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? TYPE_END : TYPE_CATEGORY;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_END) {
            TextView end = new TextView(context);
            end.setText("\u2014"); // a dash across the grid's last row, not tappable
            end.setGravity(Gravity.CENTER);
            end.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            end.setPadding(0, 24, 0, 24);
            end.setEnabled(false);
            return new RecyclerView.ViewHolder(end) {
            };
        }
        return new CellHolder(inflater.inflate(R.layout.row_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CellHolder) {
            ((CellHolder) holder).title.setText(shown().get(position).getName());
            ((CellHolder) holder).subtitle.setVisibility(View.GONE);
        }
    }

    @Override
    public Filter getFilter() {
        return new ListFilter<Category>(categories) {
            @Override
            protected String[] textsOf(Category category) {
                return new String[]{category.getName()};
            }

            @Override
            protected void publish(ArrayList<Category> matches) {
                filtered = matches;
                notifyDataSetChanged();
            }
        };
    }
}
