/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, the 2.7-2.9 API), which is not served
 * here. Only the members the app calls; not the real library.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The player. It hands playback to android.media.MediaPlayer: prepare opens the source's URI
 * and prepares it asynchronously; listeners hear STATE_READY once it is prepared, STATE_ENDED
 * when it completes (never while REPEAT_MODE_ONE loops it) and onPlayerError when it fails.
 * Events arrive on the main thread, never from inside a call to the player.
 */
public class SimpleExoPlayer implements Player {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean playWhenReady;
    private int repeatMode = REPEAT_MODE_OFF;

    SimpleExoPlayer(Context context) {
        this.context = context;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Replaces whatever was loaded with the new source; playback starts once it is prepared if
     * play-when-ready is set.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        // resetPosition and resetState are ignored, so each source starts at zero, where ExoPlayer
        // can keep the position.
        releaseMediaPlayer();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setLooping(repeatMode == REPEAT_MODE_ONE);
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (playWhenReady) {
                mp.start();
            }
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, STATE_READY);
            }
        });
        player.setOnCompletionListener(mp -> {
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, STATE_ENDED);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            fail(mp, new ExoPlaybackException("MediaPlayer error " + what + "/" + extra, null));
            // Handled, so MediaPlayer does not also report completion.
            return true;
        });
        try {
            player.setDataSource(context, mediaSource.getUri(), null);
            player.prepareAsync();
        } catch (Exception e) {
            handler.post(() -> fail(player, new ExoPlaybackException("Cannot open " + mediaSource.getUri(), e)));
        }
    }

    /**
     * A failed source is dropped, as the real player goes idle; errors of a source that has
     * since been replaced or released are not reported.
     */
    private void fail(MediaPlayer player, ExoPlaybackException error) {
        if (player != mediaPlayer) {
            return;
        }
        releaseMediaPlayer();
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    /**
     * Unlike ExoPlayer, a change here sends listeners no onPlayerStateChanged.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (prepared) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
    }

    public void seekTo(long positionMs) {
        // Before preparation the seek is dropped; ExoPlayer keeps it as the start position.
        if (prepared) {
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(repeatMode == REPEAT_MODE_ONE);
        }
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * C.TIME_UNSET until the source is prepared.
     */
    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : C.TIME_UNSET;
    }

    public void release() {
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }
}
