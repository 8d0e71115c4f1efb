/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, the 2.7-2.9 API), which is not served
 * here. Only the members the app calls; not the real library.
 */
package com.google.android.exoplayer2.source.dash;

/**
 * Names the factory type the DASH source takes.
 */
public interface DashChunkSource {
    /**
     * Empty here; ExoPlayer's declares createDashChunkSource.
     */
    interface Factory {
    }
}
