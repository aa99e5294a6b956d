/*
 * Lists an album header row followed by one row per playlist track, and turns a tap on a track row
 * into a play request to the presenter. Adapter position 0 is always the header, and positions 1
 * to n map to track index position - 1. Each track row stores that index as a view tag, which
 * onClick reads back. setCurrentTrack rebinds every row, and each track row then sets its
 * background after the bind, using the track's index in the playlist.
 */
package ca.cyletra.android.ui.player.audio.widget;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import ca.cyletra.android.R;
import ca.cyletra.android.models.AbstractTrack;
import ca.cyletra.android.models.audio.AudioFirstPlayPlaylist;
import ca.cyletra.android.models.audio.CBCAudioTrack;
import ca.cyletra.android.ui.player.audio.FirstPlayPlayerContract;
import ca.cyletra.android.utils.LogUtils;

/**
 * Recycler view adapter for (FIRST PLAY) audio tracks list
 */
public class FirstPlayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private final String TAG = FirstPlayAdapter.class.getName();
    private AudioFirstPlayPlaylist mPlaylist;
    /**
     * View types returned by getItemViewType and compared in onCreateViewHolder; any value other
     * than ALBUM's 0 inflates a track row.
     */
    private enum ROW_TYPE {
        ALBUM(0),
        TRACK(1);

        private int mType;

        ROW_TYPE(int type){
            mType = type;
        }

        public int getType(){
            return mType;
        }
    };

    /**
     * Matched with indexOf, so equals decides which row is highlighted; null highlights no row.
     */
    private AbstractTrack mCurrentTrack;
    private FirstPlayPlayerContract.Presenter mListener;
    private Context mContext;

    public FirstPlayAdapter(AudioFirstPlayPlaylist playlist, Context context) {
        this.mPlaylist = playlist;
        this.mContext = context;
    }

    @Override
    public void onClick(View v) {
        // The tag is the playlist index already shifted past the header, written in
        // onBindViewHolder, so no subtraction is needed here.
        int position = (int) v.getTag(R.integer.key_position);
        if (mListener != null) {
            AbstractTrack track = mPlaylist.getTracks().get(position);
            if (track != null) {
                mListener.playTrack((CBCAudioTrack) track, false);
            }
        }
    }

    public void setCurrentTrack(AbstractTrack currentTrack) {
        LogUtils.LOGD(TAG, "setCurrentTrack");
        this.mCurrentTrack = currentTrack;
        // Rebinds every row, because the old and new highlighted rows can be anywhere in the list.
        notifyDataSetChanged();
    }

    public void setListener(FirstPlayPlayerContract.Presenter listener) {
        this.mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == ROW_TYPE.ALBUM.getType()) {
            RelativeLayout view = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.firstplay_album_layout, parent, false);
            viewHolder = new AlbumViewHolder(view);
            LogUtils.LOGD(TAG, "using fp layout: album");
        }
        else {
            FrameLayout view = (FrameLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.firstplay_track_layout, parent, false);
            // Only track rows get the listener, so the album header is not clickable.
            view.setOnClickListener(this);
            viewHolder = new TrackViewHolder(view);
            LogUtils.LOGD(TAG, "using fp layout: track");
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (position == 0) {
            AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
            final int size;
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point screenSize = new Point();
            display.getSize(screenSize);
            int width = screenSize.x;
            int margin = mContext.getResources().getDimensionPixelOffset(R.dimen.playerDefaultMargin);
            int padding = mContext.getResources().getDimensionPixelOffset(R.dimen.playerTopInfoPadding);
            // Half the width left after two margins and one padding, e.g. width 1080, margin 48,
            // padding 24 gives (1080 - 120) / 2 = 480 pixels.
            size = (width - ((margin * 2) + padding)) / 2;
            albumViewHolder.setAlbumArtwork(mPlaylist.getAlbumImg(), size);
            albumViewHolder.setAlbumTitle(mPlaylist.getAlbumName());
            albumViewHolder.setArtistName(mPlaylist.getAlbumArtists());

        }
        else {
            final TrackViewHolder trackViewHolder = (TrackViewHolder) holder;
            // Tag is the playlist index, e.g. adapter position 3 stores 2, the third track;
            // onClick reads it back.
            trackViewHolder.mainLayout.setTag(R.integer.key_position, position - 1);
            CBCAudioTrack audioTrack = (CBCAudioTrack)mPlaylist.getTracks().get(position - 1);
            trackViewHolder.setTrackTitle(audioTrack.getTitle());
            trackViewHolder.setTrackArtist(audioTrack.getPerformers());
            // Shows the adapter position, which is 1-based because the header takes position 0.
            trackViewHolder.setTrackNumber("" + position );

            // highlight the current track from a posted runnable
            Handler h = new Handler();
            // The runnable reads mCurrentTrack when it runs, not when bound. If the track is not
            // in the playlist, indexOf gives -1, so the target is 0, which no track row has.
            h.post(new Runnable() {
                @Override
                public void run() {
                    if (mCurrentTrack != null && position == mPlaylist.getTracks().indexOf(mCurrentTrack) + 1) {
                        trackViewHolder.setCurrentTrackLayout(ContextCompat.getColor(mContext, R.color.white_overlay_05));
                    } else {
                        trackViewHolder.setCurrentTrackLayout(ContextCompat.getColor(mContext, R.color.transparent));
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header; an empty track list still yields a count of 1 with only
        // the album row.
        return mPlaylist.getTracks().size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? ROW_TYPE.ALBUM.getType() : ROW_TYPE.TRACK.getType();
    }
}
