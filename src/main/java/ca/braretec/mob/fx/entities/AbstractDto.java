package ca.braretec.mob.fx.entities;

/**
 * Base of the objects an API answers with.
 */
public abstract class AbstractDto {
}
