/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, the 2.7-2.9 API), which is not served
 * here. Only the members the app calls; not the real library.
 */
package com.google.android.exoplayer2;

/**
 * Constants: the stream types Util.inferContentType returns and the unset-time sentinel.
 */
public final class C {
    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    /** A time or duration that is not known yet. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
