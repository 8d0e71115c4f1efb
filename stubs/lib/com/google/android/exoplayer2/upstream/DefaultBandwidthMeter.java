/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, the 2.7-2.9 API), which is not served
 * here. Only the members the app calls; not the real library.
 */
package com.google.android.exoplayer2.upstream;

/**
 * Passed to the track selection and data source factories; the stand-in measures nothing.
 */
public class DefaultBandwidthMeter {
}
