// Stand-in for com.adobe.primetime.core.plugin.IPlugin (Adobe Video Heartbeat 1.x, served by no registry).
package com.adobe.primetime.core.plugin;

/**
 * A plugin handed to the Heartbeat.
 */
public interface IPlugin {
}
