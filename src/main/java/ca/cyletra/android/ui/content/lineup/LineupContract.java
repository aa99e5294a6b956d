package ca.cyletra.android.ui.content.lineup;

import android.database.Cursor;

import ca.cyletra.android.tasks.FetchLineupIdsTask;
import ca.cyletra.android.ui.BasePresenter;
import ca.cyletra.android.ui.BaseView;
import ca.cyletra.android.ui.MainContract;

import java.util.List;

/**
 * MVP contract of the home screen: the hero pager and the lineup rows.
 */
public interface LineupContract {

    /**
     * Row indexes follow the order of the lineup config given to setAdapters.
     */
    interface View extends BaseView<Presenter> {

        void setAdapters(List<FetchLineupIdsTask.LineupId> lineupConfig, MainContract.Presenter mainPresenter);

        void updateLineupGroups(List<FetchLineupIdsTask.LineupId> lineupConfig);

        void updateLineupGroupData(int index, String title);

        void swapLineupAdapterCursor(int index, Cursor data);

        void swapHeroAdapterCursor(Cursor data);

        void updateLoadingState(boolean active);
    }

    /**
     * Besides loading the lineups, the presenter relays play taps, toolbar and top-fragment
     * events to the main presenter.
     */
    interface Presenter extends BasePresenter<View>, BasePresenter.PlaybuttonCallback, BasePresenter.Callback,
            BasePresenter.DataCallback, BasePresenter.ToolbarCallback {

        void loadLineups();

        /**
         * Must run before triggerLiveLogic and stopLiveLogic.
         */
        void setupLiveLogic();

        void triggerLiveLogic();

        void stopLiveLogic();

        /**
         * Loads one more page of a lineup row.
         */
        void loadMoreData(String lineupId, int pageNum);
    }
}
