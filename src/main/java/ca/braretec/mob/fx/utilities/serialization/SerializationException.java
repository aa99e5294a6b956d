package ca.braretec.mob.fx.utilities.serialization;

/**
 * Thrown when a body cannot be read into the expected object.
 */
public class SerializationException extends Exception {

    public SerializationException(Throwable cause) {
        super(cause);
    }
}
