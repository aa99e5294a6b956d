// Stand-in for com.adobe.primetime.va.plugins.videoplayer.AdBreakInfo (Adobe Video Heartbeat 1.x, served by no registry).
package com.adobe.primetime.va.plugins.videoplayer;

/**
 * What a player delegate may report about ads and quality; the app reports none.
 */
public class AdBreakInfo {
}
