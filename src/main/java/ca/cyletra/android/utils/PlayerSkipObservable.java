package ca.cyletra.android.utils;

import java.util.Observable;

/**
 * Carries the players' skip state ("enable_skip" or "disable_skip") to the playback notification.
 */
public class PlayerSkipObservable extends Observable {

    /**
     * Tells every observer the new command. Players may call it from any thread.
     */
    public synchronized void setCommand(String command) {
        setChanged();
        notifyObservers(command);
    }
}
