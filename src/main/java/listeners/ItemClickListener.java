/*
 * Row-click and list-emptied callbacks; a click reports the clicked row's position.
 */
package listeners;

/**
 * Told of a row click and of a list that became empty.
 */
public interface ItemClickListener {
    void onItemClick(int position);
    void onListEmpty();
}
