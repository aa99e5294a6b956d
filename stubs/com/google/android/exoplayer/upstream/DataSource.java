// Stand-in for ExoPlayer 1.x's com.google.android.exoplayer.upstream.DataSource (not served).
package com.google.android.exoplayer.upstream;

import java.io.IOException;

public interface DataSource {

    /** Opens the stream; throws when it does not answer. Returns its length in bytes or -1. */
    long open(DataSpec dataSpec) throws IOException;

    /** Returns the number of bytes read, or -1 at the end of the stream. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;
}
