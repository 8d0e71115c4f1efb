/*
 * Plays the song that AudioPlayerConstants.SONG_NUMBER selects from
 * AudioPlayerConstants.SONGS_LIST in a foreground ExoPlayer service and keeps a custom
 * notification and the UI in step with it. Each start command releases any earlier player, builds
 * a new one for the current song and installs static handlers in AudioPlayerConstants. Other code
 * sends messages to those handlers to play or pause, change song, seek or set repeat. A 200 ms
 * Timer posts ticks to a main-thread handler, which forwards position and duration to the progress
 * handler. Notification buttons send broadcasts to the registered receiver, and the ExoPlayer
 * listener moves to the next track when a song ends or fails.
 */
package com.bribetec.uplay.audioPlayer;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.bribetec.uplay.R;
import com.bribetec.uplay.localMusicPackage.LocalMusicMainFragment;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashChunkSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Started service only: onBind returns null, so clients drive it through intents, the static
 * handlers and notification broadcasts.
 */
public class AudioPlayerService extends Service {
    /**
     * Null between releasePlayer and initializePlayer; the handlers assume a live player when they
     * run.
     */
    SimpleExoPlayer player;
    private final String TAG = "AUDIO_SERVICE";
    /**
     * Static, so all players share one bandwidth estimate for adaptive track selection and DASH or
     * SmoothStreaming chunk loading.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private ComponentListener componentListener;
    /**
     * Applied first in initializePlayer, then overridden there by
     * AudioPlayerConstants.IS_SONG_PLAY.
     */
    boolean playWhenReady = true;
    private String NOTIFICATION_CHANNEL_ID = "1";
    private int NOTIFICATION_ID = 1;
    /**
     * Static, so one progress Timer per process.
     */
    private static Timer timer;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Cached from the current song in initializePlayer so that startNotification can rebuild the
     * notification on play or pause without reading the list again.
     */
    private String songName, songArtist, songImage;


