package ca.braretec.mob.fx.servicelocator.implementations;

import ca.braretec.mob.fx.servicelocator.contracts.ServiceLocatorInterface;

/**
 * Base of the service locators. The last one built is the current one, the app's.
 */
public abstract class ServiceLocator implements ServiceLocatorInterface {

    private static ServiceLocatorInterface sCurrent;

    protected ServiceLocator() {
        sCurrent = this;
    }

    /**
     * @return the app's service locator, or null before the app built one
     */
    public static ServiceLocatorInterface getCurrent() {
        return sCurrent;
    }
}
