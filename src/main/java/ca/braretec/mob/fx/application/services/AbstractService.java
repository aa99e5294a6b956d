package ca.braretec.mob.fx.application.services;

import ca.braretec.mob.fx.utilities.log.Logger;

/**
 * Base of the framework's services: configuration loading and logging.
 */
public abstract class AbstractService {

    private final Logger mLogger = new Logger(getClass().getSimpleName());

    /**
     * Reads the service's configuration. Called by {@link #initialize()}, once the service is
     * fully built (a subclass's fields are not set yet while this constructor runs).
     */
    protected abstract void loadConfig();

    /**
     * Readies a newly built service: loads its configuration.
     */
    public void initialize() {
        loadConfig();
    }

    protected Logger log() {
        return mLogger;
    }
}
