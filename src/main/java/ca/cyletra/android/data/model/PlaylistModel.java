package ca.cyletra.android.data.model;

import ca.cyletra.android.data.BaseModel;
import ca.cyletra.android.data.contract.PlaylistContract.Playlist;

/**
 * The playlist table: the tracks of the web radios.
 */
public class PlaylistModel extends BaseModel {

    public PlaylistModel() {
        super(Playlist.TABLE_NAME, Playlist.PROJ, Playlist.TYPE);
    }
}
