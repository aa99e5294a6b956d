/*
 * Describes the favourites table by passing the contract's table name, projection and type to
 * BaseModel; it adds no behaviour of its own.
 */
package ca.cyletra.android.data.model;

import ca.cyletra.android.data.BaseModel;
import ca.cyletra.android.data.contract.FavouritesContract.Favourites;

/**
 * The favourites table: the user's favourite playlists.
 */
public class FavouritePlaylistModel extends BaseModel {

    public FavouritePlaylistModel() {
        super(Favourites.TABLE_NAME, Favourites.PROJ, Favourites.TYPE);
    }
}
