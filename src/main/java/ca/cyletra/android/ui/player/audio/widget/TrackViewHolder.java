package ca.cyletra.android.ui.player.audio.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ca.cyletra.android.R;

/**
 * A track row of the first-play track list (layout firstplay_track_layout).
 */
public class TrackViewHolder extends RecyclerView.ViewHolder {

    /**
     * The row itself: it takes the click and the track position tag.
     */
    public final View mainLayout;

    private final TextView mTrackTitle;
    private final TextView mTrackArtist;
    private final TextView mTrackNumber;

    public TrackViewHolder(FrameLayout itemView) {
        super(itemView);
        mainLayout = itemView;
        mTrackTitle = (TextView) itemView.findViewById(R.id.fpTrackTitle);
        mTrackArtist = (TextView) itemView.findViewById(R.id.fpTrackArtist);
        mTrackNumber = (TextView) itemView.findViewById(R.id.fpTrackNumber);
    }

    public void setTrackTitle(String title) {
        mTrackTitle.setText(title);
    }

    public void setTrackArtist(String artist) {
        mTrackArtist.setText(artist);
    }

    public void setTrackNumber(String number) {
        mTrackNumber.setText(number);
    }

    /**
     * Sets the row's background: the highlight of the current track, or none.
     */
    public void setCurrentTrackLayout(int color) {
        mainLayout.setBackgroundColor(color);
    }
}
