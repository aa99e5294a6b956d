// Stand-in for ExoPlayer 1.x's com.google.android.exoplayer.upstream.DefaultUriDataSource (not
// served): reads a URL with HttpURLConnection.
package com.google.android.exoplayer.upstream;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class DefaultUriDataSource implements DataSource {

    private static final int TIMEOUT_MS = 8000;

    private final String mUserAgent;
    private URLConnection mConnection;
    private InputStream mInput;

    public DefaultUriDataSource(Context context, String userAgent) {
        mUserAgent = userAgent;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        // Only schemes that java.net.URL knows are opened, so asset: or content: URIs throw
        // MalformedURLException here. The library's DefaultUriDataSource reads those through its
        // asset and content data sources.
        mConnection = new URL(dataSpec.uri.toString()).openConnection();
        mConnection.setConnectTimeout(TIMEOUT_MS);
        mConnection.setReadTimeout(TIMEOUT_MS);
        mConnection.setRequestProperty("User-Agent", mUserAgent);
        if (mConnection instanceof HttpURLConnection) {
            int code = ((HttpURLConnection) mConnection).getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("Response code: " + code);
            }
        }
        mInput = mConnection.getInputStream();
        return mConnection.getContentLengthLong();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return mInput.read(buffer, offset, readLength);
    }

    @Override
    public void close() throws IOException {
        try {
            if (mInput != null) {
                mInput.close();
            }
        } finally {
            if (mConnection instanceof HttpURLConnection) {
                ((HttpURLConnection) mConnection).disconnect();
            }
            mInput = null;
            mConnection = null;
        }
    }
}
