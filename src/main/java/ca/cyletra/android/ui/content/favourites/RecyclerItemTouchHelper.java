package ca.cyletra.android.ui.content.favourites;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Touch callback of the favourites list: a drag (started from a row's handle) moves the row, and
 * a swipe slides the row's foreground off its delete background. Both are reported to the
 * {@link RecyclerItemTouchHelperListener}.
 */
public class RecyclerItemTouchHelper extends ItemTouchHelper.SimpleCallback {

    private final RecyclerItemTouchHelperListener mListener;

    /**
     * Implemented by the favourites adapter.
     */
    public interface RecyclerItemTouchHelperListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);

        void onPositionChanged(RecyclerView.ViewHolder viewHolder, int fromPos, int toPos);
    }

    public RecyclerItemTouchHelper(Context context, RecyclerItemTouchHelperListener listener, int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
        mListener = listener;
    }

    /**
     * Drags start only from the row's handle, never from a long press.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        mListener.onPositionChanged(viewHolder, viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mListener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    /**
     * A swiped favourites row moves only its foreground, uncovering the delete background.
     */
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            getDefaultUIUtil().onDraw(c, recyclerView, ((FavouriteAdapter.FavAdapterViewHolder) viewHolder).viewForeground,
                    dX, dY, actionState, isCurrentlyActive);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        getDefaultUIUtil().clearView(((FavouriteAdapter.FavAdapterViewHolder) viewHolder).viewForeground);
    }
}
