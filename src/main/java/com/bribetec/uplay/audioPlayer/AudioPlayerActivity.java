/*
 * Shows the current song from the shared AudioPlayerConstants state and turns button taps, seekbar
 * drags and volume keys into calls on AudioPlayerControls or a start of AudioPlayerService.
 * onCreate binds the widgets into static fields and installs PROGRESSBAR_HANDLER, so position
 * updates posted from elsewhere redraw the time seekbar and labels. It ends by calling changeUI to
 * draw the song. The static changeUI, updateUI and updateButton read SONGS_LIST, SONG_NUMBER and
 * the play, repeat and shuffle flags, so any class can refresh this screen after changing that
 * state. The more button opens a popup that adds the song to a playlist, kept as JSON in shared
 * preferences, or shares its file.
 */
package com.bribetec.uplay.audioPlayer;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bribetec.uplay.R;
import com.bribetec.uplay.localMusicPackage.LocalMusicAlbumAdapter;
import com.bribetec.uplay.localMusicPackage.LocalMusicAlbumData;
import com.bribetec.uplay.localMusicPackage.LocalMusicData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AudioPlayerActivity extends AppCompatActivity implements View.OnClickListener {

    //    Widgets
    static ImageButton ibtnBack, ibtnMore, ibtnPrev, ibtnPlayPause, ibtnNext, ibtnRepeat, ibtnShuffle;
    SeekBar seekbarTime, seekbarVolume;
    /**
     * Static so the static changeUI, updateUI and updateButton can reach them without an instance;
     * every onCreate overwrites them with the views of the newest activity.
     */
    static TextView name, year, artist, album, current, duration;
    static ImageView iv, ivBack;
    /**
     * Kept for Glide in the static updateUI; set to this activity in onCreate.
     */
    static Context context;

    private RecyclerView rvShowPlaylists;
    private GridLayoutManager gridLayoutManager;
    /**
     * Replaced from shared preferences each time the add-to-playlist dialog opens, then sorted by
     * name in place.
     */
    private List<LocalMusicAlbumData> playlistDataObjList;
    private LocalMusicAlbumAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);

        getSupportActionBar().hide();

        // Must be set before changeUI at the end of onCreate, since updateUI passes it to Glide.
        context = this;

//        FindViewById
        seekbarVolume = findViewById(R.id.seekbar_volume);
        seekbarTime = findViewById(R.id.seekbar_time);

        ibtnBack = findViewById(R.id.ibtn_audio_back);
        ibtnMore = findViewById(R.id.ibtn_audio_more);
        ibtnPrev = findViewById(R.id.ibtn_audio_prev);
        ibtnPlayPause = findViewById(R.id.ibtn_audio_play_pause);
        ibtnNext = findViewById(R.id.ibtn_audio_next);
        ibtnRepeat = findViewById(R.id.ibtn_audio_repeat);
        ibtnShuffle = findViewById(R.id.ibtn_audio_shuffle);

        name = findViewById(R.id.tv_audio_name);
        year = findViewById(R.id.tv_audio_year);
        artist = findViewById(R.id.tv_audio_artist);
        album = findViewById(R.id.tv_audio_album);
        current = findViewById(R.id.tv_audio_current);
        duration = findViewById(R.id.tv_audio_duration);

        iv = findViewById(R.id.iv_audio);
        ivBack = findViewById(R.id.iv_audio_back);

        ibtnBack.setOnClickListener(this);
        ibtnMore.setOnClickListener(this);
        ibtnPrev.setOnClickListener(this);
        ibtnPlayPause.setOnClickListener(this);
        ibtnNext.setOnClickListener(this);
        ibtnRepeat.setOnClickListener(this);
        ibtnShuffle.setOnClickListener(this);

//        volume controls
        volumeControls();

//        Change Duration and Time of song handler
        AudioPlayerConstants.PROGRESSBAR_HANDLER = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.obj must be an Integer[] with the current position at index 0 and the total
                // length at index 1, both in milliseconds as formatTime expects. The max is set
                // before the progress so the progress is not clamped to an older, shorter max. The
                // handler is built on the thread running onCreate, so it may touch the views.
                Integer[] array = (Integer[]) msg.obj;

                seekbarTime.setMax(array[1]);
                seekbarTime.setProgress(array[0]);

                duration.setText(formatTime(array[1]));
                current.setText(formatTime(array[0]));
            }
        };

