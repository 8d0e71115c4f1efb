/*
 * Plays one radio stream with ExoPlayer and shows the station list as a horizontal strip for
 * switching stations. onCreate parses the channels JSON and the start position from the intent
 * into dataList and builds a RadioPlayerAdapter over it. It then pauses the app's audio player
 * service if a song is playing and calls playRadio, which the adapter also calls when another card
 * is tapped. playRadio shows a buffering dialog, which ComponentListener dismisses when the player
 * reaches STATE_READY or fails. The one player instance is reused across channel changes and
 * released on back navigation or destroy, while the volume seek bar and the hardware volume keys
 * both drive the music stream volume.
 */
package com.bribetec.uplay.radioPlayer;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bribetec.uplay.R;
import com.bribetec.uplay.audioPlayer.AudioPlayerConstants;
import com.bribetec.uplay.audioPlayer.AudioPlayerControls;
import com.bribetec.uplay.audioPlayer.AudioPlayerService;
import com.bribetec.uplay.dialogs.MessageDialog;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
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
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioPlayerActivity extends AppCompatActivity {
    /**
     * Shared by the chunk data source factories that adapt to measured throughput and by the
     * adaptive track selector.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    private String name;
    private String image;

    private String channels;

    SimpleExoPlayer player;
    private Uri uri;
    private ComponentListener componentListener;
    /**
     * Never changed in the shown code, so each initializePlayer call starts playback as soon as
     * the source is ready.
     */
    boolean playWhenReady = true;

    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private RadioPlayerAdapter adapter;
    private List<RadioPlayerData> dataList;

    TextView tvRadio;
    ImageView ivRadio;
    SeekBar seekbarVolume;
    ImageButton ibtnPlay;
    ImageButton ibtnBack;

    /**
     * Tracks whether the play button currently shows pause; it becomes true when the player
     * reaches STATE_READY and is flipped by the button.
     */
    private boolean isPlay;

    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_player);

        getSupportActionBar().hide();

        componentListener = new RadioPlayerActivity.ComponentListener();

        Intent intent = getIntent();

        channels = intent.getStringExtra("channels");
        // Defaults to 0, the first channel, when the extra is absent.
        int pos = intent.getIntExtra("position", 0);

        dataList = new ArrayList<>();

        recyclerView = findViewById(R.id.recycler_view_radio_channel);
        tvRadio = findViewById(R.id.tv_stream_radio);
        ivRadio = findViewById(R.id.iv_stream_radio);
        seekbarVolume = findViewById(R.id.seekbar_volume_radio);
        ibtnPlay = findViewById(R.id.ibtn_stream_radio);
        ibtnBack = findViewById(R.id.ibtn_stream_radio_back);

        isPlay = false;

        dialog = new SpotsDialog.Builder()
                .setContext(this)
                .setTheme(R.style.CustomBuffering)
                .build();

        // Must run before the adapter and playRadio, which index dataList by pos.
        loadDataToList(channels);

        gridLayoutManager = new GridLayoutManager(this, 1, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);

        adapter = new RadioPlayerAdapter(this, dataList, pos);
        recyclerView.setAdapter(adapter);

        // Scrolls the strip so the selected channel is in view.
        recyclerView.smoothScrollToPosition(pos);

        // Pauses the other audio only when its service is running and a song is flagged as
        // playing, so the two sources do not play at once.
        if(isServiceRunning() && AudioPlayerConstants.IS_SONG_PLAY){
            AudioPlayerControls.pauseControl();
        }
        // pos has to be a valid index of dataList; if the channels JSON failed to parse, the list
        // is empty and dataList.get throws.
        playRadio(pos);

        volumeControls();

        ibtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing keeps the stream prepared, because setPlayWhenReady only toggles whether
                // it plays, so resuming needs no new source.
                if(isPlay){
                    player.setPlayWhenReady(false);
                    ibtnPlay.setBackgroundResource(R.drawable.player_play);
                    isPlay = false;
                }else{
                    player.setPlayWhenReady(true);
                    ibtnPlay.setBackgroundResource(R.drawable.player_pause);
                    isPlay = true;
                }

            }
        });

        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    private void loadDataToList(String channels) {

        try {
            // A malformed or null channels string throws here and leaves dataList empty; a bad
            // element only skips that one channel.
            JSONArray jsonArray = new JSONArray(channels);
            for (int i = 0; i < jsonArray.length(); i++) {
                try{
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    RadioPlayerData radioPlayerData = new RadioPlayerData(
                            jsonObject. getInt("id"),
                            jsonObject.getString("name"),
                            jsonObject.getString("image"),
                            jsonObject.getString("link")
                    );

                    dataList.add(radioPlayerData);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class ComponentListener extends Player.DefaultEventListener{
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Only STATE_READY is handled; buffering or ended states leave the dialog and the
            // button as they are.
            if(playbackState==Player.STATE_READY){
                dialog.dismiss();
                ibtnPlay.setBackgroundResource(R.drawable.player_pause);
                ibtnPlay.setVisibility(View.VISIBLE);
                isPlay = true;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            dialog.dismiss();
            // Go Back releases the player and leaves the screen through onBackPressed; the
            // negative callback is empty.
            MessageDialog.show(RadioPlayerActivity.this, "Sorry, this radio stream cannot be played", "Go Back", new MessageDialog.MessageDialogListener() {
                @Override
                public void positiveClicked() {
                    onBackPressed();
                }

                @Override
                public void negativeClicked() {

                }
            });
            super.onPlayerError(error);
        }
    }

    public void playRadio(int pos){

        // The play button stays hidden until ComponentListener sees STATE_READY, so it cannot be
        // toggled during buffering.
        ibtnPlay.setVisibility(View.INVISIBLE);
        dialog.show();

        tvRadio.setText(dataList.get(pos).getName());
        Glide.with(RadioPlayerActivity.this).load(dataList.get(pos).getImage()).into(ivRadio);
        // The form of the link decides the media source type in initializePlayer.
        uri = Uri.parse(dataList.get(pos).getLink());
        initializePlayer();

    }

    private void initializePlayer() {
        // The player is created once and kept across channel switches; only the media source
        // changes on each call.
        if (player == null) {
            TrackSelection.Factory tracksSelectionFactory = new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);

            player = ExoPlayerFactory.newSimpleInstance(
                    new DefaultRenderersFactory(this),
                    new DefaultTrackSelector(tracksSelectionFactory),
                    new DefaultLoadControl());

        }

        player.addListener(componentListener);

        player.setPlayWhenReady(playWhenReady);

        MediaSource mediaSource;
        // inferContentType looks at the extension of the URI path. For example, a link ending in
        // .m3u8 yields TYPE_HLS and one ending in .mpd yields TYPE_DASH. A plain stream URL with
        // no such extension falls through to the extractor source.
        int type = Util.inferContentType(uri);

        if (type == C.TYPE_DASH) {
            mediaSource = buildMediaSourceDash(uri);
        } else if (type == C.TYPE_SS) {
            mediaSource = buildMediaSourceSs(uri);
        } else if (type == C.TYPE_HLS) {
            mediaSource = buildMediaSourceHls(uri);
        } else {
            mediaSource = buildMediaSourceOther(uri);
        }

        // resetPosition is true and resetState is false, so preparing with a new channel's source
        // starts it from the beginning and replaces whatever the reused player was playing.
        player.prepare(mediaSource, true, false);

    }

    private MediaSource buildMediaSourceDash(Uri uri) {
        // For DASH and SmoothStreaming, chunk loads report to BANDWIDTH_METER so adaptive track
        // selection can choose bitrates, while the manifest is fetched with a plain factory.
        DefaultDashChunkSource.Factory dashChunkSourceFactory = new DefaultDashChunkSource.Factory(new DefaultHttpDataSourceFactory("bribetec", BANDWIDTH_METER));
        DefaultHttpDataSourceFactory manifestDataSourceFactory = new DefaultHttpDataSourceFactory("bribetec");
        return new DashMediaSource.Factory(dashChunkSourceFactory, manifestDataSourceFactory).createMediaSource(uri);
    }
    private MediaSource buildMediaSourceSs(Uri uri) {
        DefaultSsChunkSource.Factory ssChunkSourceFactory = new DefaultSsChunkSource.Factory(new DefaultHttpDataSourceFactory("bribetec", BANDWIDTH_METER));
        DefaultHttpDataSourceFactory manifestDataSourceFactory = new DefaultHttpDataSourceFactory("bribetec");
        return new SsMediaSource.Factory(ssChunkSourceFactory, manifestDataSourceFactory).createMediaSource(uri);
    }
    private MediaSource buildMediaSourceHls(Uri uri) {
        DefaultHttpDataSourceFactory manifestDataSourceFactory = new DefaultHttpDataSourceFactory("bribetec");
        return new HlsMediaSource.Factory(manifestDataSourceFactory).createMediaSource(uri);
    }
    private MediaSource buildMediaSourceOther(Uri uri) {
        DataSource.Factory defaultHttpDataSourceFactory = new DefaultHttpDataSourceFactory("bribetec");
        return new ExtractorMediaSource.Factory(defaultHttpDataSourceFactory).createMediaSource(uri);
    }

    /**
     * The null check and the reset to null let this run from both onBackPressed and onDestroy; the
     * second call does nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            player.removeListener(componentListener);
            player.release();
            player = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The stream stops on back navigation, and in onDestroy when the activity goes any other
        // way.
        releasePlayer();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    private void volumeControls() {
        try{
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The bar's range is the device's music stream range, so one step of progress equals
            // one volume step.
            seekbarVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            seekbarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            seekbarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // This fires for programmatic setProgress calls too, not only for drags, which
                    // is how the volume keys in onKeyDown change the real volume.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int progress;
        // Moves the bar one step. SeekBar clamps values outside its range, so with a maximum of
        // 15, pressing up at 15 asks for 16 and the bar stays at 15. Returning true consumes the
        // key, so the system's own volume handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            progress = seekbarVolume.getProgress();
            seekbarVolume.setProgress(progress + 1);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            progress = seekbarVolume.getProgress();
            seekbarVolume.setProgress(progress - 1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Detects AudioPlayerService by comparing the class names of running services;
        // Integer.MAX_VALUE asks for as many entries as the system will return.
        for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (AudioPlayerService.class.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
