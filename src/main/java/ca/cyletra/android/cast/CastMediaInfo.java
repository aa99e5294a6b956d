/*
 * A CastMediaInfo can only be made through its nested builder, because its constructor is private.
 * Callers chain the setters, each of which returns the same builder, and then build copies the
 * four current values into final String fields. Those fields are Strings, which keeps the object
 * serializable.
 */
package ca.cyletra.android.cast;

import java.io.Serializable;

/**
 * What a playlist hands to the Cast receiver: stream URL, title and images. Every value is "" when
 * not given, never null.
 */
public class CastMediaInfo implements Serializable {
    private final String mUrl;
    private final String mTitle;
    private final String mPlaylistImage;
    private final String mProgramImage;

    private CastMediaInfo(CastMediaInfoBuilder builder) {
        mUrl = builder.mUrl;
        mTitle = builder.mTitle;
        mPlaylistImage = builder.mPlaylistImage;
        mProgramImage = builder.mProgramImage;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPlaylistImage() {
        return mPlaylistImage;
    }

    /**
     * The image of the live program on air, for live playlists.
     */
    public String getProgramImage() {
        return mProgramImage;
    }

    public static class CastMediaInfoBuilder {
        private String mUrl = "";
        private String mTitle = "";
        private String mPlaylistImage = "";
        private String mProgramImage = "";

        public CastMediaInfoBuilder setUrl(String url) {
            // A null argument resets the field to "" instead of keeping the earlier value. For
            // example, setUrl("a") followed by setUrl(null) gives an empty URL.
            mUrl = url != null ? url : "";
            return this;
        }

        public CastMediaInfoBuilder setTitle(String title) {
            mTitle = title != null ? title : "";
            return this;
        }

        public CastMediaInfoBuilder setPlaylistImage(String imageUrl) {
            mPlaylistImage = imageUrl != null ? imageUrl : "";
            return this;
        }

        public CastMediaInfoBuilder setProgramImage(String imageUrl) {
            mProgramImage = imageUrl != null ? imageUrl : "";
            return this;
        }

        public CastMediaInfo build() {
            // The builder can be reused after build. Later setter calls do not change an object
            // that is already built, because its values were copied at construction.
            return new CastMediaInfo(this);
        }
    }
}
