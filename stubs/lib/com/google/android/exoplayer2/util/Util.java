/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, the 2.7-2.9 API), which is not served
 * here. Only the members the app calls; not the real library.
 */
package com.google.android.exoplayer2.util;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.util.Locale;

public final class Util {
    private Util() {
    }

    /**
     * Guesses the stream type from the URI's path: .mpd is DASH, .ism (also .ism/Manifest) is
     * SmoothStreaming, .m3u8 is HLS and anything else is TYPE_OTHER.
     */
    public static int inferContentType(Uri uri) {
        String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase(Locale.US);
        if (path.endsWith(".mpd")) {
            return C.TYPE_DASH;
        } else if (path.endsWith(".ism") || path.contains(".ism/")) {
            return C.TYPE_SS;
        } else if (path.endsWith(".m3u8")) {
            return C.TYPE_HLS;
        }
        return C.TYPE_OTHER;
    }
}
