package ca.braretec.mob.androidfx.application.contracts;

import android.content.Context;

/**
 * Gives the context services are bound to.
 */
public interface ContextProviderInterface {

    Context getScopeContext();
}
