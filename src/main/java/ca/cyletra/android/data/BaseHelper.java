package ca.cyletra.android.data;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;

/**
 * Fetches the data behind a DataService Uri and stores it in a provider.
 */
public abstract class BaseHelper {

    protected Context mContext;

    public BaseHelper(Context context) {
        mContext = context;
    }

    /**
     * Runs the update for the Uri on the calling (worker) thread.
     * @return true when the data was fetched and stored
     */
    public abstract boolean processUpdate(Uri uri, Bundle extras) throws IOException;
}
