package ca.cyletra.android.config;

/**
 * This class handles all the necessary parameters used for the Heartbeat library
 */
public class AnalyticsConfig {
    //Heartbeat Specs
    public static final String HEARTBEAT_PUBLISHER = "YOUR_ADOBE_ORG_ID@AdobeOrg";
    public static final String HEARTBEAT_SDK = "1.5.2";
    public static final String HEARTBEAT_TRACKING_SERVER = "http://tracking.hb.example";


    public static final String HEARTBEAT_CHANNEL = "ici-musique-heartbeat";
    public static final String HEARTBEAT_OVP = "ici-medianet";

     //Player Specs
    public static final String PLAYER_NAME = "ici-video-heartbeat";

    /**
     * Id and name are the same fixed string, and nothing in this class derives either of them per
     * video.
     */
    public static final String VIDEO_ID = "click-baby";
    public static final String VIDEO_NAME = "click-baby";
}
