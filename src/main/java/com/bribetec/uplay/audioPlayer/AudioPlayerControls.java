/*
 * Static entry points that turn player commands into handler messages. Play and pause post a
 * string to PLAY_PAUSE_HANDLER; next and previous first move SONG_NUMBER and then post an empty
 * message to SONG_CHANGE_HANDLER. Seek posts a position to SEEKBAR_HANDLER, and repeat posts an
 * empty message to REPEAT_HANDLER. The handlers live in AudioPlayerConstants and must be assigned
 * before these calls; only the play, pause and repeat paths catch the exception a null handler
 * throws.
 */
package com.bribetec.uplay.audioPlayer;

import java.util.Random;

public class AudioPlayerControls {

    private static final String TAG = "AUDIOPLAYERCONTROLS";

    public static void playControl() {

        sendMessage("play");
    }

    public static void pauseControl() {

        sendMessage("pause");
    }

    /**
     * Posts what 0 with the command string as obj.
     */
    private static void sendMessage(String string) {

        try {
            AudioPlayerConstants.PLAY_PAUSE_HANDLER.sendMessage(
                    AudioPlayerConstants.PLAY_PAUSE_HANDLER.obtainMessage(
                            0, string));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void nextControl() {

        // Shuffle picks any index from 0 to size-1, possibly the current one; Random.nextInt needs
        // a positive bound, so the list must not be empty.
        if (AudioPlayerConstants.IS_SHUFFLE) {
            Random r = new Random();
            int random = r.nextInt(AudioPlayerConstants.SONGS_LIST.size());

            AudioPlayerConstants.SONG_NUMBER = random;
        } else {
            // Otherwise the index advances and wraps: with 5 songs, index 4 goes to 0.
            if (AudioPlayerConstants.SONG_NUMBER < (AudioPlayerConstants.SONGS_LIST.size() - 1)) {
                AudioPlayerConstants.SONG_NUMBER += 1;
            } else {
                AudioPlayerConstants.SONG_NUMBER = 0;
            }
        }

        AudioPlayerConstants.SONG_CHANGE_HANDLER.sendMessage(
                AudioPlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
    }

    public static void previousControl() {

        // Steps back and wraps the other way: with 5 songs, index 0 goes to 4. Shuffle is not
        // consulted here.
        if (AudioPlayerConstants.SONG_NUMBER > 0) {
            AudioPlayerConstants.SONG_NUMBER -= 1;
            AudioPlayerConstants.SONG_CHANGE_HANDLER.sendMessage(
                    AudioPlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
        } else {
            AudioPlayerConstants.SONG_NUMBER = AudioPlayerConstants.SONGS_LIST.size() - 1;
            AudioPlayerConstants.SONG_CHANGE_HANDLER.sendMessage(
                    AudioPlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
        }
    }

    public static void seekTo(int seckbarPosition) {

        // obj is the seekbar progress, in the same milliseconds as the max that
        // PROGRESSBAR_HANDLER sets.
        AudioPlayerConstants.SEEKBAR_HANDLER.sendMessage(AudioPlayerConstants.SEEKBAR_HANDLER.obtainMessage(0, seckbarPosition));
    }

    public static void repeatControl() {

        try {

            AudioPlayerConstants.REPEAT_HANDLER.sendMessage(
                    AudioPlayerConstants.REPEAT_HANDLER.obtainMessage());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
