package ca.cyletra.android.models.liveradio;

import java.io.Serializable;

/**
 * A station of a live radio, as the raw station files list it. Regions are equal when their ids
 * are, so a region is found again in the station list by id.
 */
public class Region implements Serializable {
    private final String mRegionId;
    private final String mRegionName;
    private final String mMediaId;
    private final String mAppCode;

    /**
     * @param regionId   the station's id on the schedule server
     * @param regionName the name shown to the user; "" hides the region selector
     * @param mediaId    the id of the station's live stream on the media server
     * @param appCode    the media server's application code of the radio
     */
    public Region(String regionId, String regionName, String mediaId, String appCode) {
        mRegionId = regionId;
        mRegionName = regionName;
        mMediaId = mediaId;
        mAppCode = appCode;
    }

    public String getRegionId() {
        return mRegionId;
    }

    public String getRegionName() {
        return mRegionName;
    }

    public String getMediaId() {
        return mMediaId;
    }

    public String getAppCode() {
        return mAppCode;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Region && mRegionId != null && mRegionId.equals(((Region) o).mRegionId);
    }

    @Override
    public int hashCode() {
        return mRegionId != null ? mRegionId.hashCode() : 0;
    }
}