//        Controls of seekbar time
        seekbarTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Seeks only when the finger lifts, so one drag sends one seek instead of one per
                // step, and only while AudioPlayerService is running.
                if (isServiceRunning(AudioPlayerService.class.getName(), getApplicationContext()))
                    AudioPlayerControls.seekTo(seekbarTime.getProgress());
            }
        });

        changeUI();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ibtn_audio_back:
                onBackPressed();
                break;
            case R.id.ibtn_audio_more:
                addToPlaylist(v);
                break;
            case R.id.ibtn_audio_prev:
                AudioPlayerControls.previousControl();
                break;
            case R.id.ibtn_audio_play_pause:
                // Pause keeps the service, as the notification's does, so the next play resumes
                // where the song stopped.
                if (AudioPlayerConstants.IS_SONG_PLAY) {
                    AudioPlayerControls.pauseControl();
                } else {
                    // Set before either branch, so the shared state reads as playing whether a
                    // running service is told to play or a new one is started.
                    AudioPlayerConstants.IS_SONG_PLAY = true;
                    if (isServiceRunning(AudioPlayerService.class.getName(), AudioPlayerActivity.this)) {
                        AudioPlayerControls.playControl();
                    } else {
                        // When the service is not running, it is started instead of a play message
                        // being sent.
                        startService(new Intent(AudioPlayerActivity.this, AudioPlayerService.class));
                    }
                }
                break;
            case R.id.ibtn_audio_next:
                AudioPlayerControls.nextControl();
                break;
            case R.id.ibtn_audio_repeat:
                // The icon and the shared flag flip together; repeatControl then posts to
                // REPEAT_HANDLER so its holder can read the new flag.
                if (AudioPlayerConstants.IS_REPEAT) {
                    ibtnRepeat.setImageResource(R.drawable.player_not_repeat);
                    AudioPlayerConstants.IS_REPEAT = false;
                } else {
                    ibtnRepeat.setImageResource(R.drawable.player_repeat);
                    AudioPlayerConstants.IS_REPEAT = true;
                }
                AudioPlayerControls.repeatControl();
                break;
            case R.id.ibtn_audio_shuffle:
                // Shuffle only flips the flag and icon; nextControl reads IS_SHUFFLE on the next
                // skip to pick a random song.
                if (AudioPlayerConstants.IS_SHUFFLE) {
                    ibtnShuffle.setImageResource(R.drawable.player_not_shuffle);
                    AudioPlayerConstants.IS_SHUFFLE = false;
                } else {
                    ibtnShuffle.setImageResource(R.drawable.player_shuffle);
                    AudioPlayerConstants.IS_SHUFFLE = true;
                }
                break;
        }
    }

    //    Volume controls
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Volume keys move the volume seekbar by one step, and its listener then sets
        // STREAM_MUSIC. SeekBar clamps the value to 0..max, so pressing up at the maximum changes
        // nothing. Returning true consumes the key, so the default volume handling does not run as
        // well.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            int currentVolume = seekbarVolume.getProgress();
            seekbarVolume.setProgress(currentVolume + 1);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            int currentVolume = seekbarVolume.getProgress();
            seekbarVolume.setProgress(currentVolume - 1);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    //    Volume controls
    private void volumeControls() {

        try {
            //        To change volume from seekbar
            final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The seekbar range and start position mirror the music stream, so one seekbar step is
            // one volume index; with a max of 15, progress 7 is index 7.
            seekbarVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            seekbarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

            //        Controls of seekbar volume
            seekbarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Runs for user drags and for the setProgress calls in onKeyDown alike; flags
                    // 0 shows no system volume UI.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //    Changes the UI according to the song
    public static void changeUI() {

        // updateUI throws when SONGS_LIST has no entry at SONG_NUMBER or the widgets are not yet
        // bound; the exception is printed and updateButton is then skipped.
        try {
            updateUI();
            updateButton();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //    Updates the button according to play or pause
    public static void updateButton() {

        if (AudioPlayerConstants.IS_SONG_PLAY) {
            ibtnPlayPause.setBackgroundResource(R.drawable.player_pause);
        } else {
            ibtnPlayPause.setBackgroundResource(R.drawable.player_play);
        }
    }

    //    Update UI
    public static void updateUI() {

        // Every field comes from the entry at SONG_NUMBER, so callers must change the index first.
        // The same artwork URI goes into the foreground and background images, and each falls back
        // to the music_player drawable when loading fails.
        name.setText(AudioPlayerConstants.SONGS_LIST.get(AudioPlayerConstants.SONG_NUMBER).getName());
        year.setText(AudioPlayerConstants.SONGS_LIST.get(AudioPlayerConstants.SONG_NUMBER).getYear());
        artist.setText(AudioPlayerConstants.SONGS_LIST.get(AudioPlayerConstants.SONG_NUMBER).getArtist());
        album.setText(AudioPlayerConstants.SONGS_LIST.get(AudioPlayerConstants.SONG_NUMBER).getAlbum());

        Glide.with(context)
                .load(Uri.parse(AudioPlayerConstants.SONGS_LIST.get(AudioPlayerConstants.SONG_NUMBER).getImage()))
                .error(R.drawable.music_player)
                .into(iv);
        Glide.with(context)
                .load(Uri.parse(AudioPlayerConstants.SONGS_LIST.get(AudioPlayerConstants.SONG_NUMBER).getImage()))
                .error(R.drawable.music_player)
                .into(ivBack);

        // The repeat and shuffle icons are redrawn from the flags, so a newly created screen
        // matches state changed while it was not showing.
        if (AudioPlayerConstants.IS_REPEAT) {
            ibtnRepeat.setImageResource(R.drawable.player_repeat);
        } else {
            ibtnRepeat.setImageResource(R.drawable.player_not_repeat);
        }

        if (AudioPlayerConstants.IS_SHUFFLE) {
            ibtnShuffle.setImageResource(R.drawable.player_shuffle);
        } else {
            ibtnShuffle.setImageResource(R.drawable.player_not_shuffle);
        }
    }

    //    Format time
    private String formatTime(int milliseconds) {

        // Under an hour the result is mm:ss, otherwise hh:mm:ss. Minutes and seconds are the
        // totals minus whole hours and whole minutes. For example, 185000 ms gives 03:05, and
        // 3725000 ms gives 1 h, 62 - 60 = 2 min and 3725 - 3720 = 5 s, so 01:02:05.
        if (TimeUnit.MILLISECONDS.toHours(milliseconds) == 0) {
            return String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(milliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)),
                    TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
        } else {
            return String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(milliseconds),
                    TimeUnit.MILLISECONDS.toMinutes(milliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)),
                    TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
        }
    }

    //    Checks if service is running
    public static boolean isServiceRunning(String serviceName, Context context) {

        // Compares the fully qualified class name, as passed from getName(), with each service
        // getRunningServices reports; Integer.MAX_VALUE asks for the whole list.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void addToPlaylist(View v) {

        // Without a current song there is nothing to add or share, so no menu opens.
        if (AudioPlayerConstants.SONGS_LIST.isEmpty()) return;

        // Captured when the menu opens, so both items act on the song shown at that moment even if
        // the track changes before an item is picked.
        final LocalMusicData currentDataObj = AudioPlayerConstants.SONGS_LIST.get(AudioPlayerConstants.SONG_NUMBER);

        // Using PopupMenu
        final PopupMenu menu = new PopupMenu(this, v);
        menu.getMenuInflater().inflate(R.menu.music_player_menu, menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // file stays null when the list holds null at the current index; only the share
                // item uses it.
                File file = null;
                if (currentDataObj != null) {
                    file = new File(currentDataObj.getLink());
                }

                switch (item.getItemId()) {
                    case R.id.menu_add_to_playlist:

//                        Custom dialog box
                        View v = getLayoutInflater().inflate(R.layout.layout_show_playlists, null);

                        // Reloads on every open, so playlists saved since the last open appear.
                        loadPlaylists();

                        TextView noPlList = v.findViewById(R.id.tv_local_music_no_playlists);
                        // The empty-state text is only ever made visible here; the layout decides
                        // its starting visibility.
                        if (playlistDataObjList.isEmpty()) {
                            noPlList.setVisibility(View.VISIBLE);
                        }

                        rvShowPlaylists = v.findViewById(R.id.rv_show_playlists);
                        // Needs rvShowPlaylists assigned on the line above.
                        setLayoutForRecycler();

                        AlertDialog.Builder builder = new AlertDialog.Builder(AudioPlayerActivity.this);
                        builder.setView(v);
                        builder.setCancelable(true);

                        final AlertDialog dialog = builder.create();
                        dialog.show();

//                        Sort playlist alphabetically
                        Collections.sort(playlistDataObjList, new Comparator<LocalMusicAlbumData>() {
                            @Override
                            public int compare(LocalMusicAlbumData o1, LocalMusicAlbumData o2) {
                                return o1.getName().compareToIgnoreCase(o2.getName());
                            }
                        });

                        // The list is sorted in place before the adapter is built, so the adapter
                        // gets the playlists ordered by name, ignoring case, together with the
                        // current song and the dialog.
                        adapter = new LocalMusicAlbumAdapter(getApplicationContext(), playlistDataObjList, currentDataObj, dialog, true);
                        rvShowPlaylists.setAdapter(adapter);
                        return true;
                    case R.id.menu_share:

                        // The URI comes from the FileProvider registered under the package name
                        // plus .fileprovider, and the read-grant flag lets the chosen app open
                        // that content URI.
                        Uri songUri = FileProvider.getUriForFile(AudioPlayerActivity.this, getPackageName() + ".fileprovider", file);
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_STREAM, songUri);
                        share.setType("audio/*");
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(share, "Share via"));

                        return true;
                    default:
                        return true;
                }
            }
        });

//        Showing the popup menu
        menu.show();
    }

    private void loadPlaylists() {
        SharedPreferences mPrefs = getSharedPreferences("playlists", MODE_PRIVATE);

        Gson gson = new Gson();
        // Playlists are one JSON array under the key playlists, in the private preferences file of
        // the same name; the default [] gives an empty list when nothing is saved, so the isEmpty
        // check in the dialog works.
        String json = mPrefs.getString("playlists", "[]");
        // TypeToken keeps the generic element type, which List.class alone would lose, so Gson
        // builds LocalMusicAlbumData objects.
        Type type = new TypeToken<List<LocalMusicAlbumData>>() {
        }.getType();

        playlistDataObjList = gson.fromJson(json, type);
    }

    // method to setup layout and its required methods
    private void setLayoutForRecycler() {

        // One column, vertical, not reversed, so the grid acts as a plain list.
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, false);
        rvShowPlaylists.setLayoutManager(gridLayoutManager);

    }

}
