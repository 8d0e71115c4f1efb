/*
 * Holds player state as static fields shared by the activity, the controls and the notification
 * receiver: the song list with the index of the current song, the play, repeat and shuffle flags,
 * the handlers that messages are posted to, and the action strings of the notification buttons.
 */
package com.bribetec.uplay.audioPlayer;

import android.os.Handler;

import com.bribetec.uplay.localMusicPackage.LocalMusicData;

import java.util.ArrayList;
import java.util.List;

public class AudioPlayerConstants {

    public static List<LocalMusicData> SONGS_LIST = new ArrayList<>();
    /**
     * Index into SONGS_LIST; the next and previous controls wrap it to stay within 0..size-1.
     */
    public static int SONG_NUMBER = 0;

    public static boolean IS_SONG_PLAY = false;
    public static boolean IS_REPEAT = false;
    public static boolean IS_SHUFFLE = false;

    //    Handlers
    public static Handler PLAY_PAUSE_HANDLER;
    /**
     * Each handler is null until assigned; the activity assigns PROGRESSBAR_HANDLER in onCreate,
     * and AudioPlayerControls posts to the others.
     */
    public static Handler SONG_CHANGE_HANDLER;
    public static Handler SEEKBAR_HANDLER;
    public static Handler PROGRESSBAR_HANDLER;
    public static Handler REPEAT_HANDLER;

    /**
     * Action strings that AudioPlayerNotificationBroadcast matches against incoming intents.
     */
    public static final String NOTIFY_PREVIOUS = "com.bribetec.uplay.previous";
    public static final String NOTIFY_DELETE = "com.bribetec.uplay.delete";
    public static final String NOTIFY_PLAY = "com.bribetec.uplay.play";
    public static final String NOTIFY_PAUSE = "com.bribetec.uplay.pause";
    public static final String NOTIFY_NEXT = "com.bribetec.uplay.next";

}
