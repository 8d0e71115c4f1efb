/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, the 2.7-2.9 API), which is not served
 * here. Only the members the app calls; not the real library.
 */
package com.google.android.exoplayer2.upstream;

/**
 * Data source factory for http(s); the player opens the URI itself.
 */
public final class DefaultHttpDataSourceFactory implements DataSource.Factory {
    /**
     * The user agent is ignored; ExoPlayer sends it.
     */
    public DefaultHttpDataSourceFactory(String userAgent) {
    }

    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter listener) {
    }
}
