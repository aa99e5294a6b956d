package ca.braretec.mob.androidfx.application.contracts;

import ca.braretec.mob.fx.servicelocator.contracts.ServiceLocatorInterface;
import ca.braretec.mob.fx.utilities.config.contracts.ConfigProviderInterface;

/**
 * An application on the framework: its configurations, its context and its service locator.
 */
public interface ApplicationInterface {

    boolean isInitialized();

    ApplicationInterface initializeApp(SplashScreenActivityInterface splashScreenActivity);

    /**
     * @param serviceConfigName the name of a service's configuration
     * @return the configuration, or null when the application has none of that name
     */
    ConfigProviderInterface getConfig(String serviceConfigName);

    ContextProviderInterface getContextProvider();

    ServiceLocatorInterface getServiceLocator();
}
