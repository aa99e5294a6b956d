package ca.cyletra.android.ui.content.lineup;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import ca.cyletra.android.tasks.FetchLineupIdsTask;
import ca.cyletra.android.utils.LogUtils;

/**
 * A horizontal lineup row that asks its listener for the next page of the lineup when it is
 * scrolled to its last card.
 */
public class LineupRecyclerView extends RecyclerView {

    private static final String TAG = LogUtils.formatLogTag(LineupRecyclerView.class);

    private LineupContract.Presenter mListener;
    private FetchLineupIdsTask.LineupId mLineup;

    /**
     * The last page asked for; page 1 is loaded with the rest of the home screen.
     */
    private int mPage = 1;

    /**
     * The number of cards when the last page was asked for. A page is asked for only once the
     * row has grown past it, and a smaller row means the lineup was reloaded from page 1.
     */
    private int mItemCountAtRequest = 0;

    public LineupRecyclerView(Context context) {
        super(context);
    }

    public LineupRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineupRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(LineupContract.Presenter listener) {
        mListener = listener;
    }

    public void setLineupId(FetchLineupIdsTask.LineupId lineup) {
        mLineup = lineup;
    }

    /**
     * Starts watching the row's scrolling for its end.
     */
    public void addOnLineupScrollListener() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only a scroll toward the end of the row can reach its last card.
                if (dx <= 0) {
                    return;
                }
                int itemCount = getAdapter().getItemCount();
                if (itemCount < mItemCountAtRequest) {
                    mPage = 1;
                    mItemCountAtRequest = 0;
                }
                int lastVisible = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
                if (lastVisible == itemCount - 1 && itemCount > mItemCountAtRequest) {
                    mItemCountAtRequest = itemCount;
                    mPage++;
                    LogUtils.LOGD(TAG, "end of lineup " + mLineup.getId() + ", page " + mPage);
                    mListener.loadMoreData(mLineup.getId(), mPage);
                }
            }
        });
    }
}
