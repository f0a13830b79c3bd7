package app.listeners;

/**
 * Receives a tap on a list item with the type of list it came from.
 */
public interface ItemClickListener {

    void onItemClick(int position, String type);
}
