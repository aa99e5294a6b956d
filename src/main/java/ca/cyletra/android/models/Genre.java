package ca.cyletra.android.models;

import java.io.Serializable;

/**
 * A music genre from the lineup configuration or a lineup item's tags. The id names its colour
 * (see ColorUtils); "default" stands for no genre.
 */
public class Genre implements Serializable {
    private final String mId;
    private final String mName;

    public Genre(String id, String name) {
        mId = id;
        mName = name;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
