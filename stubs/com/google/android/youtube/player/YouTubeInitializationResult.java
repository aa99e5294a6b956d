// Stand-in for the YouTube Android Player API, which no Maven registry serves. The stand-in
// player always initialises, so no result is ever reported.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
