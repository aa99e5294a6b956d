// Stand-in for ExoPlayer 1.x's com.google.android.exoplayer.audio.AudioTrack (not served): only its
// two exception types, which appear in the app's error-listener signatures. The stand-in opens no
// audio track, so neither is raised.
package com.google.android.exoplayer.audio;

public final class AudioTrack {

    private AudioTrack() {
    }

    public static final class InitializationException extends Exception {
    }

    public static final class WriteException extends Exception {
    }
}
