package ca.cyletra.android.ui.content.favourites;

import android.support.v7.widget.RecyclerView;

/**
 * Told when a row's drag handle is pressed, so the row's drag can start.
 */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
