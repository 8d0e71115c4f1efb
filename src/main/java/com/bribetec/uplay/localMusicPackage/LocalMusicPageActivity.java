/*
 * Shows the tracks of one folder, album, artist or playlist chosen on another screen, reading the
 * name, position, type and, for playlists, a JSON track list from the launching Intent. For the
 * "Playlists" type the JSON is parsed with Gson and sorted by name, ignoring case; for any other
 * type loadFoldersMusic queries MediaStore with a filter built from the type and name. Both paths
 * give a LocalMusicAdapter tagged with the source kind, the position and the name, and the list
 * then gets a single-column layout. Back navigation, whether from the system button or the action
 * bar's home item, plays the slide-out animation.
 */
package com.bribetec.uplay.localMusicPackage;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;

import com.bribetec.uplay.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.l4digital.fastscroll.FastScrollRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LocalMusicPageActivity extends AppCompatActivity{

    private GridLayoutManager gridLayoutManager;
    String name,musicDataList,type;
    int position;
    TextView tvLocalMusicAvailable;
    private List<LocalMusicData> dataList;
    private LocalMusicAdapter adapter;
    private FastScrollRecyclerView recyclerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_music_page);

        getSupportActionBar().setElevation(0);
        Intent intent = getIntent();
        name= intent.getStringExtra("name");
        position= intent.getIntExtra("position",0);
        musicDataList= intent.getStringExtra("musicDataList");
        type = intent.getStringExtra("type");

        getSupportActionBar().setTitle(name);
        tvLocalMusicAvailable= findViewById(R.id.tv_local_music_page_available);

        recyclerView=findViewById(R.id.rv_local_music_page);
        dataList = new ArrayList<>();
        ImageButton ibtnShare = findViewById(R.id.share);
        // Every type except Playlists goes to MediaStore, including types that loadFoldersMusic
        // does not match.
        if(!type.equals("Playlists")) {
            // dataList is filled before the adapter is built, so the adapter starts with the full
            // list.
            loadFoldersMusic(getApplicationContext());
            adapter=new LocalMusicAdapter(this,dataList,"MusicFolders",position,name,ibtnShare);
        }else{
            Gson gson = new Gson();

            Type type = new TypeToken<List<LocalMusicData>>(){}.getType();
             // Replaces the empty list created above with the parsed one, which is sorted before
             // the adapter receives it so playlists are also listed by title.
             dataList = gson.fromJson(musicDataList, type);
            Comparator<LocalMusicData> comparator = new Comparator<LocalMusicData>() {
                @Override
                public int compare(LocalMusicData o1, LocalMusicData o2) {
                    // Ignoring case keeps "abc" ahead of "Bcd", the same order as the NOCASE sort
                    // used for the MediaStore path.
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            };
            Collections.sort(dataList,comparator);
            adapter=new LocalMusicAdapter(this,dataList,"MusicPlaylists",position,name,ibtnShare);
        }
        setLayoutForRecycler();
        recyclerView.setAdapter(adapter);
    }


    /**
     * Fills dataList with tracks matching name for the current type. Unlike the main list, this
     * has no IS_MUSIC filter, and any exception is printed, leaving whatever was added before
     * it.
     */
    private void loadFoldersMusic(Context context) {
        try {
            Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            final String[] projection = {
                    MediaStore.Audio.Media.ALBUM ,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.YEAR,
            };
            String sort = MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC"; // set ascending order and with case insensitive

            // set uri for artwork
            Uri artworkUri = Uri.parse("content://media/external/audio/albumart");

            String selection="";
            String[] selectionArgs = null;
            if (type.equals("Folders")){
                // For the name "Music" the pattern is "%/Music/%", which matches /x/Music/a.mp3 as
                // well as /x/Music/Rock/b.mp3.
                selection = MediaStore.Audio.Media.DATA + " LIKE ?";
                // Folder names from the main screen are only the last path segment, so this
                // matches files below any folder of that name, at any depth, subfolders included.
                selectionArgs = new String[]{"%/" + name + "/%"};

            }else if(type.equals("Albums")){
                // Albums and artists are matched by equality against the exact name string the
                // main screen stored for the grouping.
                selection = MediaStore.Audio.Media.ALBUM + " = ?";
                selectionArgs = new String[]{name};

            }else if(type.equals("Artists")){
                selection = MediaStore.Audio.Media.ARTIST + " = ?";
                selectionArgs = new String[]{name};
            }

            Cursor cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, sort);


            if (cursor != null) {
                int i = 0;
                while (cursor.moveToNext()) {

                        Uri artwork = ContentUris.withAppendedId(
                                artworkUri, cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));


                        //get duration
                        String timeText;
                        Long milliSeconds = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                        // Same rule and format as the main list: a track with a duration of zero
                        // or less is dropped, and 185000 ms becomes "03.05".
                        if(milliSeconds >0) {
                            if(TimeUnit.MILLISECONDS.toHours(milliSeconds) == 0) {
                                timeText = String.format("%02d.%02d", TimeUnit.MILLISECONDS.toMinutes(milliSeconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliSeconds)),
                                        TimeUnit.MILLISECONDS.toSeconds(milliSeconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds)));
                            } else {
                                timeText = String.format("%02d.%02d.%02d", TimeUnit.MILLISECONDS.toHours(milliSeconds), TimeUnit.MILLISECONDS.toMinutes(milliSeconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliSeconds)),
                                        TimeUnit.MILLISECONDS.toSeconds(milliSeconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds)));
                            }
                            LocalMusicData data = new LocalMusicData(i,cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)),
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)),
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)),
                                    timeText,
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.YEAR)),
                                    artwork.toString(),
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
                            dataList.add(data);

                            // i counts only the tracks that were added, so each track's id is its
                            // index in dataList.
                            i++;}

                        }

                cursor.close();
            }

            // Logs the whole list under the tag "trace".
            Log.d("trace", dataList.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayoutForRecycler();

    }

    /**
     * Single-column vertical list. Only the first call adds the divider decoration, so
     * configuration changes do not add more.
     */
    private void setLayoutForRecycler() {
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        /*Divider*/
        DividerItemDecoration itemDecorator = new DividerItemDecoration(recyclerView.getContext(),
                gridLayoutManager.getOrientation());
        if (recyclerView.getItemDecorationCount() == 0) recyclerView.addItemDecoration(itemDecorator);
    }

    @Override
    public void onBackPressed() {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
                // Calls the superclass back handling directly and applies the same slide animation
                // itself; the method returns true for every item, so all menu selections are
                // treated as handled.
                super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }
        return true;
    }
}
