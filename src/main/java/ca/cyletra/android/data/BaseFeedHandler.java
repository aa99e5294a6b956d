package ca.cyletra.android.data;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * Turns a server answer into provider rows.
 */
public abstract class BaseFeedHandler {

    /**
     * @param jsonString the server answer
     * @param contentId  the id the answer was asked for (stored in data1)
     * @return the rows, empty when the answer holds none, or null when it cannot be parsed
     */
    public abstract ArrayList<ContentValues> parse(String jsonString, String contentId);
}
