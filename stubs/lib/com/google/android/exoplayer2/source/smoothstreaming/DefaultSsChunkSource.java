/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, the 2.7-2.9 API), which is not served
 * here. Only the members the app calls; not the real library.
 */
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Holds the chunk factory type the app builds; nothing is loaded through it.
 */
public final class DefaultSsChunkSource {
    private DefaultSsChunkSource() {
    }

    public static final class Factory {
        /**
         * Ignored here; ExoPlayer loads chunks through it.
         */
        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
