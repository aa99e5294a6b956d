package ca.cyletra.android.core;

import ca.cyletra.android.models.liveradio.Program;
import ca.cyletra.android.models.liveradio.Region;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.ListIterator;

/**
 * The global instance of the schedule manager is used for storing the
 * schedule of current hour and regions.
 *
 */

public class CbcLiveRadioManager implements Serializable {

    /**
     * Shared with CbcApplication, which creates its managers through newInstance. The last manager
     * created becomes this instance.
     */
    public static CbcLiveRadioManager sInstance = null;

    private Program mCurrentProgram = null;

    private Region mCurrentRegion = null;
    private ArrayList<Region> mRegions = null;
    private ListIterator<Region> mRegionIterator = null;
    private String mRadio = null;

    public static CbcLiveRadioManager newInstance() {
        // Always replaces the shared instance, even when one already exists.
        sInstance = new CbcLiveRadioManager();
        return sInstance;
    }

    public static CbcLiveRadioManager getInstance() {
        // Created lazily only when no manager exists yet.
        if (sInstance == null) {
            sInstance = new CbcLiveRadioManager();
        }
        return sInstance;
    }

    public synchronized void setRadioId(String radio) {
        mRadio = radio;
    }

    public synchronized String getRadio() {
        return mRadio;
    }

    public synchronized void setCurrentProgram(Program program) {
        mCurrentProgram = program;
    }

    public synchronized Region getRegion(String regionId) {

        Region output = null;

        if (mRegions != null) {
            // The loop does not stop at a match, so when ids repeat the last one wins. Matching
            // ignores case, and a null regionId matches nothing.
            for (Region r : mRegions) {
                if (r.getRegionId().equalsIgnoreCase(regionId)) {
                    output = r;
                }
            }
        }

        // Set the new region.
        mCurrentRegion = output;

        return output;
    }

    public synchronized ArrayList<Region> getRegions() {
        return mRegions;
    }

    /**
     * The order should be set by the response of region call api.
     *
     * @return The matching region from the list, or null if it isn't in the list
     */
    public synchronized Region getNextRegion(Region region) {
        // Uses equals on Region. Throws a NullPointerException if setRegions has not been called.
        int index = mRegions.indexOf(region);
        Region nextRegion = null;
        if (index > -1) {
            // This is the element at the matching index, the list's own copy of region, not the
            // one after it.
            nextRegion = mRegions.get(index);
            mCurrentRegion = nextRegion;
        }
        return nextRegion;
    }

    /**
     * The order should be set by the response of region call api.
     *
     * @return The next region of the iteration, or null when there are no more
     */
    public synchronized Region getNextRegion() {

        Region nextRegion = null;

        // Requires setRegions first. After resetRegions the iterator is null and this throws.
        if (mRegionIterator.hasNext()) {
            mCurrentRegion = mRegionIterator.next();
            nextRegion = mCurrentRegion;
        }

        return nextRegion;
    }

    public synchronized Program getCurrentProgram() {
        return mCurrentProgram;
    }

    public synchronized void setCurrentRegion(Region region) {
        mCurrentRegion = region;
    }

    public synchronized Region getCurrentRegion() {
        return mCurrentRegion;
    }

    public synchronized void setRegions(ArrayList<Region> regions) {
        // The list is stored as given. Changing it structurally afterwards makes the iterator
        // throw ConcurrentModificationException, and a null list throws here.
        mRegions = regions;
        // Iteration starts over from the first region each time the list is set.
        mRegionIterator = mRegions.listIterator();
    }

    public synchronized void resetRegions() {
        mRegions = null;
        mRegionIterator = null;
    }
}
