package ca.braretec.mob.fx.errors.contracts;

/**
 * An error's numeric code.
 */
public interface ErrorCodeInterface {

    int getCode();
}
