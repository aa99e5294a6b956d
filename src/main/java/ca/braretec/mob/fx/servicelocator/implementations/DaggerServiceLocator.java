package ca.braretec.mob.fx.servicelocator.implementations;

import dagger.ObjectGraph;

/**
 * A service locator over a Dagger object graph.
 */
public class DaggerServiceLocator extends ServiceLocator {

    private final ObjectGraph mObjectGraph;

    public DaggerServiceLocator(ObjectGraph objectGraph) {
        mObjectGraph = objectGraph;
    }

    /**
     * @throws IllegalArgumentException when no module of the graph gives the type
     */
    @Override
    public <T> T resolve(Class<T> type) {
        return mObjectGraph.get(type);
    }
}
