package ca.cyletra.android.tasks;

import ca.cyletra.android.models.liveradio.Region;
import ca.cyletra.android.utils.LogUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Parses a station list ({"stations":[{"id","name","mediaId"}]}) into Regions and hands them to
 * the listener on whichever thread calls run().
 */
public class FetchStationsTask implements Runnable {

    private static final String TAG = LogUtils.formatLogTag(FetchStationsTask.class);

    private final OnRequestCompletedListener mListener;
    private final String mAppCode;
    private InputStream mSource = null;

    public interface OnRequestCompletedListener {
        void onFetchStationsCompleted(ArrayList<Region> stations);
    }

    /**
     * @param appCode the medianet appCode of the radio's live streams, given to every Region
     */
    public FetchStationsTask(OnRequestCompletedListener listener, String appCode) {
        mListener = listener;
        mAppCode = appCode;
    }

    /**
     * The station list to parse; read and closed by run().
     */
    public void setSource(InputStream source) {
        mSource = source;
    }

    /**
     * The listener gets the stations in the file's order; with no source or an unreadable one it
     * is not called.
     */
    @Override
    public void run() {
        if (mSource == null) {
            return;
        }
        try {
            ArrayList<Region> regions = new ArrayList<>();
            Iterator<JsonNode> stations = new ObjectMapper().readTree(mSource).at("/stations").elements();
            while (stations.hasNext()) {
                JsonNode station = stations.next();
                regions.add(new Region(station.at("/id").asText(), station.at("/name").asText(),
                        station.at("/mediaId").asText(), mAppCode));
            }
            if (mListener != null) {
                mListener.onFetchStationsCompleted(regions);
            }
        } catch (IOException e) {
            LogUtils.LOGE(TAG, "IOException: " + e);
        }
    }
}
