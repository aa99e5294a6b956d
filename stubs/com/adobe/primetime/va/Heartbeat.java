// Stand-in for com.adobe.primetime.va.Heartbeat (Adobe Video Heartbeat 1.x, served by no registry).
package com.adobe.primetime.va;

import com.adobe.primetime.core.plugin.IPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the plugins it is given; nothing is sent anywhere.
 */
public class Heartbeat {
    private final HeartbeatDelegate mDelegate;
    private final List<IPlugin> mPlugins;

    public Heartbeat(HeartbeatDelegate delegate, List<IPlugin> plugins) {
        mDelegate = delegate;
        mPlugins = new ArrayList<>(plugins);
    }

    /**
     * Lets go of the plugins.
     */
    public void destroy() {
        mPlugins.clear();
    }
}
