// Stand-in for com.adobe.primetime.core.ICallback (Adobe Video Heartbeat 1.x, served by no registry).
package com.adobe.primetime.core;

/**
 * A callback the heartbeat library calls back with a result.
 */
public interface ICallback {
    Object call(Object info);
}