    /**
     * The intent is never read, so the null intent that START_STICKY gives on a restart is
     * harmless.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The receiver is created and registered on the first start command only, and onDestroy
        // unregisters it.
        if (broadcastReceiver == null) {
            broadcastReceiver = new AudioPlayerNotificationBroadcast();
            registerBroadcast();
        }

        // A player from an earlier start command is released first, as on a song change, so its
        // listener does not stay beside the new one.
        releasePlayer();
        initializePlayer();
        // A Timer from an earlier start command is cancelled, so only the new one ticks and
        // onDestroy cancels it.
        if (timer != null) timer.cancel();
        timer = new Timer();
        timer.scheduleAtFixedRate( new MainTask(), 0, 200);

        // Each start command replaces the static handlers with ones bound to this instance, so
        // messages reach the newest player.
        AudioPlayerConstants.PLAY_PAUSE_HANDLER = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only an object whose string is "play" starts playback; any other value pauses.
                // The notification is rebuilt so the visible button shows the opposite action.
                if(msg.obj.toString().equals("play")){
                    player.setPlayWhenReady(true);
                    startNotification("play");
                    AudioPlayerConstants.IS_SONG_PLAY=true;
                }else{
                    player.setPlayWhenReady(false);
                    startNotification("pause");
                    AudioPlayerConstants.IS_SONG_PLAY=false;
                }
                AudioPlayerActivity.updateButton();
                LocalMusicMainFragment.showMiniPlayer();
                return false;
            }
        });

        // The message content is ignored, and the song is rebuilt from whatever SONG_NUMBER holds
        // when the message arrives.
        AudioPlayerConstants.SONG_CHANGE_HANDLER = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                releasePlayer();
                initializePlayer();
                LocalMusicMainFragment.showMiniPlayer();
                return false;
            }
        });

        AudioPlayerConstants.SEEKBAR_HANDLER = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                // The payload must be a boxed Integer holding the target position in milliseconds;
                // any other type fails the cast.
                int value = (int) msg.obj;
                player.seekTo(value);
                return false;
            }
        });

        // The message only triggers a re-read of IS_REPEAT; REPEAT_MODE_ONE loops the current
        // item, so the player never reaches STATE_ENDED.
        AudioPlayerConstants.REPEAT_HANDLER = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                if(AudioPlayerConstants.IS_REPEAT){
                    player.setRepeatMode(SimpleExoPlayer.REPEAT_MODE_ONE);
                }else{
                    player.setRepeatMode(SimpleExoPlayer.REPEAT_MODE_OFF);
                }
                return false;
            }
        });

        return START_STICKY;
    }

    /**
     * Each of the five filters is registered on the same receiver, so one unregisterReceiver in
     * onDestroy removes all of them.
     */
    private void registerBroadcast() {
        IntentFilter play = new IntentFilter(AudioPlayerConstants.NOTIFY_PLAY);
        IntentFilter pause = new IntentFilter(AudioPlayerConstants.NOTIFY_PAUSE);
        IntentFilter next = new IntentFilter(AudioPlayerConstants.NOTIFY_NEXT);
        IntentFilter previous = new IntentFilter(AudioPlayerConstants.NOTIFY_PREVIOUS);
        IntentFilter delete = new IntentFilter(AudioPlayerConstants.NOTIFY_DELETE);

        registerReceiver(broadcastReceiver, play);
        registerReceiver(broadcastReceiver, pause);
        registerReceiver(broadcastReceiver, next);
        registerReceiver(broadcastReceiver, previous);
        registerReceiver(broadcastReceiver, delete);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A new listener is made on every call, and releasePlayer removes the previous one from the
     * old player.
     */
    private void initializePlayer(){
        componentListener = new ComponentListener();

        // After releasePlayer the field is null, so a new player with its own track selector is
        // built here.
        if (player == null) {
            DefaultTrackSelector trackSelector;
            TrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);

            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);
            player = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector, new DefaultLoadControl());
        }
        player.addListener(componentListener);
        player.setPlayWhenReady(playWhenReady);

        // SONG_NUMBER must be a valid index into SONGS_LIST, or the get calls throw before
        // anything is prepared.
        Uri uri = Uri.parse(AudioPlayerConstants.SONGS_LIST.get(AudioPlayerConstants.SONG_NUMBER).getLink());
        songName=AudioPlayerConstants.SONGS_LIST.get(AudioPlayerConstants.SONG_NUMBER).getName();
        songArtist=AudioPlayerConstants.SONGS_LIST.get(AudioPlayerConstants.SONG_NUMBER).getArtist();
        songImage=AudioPlayerConstants.SONGS_LIST.get(AudioPlayerConstants.SONG_NUMBER).getImage();

        // ExoPlayer infers the type from the path extension: ".mpd" gives DASH, ".m3u8" HLS,
        // ".ism" SmoothStreaming. A link ending in ".mp3" falls through to the extractor source.
        int type = Util.inferContentType(uri);
        MediaSource mediaSource;
        if (type == C.TYPE_DASH) {
            mediaSource = buildMediaSourceDash(uri);
        } else if (type == C.TYPE_SS) {
            mediaSource = buildMediaSourceSs(uri);
        } else if (type == C.TYPE_HLS) {
            mediaSource = buildMediaSourceHls(uri);
        } else {
            mediaSource = buildMediaSourceOther(uri);
        }

        // resetPosition true starts the new song from 0; resetState false keeps the player's other
        // state.
        player.prepare(mediaSource, true, false);
        // The notification is posted before playback state is set, so the service is in the
        // foreground as soon as a song is loaded.
        if(AudioPlayerConstants.IS_SONG_PLAY) startNotification("play");
        else startNotification("pause");
        player.setPlayWhenReady(AudioPlayerConstants.IS_SONG_PLAY);

        AudioPlayerActivity.changeUI();

        // The repeat mode is reapplied because each new player starts with its own default.
        if(AudioPlayerConstants.IS_REPEAT){
            player.setRepeatMode(SimpleExoPlayer.REPEAT_MODE_ONE);
        }else{
            player.setRepeatMode(SimpleExoPlayer.REPEAT_MODE_OFF);
        }
    }

    /**
     * Manifests load without the bandwidth meter, while media chunks load through a factory that
     * reports to it for adaptive selection.
     */
    private MediaSource buildMediaSourceDash(Uri uri) {
        DataSource.Factory manifestDataSourceFactory =
                new DefaultDataSourceFactory(this, "bribetec");
        DashChunkSource.Factory dashChunkSourceFactory =
                new DefaultDashChunkSource.Factory(
                        new DefaultDataSourceFactory(this, "bribetec", BANDWIDTH_METER));
        return new DashMediaSource.Factory(dashChunkSourceFactory, manifestDataSourceFactory).createMediaSource(uri);
    }

    private MediaSource buildMediaSourceSs(Uri uri) {
        DataSource.Factory manifestDataSourceFactory =
                new DefaultDataSourceFactory(this, "bribetec");
        DefaultSsChunkSource.Factory ssChunkSourceFactory =
                new DefaultSsChunkSource.Factory(
                        new DefaultDataSourceFactory(this, "bribetec", BANDWIDTH_METER));

        return new SsMediaSource.Factory(ssChunkSourceFactory, manifestDataSourceFactory).createMediaSource(uri);
    }

    private MediaSource buildMediaSourceHls(Uri uri) {
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, "bribetec");

        return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
    }

    /**
     * Used for plain progressive files such as MP3 or M4A, which ExoPlayer parses with its
     * extractors.
     */
    private MediaSource buildMediaSourceOther(Uri uri) {
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, "bribetec");

        return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
    }

    /**
     * Safe to call twice: the null check turns a second call into a no-op.
     */
    private void releasePlayer() {
        if (player != null) {
            player.removeListener(componentListener);
            player.release();
            player = null;
        }
    }

    /**
     * The receiver is unregistered first so that late notification clicks cannot reach a released
     * player.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        releasePlayer();
        timer.cancel();
        super.onDestroy();
    }

    /**
     * A new RemoteViews is built on each call, and startForeground with the same NOTIFICATION_ID
     * replaces the shown notification instead of adding one.
     */
    private void startNotification(String action){

        Intent notificationIntent = new Intent(this, AudioPlayerActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        stackBuilder.addNextIntentWithParentStack(notificationIntent);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across rebuilds, and
        // the back stack leads to AudioPlayerActivity's declared parent.
        PendingIntent pendingNotificationIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews views = new RemoteViews(getPackageName(),
                R.layout.custom_notification);

        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingNotificationIntent)
                .build();
        // An ongoing notification cannot be swiped away while the service is in the foreground.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.contentView = views;
        notification.contentView.setTextViewText(R.id.textSongName, songName);
        notification.contentView.setTextViewText(R.id.textArtistName, songArtist);
        // songImage must be non-null, because Uri.parse needs a string.
        notification.contentView.setImageViewUri(R.id.imageViewAlbumArt, Uri.parse(songImage));

        // Any action other than "pause" or "play" leaves both buttons at their layout defaults.
        if(action.equals("pause")){
            notification.contentView.setViewVisibility(R.id.btnPause, View.GONE);
            notification.contentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
        }else if(action.equals("play")){
            notification.contentView.setViewVisibility(R.id.btnPlay, View.GONE);
            notification.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
        }

        setListeners(views, getApplicationContext());

        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * All five use request code 0, yet the intents differ by action, so the system keeps five
     * separate PendingIntents.
     */
    private static void setListeners(RemoteViews view, Context context) {
        Intent play = new Intent(AudioPlayerConstants.NOTIFY_PLAY);
        Intent pause = new Intent(AudioPlayerConstants.NOTIFY_PAUSE);
        Intent next = new Intent(AudioPlayerConstants.NOTIFY_NEXT);
        Intent previous = new Intent(AudioPlayerConstants.NOTIFY_PREVIOUS);
        Intent delete = new Intent(AudioPlayerConstants.NOTIFY_DELETE);

        PendingIntent pPlay = PendingIntent.getBroadcast(context, 0, play, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnPlay, pPlay);

        PendingIntent pPause = PendingIntent.getBroadcast(context, 0, pause, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnPause, pPause);

        PendingIntent pNext = PendingIntent.getBroadcast(context, 0, next, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnNext, pNext);

        PendingIntent pPrevious = PendingIntent.getBroadcast(context, 0, previous, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnPrevious, pPrevious);

        PendingIntent pDelete = PendingIntent.getBroadcast(context, 0, delete, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnDelete, pDelete);
    }

    // Forwards the current position and duration to the progress bar
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(player!=null){
                // Both values are milliseconds narrowed to int. The array is the payload that
                // PROGRESSBAR_HANDLER receives.
                Integer [] duration = {(int)player.getCurrentPosition(), (int)player.getDuration()};
                // PROGRESSBAR_HANDLER may be unset when no screen shows progress; the exception is
                // printed and the tick is dropped.
                try{
                    AudioPlayerConstants.PROGRESSBAR_HANDLER.sendMessage(AudioPlayerConstants.PROGRESSBAR_HANDLER.obtainMessage(0, duration));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Runs on the Timer's own thread, so it only posts to the handler, which was created on the
     * service's thread, before the player is touched.
     */
    private class MainTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Advances the queue without user input, both on a natural end and on a playback error.
     */
    private class ComponentListener extends Player.DefaultEventListener{
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            if(playbackState == SimpleExoPlayer.STATE_ENDED){
                AudioPlayerControls.nextControl();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // A track that fails to load is skipped rather than leaving the player stopped on it.
            AudioPlayerControls.nextControl();
            super.onPlayerError(error);
        }
    }
}
