package ca.braretec.mob.mediafx.serialization.gen;

import ca.braretec.mob.fx.utilities.serialization.SerializationException;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Reads JSON into the media framework's objects with Jackson. Fields an object does not declare
 * are skipped.
 */
public class GenericStaticDeserializer {

    private final ObjectMapper mObjectMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public Object deserialize(JsonParser parser, Class<?> type) throws SerializationException {
        try {
            return mObjectMapper.readValue(parser, type);
        } catch (IOException e) {
            throw new SerializationException(e);
        }
    }
}
