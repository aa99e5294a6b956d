/*
 * Holds the three views of the album header row, found once in the constructor. Its setters write
 * the album image, title and artist into them.
 */
package ca.cyletra.android.ui.player.audio.widget;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.cyletra.android.R;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The album header row of the first-play track list (layout firstplay_album_layout).
 */
public class AlbumViewHolder extends RecyclerView.ViewHolder {

    private final SimpleDraweeView mAlbumImage;
    private final TextView mAlbumTitle;
    private final TextView mArtistName;

    public AlbumViewHolder(RelativeLayout itemView) {
        super(itemView);
        // Each id must be in the layout passed in, or findViewById returns null and the matching
        // setter fails.
        mAlbumImage = (SimpleDraweeView) itemView.findViewById(R.id.fpAlbumImage);
        mAlbumTitle = (TextView) itemView.findViewById(R.id.fpAlbumTitle);
        mArtistName = (TextView) itemView.findViewById(R.id.fpAlbumArtist);
    }

    /**
     * Shows the album image in a square of sizePx.
     */
    public void setAlbumArtwork(String url, int sizePx) {
        // The image view's own layout params are resized and set back so the view lays out again.
        // With sizePx 300 it becomes 300 by 300 pixels before the image at url loads.
        ViewGroup.LayoutParams params = mAlbumImage.getLayoutParams();
        params.width = sizePx;
        params.height = sizePx;
        mAlbumImage.setLayoutParams(params);
        mAlbumImage.setImageURI(url);
    }

    public void setAlbumTitle(String title) {
        mAlbumTitle.setText(title);
    }

    public void setArtistName(String artist) {
        mArtistName.setText(artist);
    }
}
