package app.listeners;

/**
 * Lets an adapter tell its screen about a tap on a row (position in the full list) and about rows removed.
 */
public interface AdapterCallback {

    void onDataChanged();

    void onItemClick(int position);
}
