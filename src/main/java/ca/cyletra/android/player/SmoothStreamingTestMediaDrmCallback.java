package ca.cyletra.android.player;

/**
 * The DRM callback handed to SmoothStreamingRendererBuilder. Nothing asks it for a licence: the
 * ExoPlayer stand-in plays no protected stream.
 */
public class SmoothStreamingTestMediaDrmCallback {
}
