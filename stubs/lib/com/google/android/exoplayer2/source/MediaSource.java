/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, the 2.7-2.9 API), which is not served
 * here. Only the members the app calls; not the real library.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

/**
 * A media source. In the stand-in it only carries its URI, which the player opens.
 */
public interface MediaSource {
    /** Stand-in only: the real interface has no such method. */
    Uri getUri();
}
