package ca.braretec.mob.fx.servicelocator.contracts;

/**
 * Gives the service registered for a type.
 */
public interface ServiceLocatorInterface {

    <T> T resolve(Class<T> type);
}
