/*
 * Shows the device's music tracks in a single-column list and builds the folder, album and artist
 * groupings that the library screen receives. onCreateView binds the views, wires the buttons and
 * calls getLocalMusicData, which either asks for storage read permission or queries MediaStore to
 * fill dataList (already handed to the adapter) and the three deduplicated grouping lists. Once
 * permission is granted, onRequestPermissionsResult detaches and reattaches the fragment so that
 * onCreateView runs again and repeats the query. The mini player's views and context sit in static
 * fields so the static showMiniPlayer can refresh them from the shared AudioPlayerConstants state,
 * and onResume shows that bar only while AudioPlayerService is running.
 */
package com.bribetec.uplay.localMusicPackage;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;
import com.bribetec.uplay.MainActivity;
import com.bribetec.uplay.R;
import com.bribetec.uplay.audioPlayer.AudioPlayerActivity;
import com.bribetec.uplay.audioPlayer.AudioPlayerConstants;
import com.bribetec.uplay.audioPlayer.AudioPlayerControls;
import com.bribetec.uplay.audioPlayer.AudioPlayerService;
import com.google.gson.Gson;
import com.l4digital.fastscroll.FastScrollRecyclerView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LocalMusicMainFragment extends Fragment{
    private GridLayoutManager gridLayoutManager;
    ImageButton ibtnAll,ibtnShare;
    TextView tvLocalMusicAvailable;
    /**
     * One entry per track with a positive duration, in case-insensitive title order; this same
     * list object is given to the adapter, so it has to be filled in place rather than replaced.
     */
    private List<LocalMusicData> dataList;
    /**
     * The three name lists hold names already seen and exist only to keep folderList, albumList
     * and artistList free of duplicates; each grouping entry takes the artwork of the first track
     * found for it.
     */
    private List<String> folderNames;
    private List<String> albumNames;
    private List<String> artistNames;
    private List<LibraryData> folderList;
    private List<LibraryData> albumList;
    private List<LibraryData> artistList;
    private RelativeLayout layout;
    private LocalMusicAdapter adapter;
    private FastScrollRecyclerView recyclerView;
    AVLoadingIndicatorView loadingLocalMusic;
    private final static int PERMISSION_REQUEST = 100;
    View view;
    /**
     * These static fields are overwritten on every onCreateView, so they point at the most
     * recently created view, which lets showMiniPlayer work without an instance.
     */
    static Context MainContext;
    static ImageView ivSong;
    static TextView tvName,tvArtist;
    static ImageButton ibtnPlay;

    public LocalMusicMainFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_local_music_main, container, false);

        ((MainActivity) getActivity()).setActionBarTitle("Music");

        MainContext = getContext();
        loadingLocalMusic = view.findViewById(R.id.loadingLocalMusic);
        tvLocalMusicAvailable= view.findViewById(R.id.tv_local_music_available);
        recyclerView=view.findViewById(R.id.rv_local_music_main);
        dataList = new ArrayList<>();
        folderNames = new ArrayList<>();
        albumNames = new ArrayList<>();
        artistNames= new ArrayList<>();
        folderList= new ArrayList<>();
        albumList= new ArrayList<>();
        artistList= new ArrayList<>();

        layout = view.findViewById(R.id.layout_music_bottom);
        ibtnShare = view.findViewById(R.id.share);
        ibtnAll = view.findViewById(R.id.ibtn_local_music_all);
        ibtnPlay = view.findViewById(R.id.ibtn_local_music_main_play);
        ivSong= view.findViewById(R.id.iv_local_music_main);
        tvName= view.findViewById(R.id.tv_local_music_main_name);
        tvArtist= view.findViewById(R.id.tv_local_music_main_artist);

        setLayoutForRecycler();
        // The adapter gets dataList while it is still empty; getLocalMusicData below adds to that
        // same list before the view is returned, so the first layout pass already sees the tracks.
        adapter=new LocalMusicAdapter(getContext(),dataList,"Music",0,"",ibtnShare);
        recyclerView.setAdapter(adapter);
        // set on click listeners
        ibtnAll.setOnClickListener(view -> {
            // The grouping lists are passed as JSON strings under the extras folderList, albumList
            // and artistList.
            Gson gson = new Gson();
            String foldersList = gson.toJson(folderList);
            String albumsList = gson.toJson(albumList);
            String artistsList = gson.toJson(artistList);
            Intent intent = new Intent(getActivity(), LocalMusicAlbumActivity.class);
            intent.putExtra("folderList", foldersList);
            intent.putExtra("albumList", albumsList);
            intent.putExtra("artistList", artistsList);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        });

        layout.setOnClickListener(view -> startActivity(new Intent(getContext(), AudioPlayerActivity.class)));
        // While the service runs, the shared IS_SONG_PLAY flag decides between pause and play;
        // otherwise the button opens the player screen, just as tapping the bar does.
        ibtnPlay.setOnClickListener(view -> {
            if(isServiceRunning()){
                if (AudioPlayerConstants.IS_SONG_PLAY){
                    AudioPlayerControls.pauseControl();
                }else{
                    AudioPlayerControls.playControl();
                }
            }else{
                startActivity(new Intent(getContext(), AudioPlayerActivity.class));
            }
        });
        // Has to run after the adapter and the empty-state views are bound, because it fills
        // dataList and may show tvLocalMusicAvailable or hide ibtnAll.
        getLocalMusicData(getContext());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @SuppressLint("SetTextI18n")
    private void getLocalMusicData(Context context) {
        try {
            // Without read permission this only sends the request and leaves every list empty, so
            // the empty-state check at the end shows the notice until the rerun after the grant.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST);
            } else {
                Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                // The selection is just the IS_MUSIC column name, so only rows whose flag is
                // nonzero are returned.
                String selection = MediaStore.Audio.AudioColumns.IS_MUSIC;
                final String[] projection = {
                        MediaStore.Audio.Media.ALBUM ,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DURATION ,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.YEAR,
                        MediaStore.Audio.AudioColumns.IS_MUSIC
                };
                String sort = MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC"; // set ascending order and with case insensitive

                // set uri for artwork
                Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
                Cursor cursor = context.getContentResolver().query(contentUri, projection, selection, null, sort);

                if (cursor != null) {
                    int i = 0;
                    while (cursor.moveToNext()) {

                        // The album art URI is the album id appended to the art base URI, so an
                        // album id of 42 gives .../albumart/42 and all tracks of that album share
                        // the same artwork string.
                        Uri artwork = ContentUris.withAppendedId(
                                artworkUri, cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));

                        //get duration
                        String timeText;
                        Long milliSeconds = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                        // Rows with a zero or negative duration are skipped entirely: they get no
                        // index and add no folder, album or artist.
                        if (milliSeconds > 0) {
                            if (TimeUnit.MILLISECONDS.toHours(milliSeconds) == 0) {
                                // Under an hour the result is minutes.seconds, so 185000 ms gives
                                // 3 min and 185 − 180 = 5 s, written "03.05"; from an hour up the
                                // hours are added, so 3723000 ms gives 1 h, 62 − 60 = 2 min and
                                // 3723 − 3720 = 3 s, written "01.02.03".
                                timeText = String.format("%02d.%02d", TimeUnit.MILLISECONDS.toMinutes(milliSeconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliSeconds)),
                                        TimeUnit.MILLISECONDS.toSeconds(milliSeconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds)));
                            } else {
                                timeText = String.format("%02d.%02d.%02d", TimeUnit.MILLISECONDS.toHours(milliSeconds), TimeUnit.MILLISECONDS.toMinutes(milliSeconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliSeconds)),
                                        TimeUnit.MILLISECONDS.toSeconds(milliSeconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds)));
                            }
                            // i grows only when a track is added, so each track's id equals its
                            // position in dataList.
                            LocalMusicData data = new LocalMusicData(i,
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)),
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)),
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)),
                                    timeText,
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.YEAR)),
                                    artwork.toString(),
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
                            dataList.add(data);
                            i++;

                            //get folder names
                            File file = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
                            // Only the last segment of the parent directory is kept, so two
                            // directories with the same name on different paths become one folder
                            // entry.
                            String parent = new File(file.getParent()).getName();
                            if (!folderNames.contains(parent)) {
                                folderNames.add(parent);
                                LibraryData data1 = new LibraryData(1,parent,artwork.toString());
                                folderList.add(data1);
                            }
                            // Albums and artists are keyed by their exact MediaStore string, so
                            // names that differ only in case produce separate entries.
                            if (!albumNames.contains(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)))) {
                                albumNames.add(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
                                LibraryData data1 = new LibraryData(1,cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)),artwork.toString());
                                albumList.add(data1);
                            }
                            if (!artistNames.contains(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)))) {
                                artistNames.add(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                                LibraryData data1 = new LibraryData(1,cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)),artwork.toString());
                                artistList.add(data1);
                            }
                        }
                    }
                    cursor.close();
                }

            }
        }catch (Exception e){
            // Any exception during the permission check or the query ends in this toast, and
            // tracks and groupings added before the failure stay in the lists.
            Toast.makeText(getContext(), "Something not right please try again later", Toast.LENGTH_SHORT).show();
        }
        //check available
        if (dataList.isEmpty()){
            // An empty list covers three cases: permission still pending, no qualifying tracks, or
            // an early failure. In each case the notice is shown and the library button hidden.
            tvLocalMusicAvailable.setVisibility(View.VISIBLE);
            ibtnAll.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Detaching and reattaching recreates the view, so onCreateView runs again and
                    // rebuilds every list from a fresh query now that permission is held;
                    // commitAllowingStateLoss lets the commit go through even after state has been
                    // saved.
                    getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
                } else {
                    // The notice is already visible because the list was empty after the request,
                    // so this only changes its text.
                    tvLocalMusicAvailable.setText("Can't Access to Music");
                    ibtnAll.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Installs a fresh layout manager; the decoration-count guard in setLayoutForRecycler
        // keeps the divider from being added twice.
        setLayoutForRecycler();
    }

    private void setLayoutForRecycler() {
        // A single-column vertical list.
        gridLayoutManager = new GridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        /*Divider*/
        DividerItemDecoration itemDecorator = new DividerItemDecoration(recyclerView.getContext(),
                gridLayoutManager.getOrientation());
        // Only the first call adds it, so configuration changes do not stack up more dividers.
        if (recyclerView.getItemDecorationCount() == 0) recyclerView.addItemDecoration(itemDecorator);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        // The check runs on every resume, so the bar appears or disappears as the player service
        // starts or stops while this screen is away.
        if(isServiceRunning()) {
            layout.setVisibility(View.VISIBLE);
            showMiniPlayer();
        }else{
            layout.setVisibility(View.GONE);
        }
        super.onResume();
    }

    /**
     * Scans the services reported by ActivityManager for one whose class name matches
     * AudioPlayerService.
     */
    public boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (AudioPlayerService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void showMiniPlayer() {
        try {

            // The icon shows pause while a song is playing and play otherwise.
            if (AudioPlayerConstants.IS_SONG_PLAY){
                ibtnPlay.setBackgroundResource(R.drawable.player_pause);
            }else{
                ibtnPlay.setBackgroundResource(R.drawable.player_play);
            }
            // Reads the current song at SONG_NUMBER in SONGS_LIST; an empty list or an
            // out-of-range index throws and is caught below, leaving the bar's text and image as
            // they were, and Glide shows the music_player drawable when the image fails to load.
            Glide.with(MainContext).load(AudioPlayerConstants.SONGS_LIST.get(AudioPlayerConstants.SONG_NUMBER).getImage()).error(R.drawable.music_player).into(ivSong);
            tvName.setText(AudioPlayerConstants.SONGS_LIST.get(AudioPlayerConstants.SONG_NUMBER).getName());
            tvArtist.setText(AudioPlayerConstants.SONGS_LIST.get(AudioPlayerConstants.SONG_NUMBER).getArtist());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
