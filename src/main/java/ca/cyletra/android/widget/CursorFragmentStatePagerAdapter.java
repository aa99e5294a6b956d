package ca.cyletra.android.widget;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * A pager adapter with one fragment per row of a cursor. Subclasses build the fragment of the row
 * the cursor is moved to.
 */
public abstract class CursorFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private final Context mContext;
    private Cursor mCursor;

    /**
     * @param cursor the rows, or null for no pages until swapCursor
     */
    public CursorFragmentStatePagerAdapter(Context context, FragmentManager fm, Cursor cursor) {
        super(fm);
        mContext = context;
        mCursor = cursor;
    }

    /**
     * Builds the page of the row the cursor is moved to.
     */
    public abstract Fragment getItem(Context context, Cursor cursor);

    @Override
    public Fragment getItem(int position) {
        mCursor.moveToPosition(position);
        return getItem(mContext, mCursor);
    }

    @Override
    public int getCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    /**
     * Every page is rebuilt when the data changes, so a refresh shows the new rows.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Shows the rows of a new cursor (null for none) and returns the old one, which is not closed.
     */
    public Cursor swapCursor(Cursor newCursor) {
        Cursor oldCursor = mCursor;
        mCursor = newCursor;
        notifyDataSetChanged();
        return oldCursor;
    }
}
