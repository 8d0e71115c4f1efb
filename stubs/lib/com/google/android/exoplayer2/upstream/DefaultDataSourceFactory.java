/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, the 2.7-2.9 API), which is not served
 * here. Only the members the app calls; not the real library.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * Data source factory for local files and http(s); the player opens the URI itself.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    /**
     * Arguments ignored; ExoPlayer builds data sources from them.
     */
    public DefaultDataSourceFactory(Context context, String userAgent) {
    }

    public DefaultDataSourceFactory(Context context, String userAgent,
                                    DefaultBandwidthMeter listener) {
    }
}
