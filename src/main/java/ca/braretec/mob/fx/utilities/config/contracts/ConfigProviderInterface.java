package ca.braretec.mob.fx.utilities.config.contracts;

/**
 * A service's configuration: values by key.
 */
public interface ConfigProviderInterface {

    /**
     * @return the value of key, or defaultValue when the configuration has none of that type
     */
    <T> T getValue(String key, T defaultValue, Class<T> type);
}
