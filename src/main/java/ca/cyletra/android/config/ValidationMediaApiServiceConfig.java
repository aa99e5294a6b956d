package ca.cyletra.android.config;

import java.util.HashMap;
import java.util.Map;

import ca.braretec.mob.fx.utilities.config.contracts.ConfigProviderInterface;

/**
 * Where the validation-media API is: protocol, host, api name, version, and the timeout in
 * seconds of its requests.
 */
public class ValidationMediaApiServiceConfig implements ConfigProviderInterface {

    private final Map<String, Object> mValues = new HashMap<>();

    public ValidationMediaApiServiceConfig() {
        mValues.put("protocol", "http");
        mValues.put("host", "localhost:18080");
        mValues.put("api", "validationMedia");
        mValues.put("version", "v1");
        mValues.put("timeout", 10);
    }

    @Override
    public <T> T getValue(String key, T defaultValue, Class<T> type) {
        Object value = mValues.get(key);
        // An unknown key, or a value of another type, gives the caller's default.
        return type.isInstance(value) ? type.cast(value) : defaultValue;
    }
}
