/*
 * Builds one HeroFragment page for each cursor row by copying that row's columns into a Bundle of
 * arguments. The pager height is kept in a field and is read each time a page is built, so only
 * pages created after setPagerHeight receive the new value. Genre data arrives as JSON and only
 * its first entry is passed on.
 */
package ca.cyletra.android.ui.content.hero;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ca.cyletra.android.models.Genre;
import ca.cyletra.android.utils.GenreHelper;
import ca.cyletra.android.widget.CursorFragmentStatePagerAdapter;

import java.util.ArrayList;

import static ca.cyletra.android.utils.LogUtils.LOGD;
import static ca.cyletra.android.utils.LogUtils.LOGE;

public class HeroPagerAdapter  extends CursorFragmentStatePagerAdapter {

    private static final String TAG = HeroPagerAdapter.class.getName();
    /**
     * Stays 0 until setPagerHeight is called.
     */
    private int pagerHeight = 0;

    public HeroPagerAdapter(Context context, FragmentManager fragmentManager, Cursor cursor) {
        super(context, fragmentManager, cursor );
    }

    public void setPagerHeight(int pagerHeight) {
        this.pagerHeight = pagerHeight;
    }

    public int getPagerHeight() {
        return this.pagerHeight;
    }

    /**
     *
     * @param context
     * @param cursor
     * @return Hero Fragment instance
     */
    @Override
    public Fragment getItem(Context context, Cursor cursor) {
        // The cursor must already be positioned on the row for this page, because each value is
        // read from the current row by column name.
        Bundle args = new Bundle();
        args.putString("key_item_id", cursor.getString(cursor.getColumnIndex("data3")));
        args.putString("key_source", cursor.getString(cursor.getColumnIndex("data5")));
        args.putString("key_type", cursor.getString(cursor.getColumnIndex("data4")));
        args.putString("key_title", cursor.getString(cursor.getColumnIndex("data7")));
        args.putString("key_kicker", cursor.getString(cursor.getColumnIndex("data13")));
        args.putString("key_lineup_id", cursor.getString(cursor.getColumnIndex("data1")));
        // Any exception while reading or parsing the genre JSON, including one from get(0), is
        // logged and the page is built without the genre keys.
        try {
            String genreJSON = cursor.getString(cursor.getColumnIndex("data16"));
            ArrayList<Genre> genreList = GenreHelper.getGenres(genreJSON);
            if (genreList != null) {
                args.putString("key_genre", genreList.get(0).getName());
                args.putString("key_genre_id", genreList.get(0).getId());
            }
        }catch(Exception e) {
            LOGE(TAG, e.getMessage());
        }
        args.putString("key_description", cursor.getString(cursor.getColumnIndex("data8")));
        args.putString("key_image_url", cursor.getString(cursor.getColumnIndex("data12")));
        args.putString("key_playback_state", cursor.getString(cursor.getColumnIndex("data15")));
        // This copies the height at build time, so later changes to pagerHeight do not reach pages
        // that were already built.
        args.putInt("key_pager_height", this.getPagerHeight());
        HeroFragment heroFrag = HeroFragment.newInstance(args);
        LOGD(TAG, "Hero frag tag: " + heroFrag.getTag());
        return heroFrag;
    }
}
