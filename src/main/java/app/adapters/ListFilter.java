package app.adapters;

import android.widget.Filter;

import java.util.ArrayList;

/**
 * The search filter of the list adapters. The query is trimmed and lowercased; an empty query
 * publishes null, meaning "show the whole list". Otherwise a copy of the full list is searched and
 * the items with a text containing the query, ignoring case, are published; a null text never
 * matches.
 */
abstract class ListFilter<T> extends Filter {

    private final ArrayList<T> items;

    ListFilter(ArrayList<T> items) {
        this.items = items;
    }

    /** The texts the item matches on. */
    protected abstract String[] textsOf(T item);

    /** Takes the matches, or null to show the whole list. */
    protected abstract void publish(ArrayList<T> matches);

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        String query = constraint == null ? "" : constraint.toString().trim().toLowerCase();
        if (query.isEmpty()) {
            return results;
        }
        ArrayList<T> matches = new ArrayList<>();
        for (T item : new ArrayList<>(items)) {
            for (String text : textsOf(item)) {
                if (text != null && text.toLowerCase().contains(query)) {
                    matches.add(item);
                    break;
                }
            }
        }
        results.values = matches;
        results.count = matches.size();
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        publish((ArrayList<T>) results.values);
    }
}
