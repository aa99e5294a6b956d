/*
 * Holds one live-radio program's title, summary, artwork links, lifetime and station, and is
 * Serializable so it can travel in intents or bundles. The constructor derives two artwork
 * variants from a single URL and fixes an absolute expiry time from the time-to-live. The setters
 * change their own fields but never recompute the derived 2x3 artwork or the end time.
 */
package ca.cyletra.android.models.liveradio;

import java.io.Serializable;

public class Program implements Serializable {
    private static final String TAG = Program.class.getSimpleName();
    
    private String programTitle;
    private String programSummary;
    private String programArtwork;
    private int programTtl;
    private long endTime;
    private String programArtwork_2x3;
    private String radio;
    private String station;

    public Program(String programTitle, String programSummary, String programArtwork, int programTtl, String radio, String station){
        this.programTitle = programTitle;
        this.programSummary = programSummary;
        // Every path segment of the form digits-x-digits, such as "/640x360/", becomes "/1x1/". A
        // null artwork argument throws NullPointerException here, so callers must pass a non-null
        // URL.
        this.programArtwork = programArtwork.replaceAll("/\\d+x\\d+/", "/1x1/");
        this.programTtl = programTtl;
        // The time-to-live is added to wall-clock milliseconds, so it is treated as milliseconds.
        // For example, a ttl of 60000 at time T gives an endTime of T+60000.
        this.endTime = System.currentTimeMillis()+programTtl;
        // This variant is built from the constructor argument, not from the 1x1 field, so both
        // variants come from the same source URL.
        this.programArtwork_2x3 = programArtwork.replaceAll("/\\d+x\\d+/", "/2x3/");
        this.station = station;
        this.radio = radio;
    }

    public void setProgramTitle(String programTitle) {
        this.programTitle = programTitle;
    }

    public String getProgramTitle() {
        return programTitle;
    }

    public void setProgramSummary(String programSummary) {
        this.programSummary = programSummary;
    }

    public String getProgramSummary() {
        return programSummary;
    }

    public void setProgramTtl(int programTtl) {
        this.programTtl = programTtl;
    }

    public int getProgramTtl() {
        return programTtl;
    }

    public void setProgramArtwork(String programArtwork) { this.programArtwork = programArtwork; }

    public long getEndTime() {
        return endTime;
    }

    public String getProgramArtwork() {
        // A null value can only come from setProgramArtwork(null), and it is returned as an empty
        // string. The 2x3 getter has no such guard.
        return (programArtwork == null) ? "" : programArtwork;
    }

    public String getProgramArtwork_2x3() {
        return programArtwork_2x3;
    }

    public void setRadio(String radio) {this.radio = radio;}

    public String getRadio() {
        return radio;
    }

    public void setStation(String station) {this.station = station;}

    public String getStation() {
        return station;
    }
}
