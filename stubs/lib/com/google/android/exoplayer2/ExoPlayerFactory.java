/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, the 2.7-2.9 API), which is not served
 * here. Only the members the app calls; not the real library.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

/**
 * Builds the player. The track selector and load control are accepted and not used.
 */
public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(DefaultRenderersFactory renderersFactory,
                                                    DefaultTrackSelector trackSelector,
                                                    DefaultLoadControl loadControl) {
        return new SimpleExoPlayer(renderersFactory.context);
    }
}
