package ca.cyletra.android.ui.content.lineup;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives the first and the last card of a lineup row their own margins. The margins are given in
 * the order top, right, bottom, left.
 */
public class LineupCardDecoration extends RecyclerView.ItemDecoration {

    private final Rect mFirstItemMargins = new Rect();
    private final Rect mLastItemMargins = new Rect();

    public void setFirstItemMargins(int top, int right, int bottom, int left) {
        mFirstItemMargins.set(left, top, right, bottom);
    }

    public void setLastItemMargins(int top, int right, int bottom, int left) {
        mLastItemMargins.set(left, top, right, bottom);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.set(mFirstItemMargins);
        } else if (position == state.getItemCount() - 1) {
            outRect.set(mLastItemMargins);
        } else {
            outRect.setEmpty();
        }
    }
}
