/*
 * Shows one of four local-music tabs, Playlists, Folders, Albums and Artists, in one RecyclerView,
 * and the type field decides which tab is shown. Each tab button sets type and then refreshes the
 * title, the bottom icons, the adapter and the grid layout, all of which read type. Playlists are
 * read from and written to the "playlists" SharedPreferences file as JSON. The other tabs parse
 * JSON strings that arrive as intent extras. The add button creates a playlist through a dialog,
 * and the play button opens the player and is shown only while AudioPlayerService runs.
 */
package com.bribetec.uplay.localMusicPackage;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bribetec.uplay.R;
import com.bribetec.uplay.audioPlayer.AudioPlayerActivity;
import com.bribetec.uplay.audioPlayer.AudioPlayerService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalMusicAlbumActivity extends AppCompatActivity implements View.OnClickListener{
    private ImageButton ibtnPlaylist,ibtnFolder,ibtnAlbum,ibtnArtist,ibtnPlay;
    ImageButton ibtnLocalMusicAlbumAdd;
    private LocalMusicAlbumAdapter adapter;
    private LocalMusicFolderAdapter adapterFolder;
    private RecyclerView recyclerView;
    /**
     * Playlist rows loaded from preferences; the playlists adapter holds this same list object, so
     * additions made here show up in it.
     */
    private List<LocalMusicAlbumData>musicDataObj;
    private List<LibraryData> libraryList;
    private LocalMusicData musicObj;
    private String type,folders,albums,artists;
    Dialog dialog=null;
    private GridLayoutManager gridLayoutManager,gridLayoutManagerFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_music_album);
        getSupportActionBar().setElevation(0);

        // The three extras are stored as raw JSON and parsed only when their tab is opened.
        Intent intent=getIntent();
       folders=intent.getStringExtra("folderList");
       albums=intent.getStringExtra("albumList");
        artists=intent.getStringExtra("artistList");
        // type must be set before setTitle, updatebottomLayout and setLayoutForRecycler run,
        // because each of them reads it.
        type="Playlists";
        // Looked up before updatebottomLayout runs, since that method sets this button's
        // visibility.
        ibtnLocalMusicAlbumAdd=findViewById(R.id.ibtn_local_music_album_add);

        recyclerView = findViewById(R.id.rv_local_music_album_activity);
        ibtnPlaylist=findViewById(R.id.ibtn_local_music_playlist);
        ibtnFolder=findViewById(R.id.ibtn_local_music_folder);
        ibtnAlbum=findViewById(R.id.ibtn_local_music_album);
        ibtnArtist=findViewById(R.id.ibtn_local_music_artist);
        ibtnPlay=findViewById(R.id.ibtn_local_music_play);

        ibtnPlaylist.setOnClickListener(this);
        ibtnFolder.setOnClickListener(this);
        ibtnAlbum.setOnClickListener(this);
        ibtnArtist.setOnClickListener(this);
        ibtnPlay.setOnClickListener(this);

        setTitle();
        updatebottomLayout();
        // Creates the adapter that the add-playlist dialog later refreshes.
        loadDataPlaylists();
        setLayoutForRecycler();



        ibtnLocalMusicAlbumAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local dialog shadows the dialog field, so the field keeps its initial null.
                // That null is what loadDataPlaylists passes to the adapter.
                final Dialog dialog = new Dialog(LocalMusicAlbumActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.layout_add_playlist);
                dialog.setCancelable(true);
                dialog.show();
                // Asks for the soft keyboard to open with the dialog so the name can be typed at
                // once.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                final EditText etPlaylistAdd = dialog.findViewById(R.id.et_playlist_add);
                final TextView errorPlaylistAdd=dialog.findViewById(R.id.error_playlist_add);
                Button btnPlaylistAdd = dialog.findViewById(R.id.btn_playlist_add);
                btnPlaylistAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String playlistName=etPlaylistAdd.getText().toString().trim();
                     // After trimming, a blank or space-only name keeps the dialog open and shows
                     // the error label. Duplicate names are not checked.
                     if(!playlistName.equals("")){
                         dialog.dismiss();
                         // savePlaylists adds to the same list the adapter holds and sorts it,
                         // so notifyDataSetChanged is enough to show the new row in its place.
                         savePlaylists(playlistName);
                         adapter.notifyDataSetChanged();
                         Toast.makeText(getApplicationContext(),"created "+playlistName,Toast.LENGTH_SHORT).show();
                     }
                     else {
                         errorPlaylistAdd.setVisibility(View.VISIBLE);
                     }
                    }
                });
            }
        });

    }

    /**
     * Each new playlist gets the current list size as its id and a count of zero. The whole list
     * is then sorted by name, as loadPlaylists sorts it, and written back as JSON under
     * "playlists". For example, with 3 playlists the new one gets id 3. After a deletion, ids can
     * repeat.
     */
    private void savePlaylists(String playlistName) {
       LocalMusicAlbumData albumData=new LocalMusicAlbumData(musicDataObj.size(),0,playlistName);
       musicDataObj.add(albumData);
       Collections.sort(musicDataObj, (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName()));
        String json = new Gson().toJson(musicDataObj);
        SharedPreferences sharedPreferences= getSharedPreferences("playlists", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= sharedPreferences.edit();
        editor.putString("playlists",json);
        editor.commit();
    }

    /**
     * A missing key falls back to "[]", so musicDataObj becomes an empty list rather than null.
     * Sorting ignores case, so "abc" comes before "Beta".
     */
    private void loadPlaylists() {
        SharedPreferences sharedPreferences=getSharedPreferences("playlists",Context.MODE_PRIVATE);
        String jsonData = sharedPreferences.getString("playlists","[]");
        musicDataObj = new Gson().fromJson(jsonData, new TypeToken<List<LocalMusicAlbumData>>() {}.getType());
        /////Sorting
        Collections.sort(musicDataObj, new Comparator<LocalMusicAlbumData>() {
            @Override
            public int compare(LocalMusicAlbumData o1, LocalMusicAlbumData o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }

        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the layout manager so the column count follows the new screen width.
        super.onConfigurationChanged(newConfig);
      setLayoutForRecycler();
    }

    /**
     * Playlists use a single column. The other tabs fit as many 175dp columns as the width allows.
     * For example, 411dp / 175 = 2 columns. A width under 175dp still gets one column.
     */
    private void setLayoutForRecycler() {
        if(!(type.equals("Playlists"))) {
            Context context = getApplicationContext();
            int screenWidthDp = context.getResources().getConfiguration().screenWidthDp;
            int itemWidth = 175;
            int numberOfColumns = Math.max(1, screenWidthDp / itemWidth);
            gridLayoutManagerFolder=new GridLayoutManager(getApplicationContext(),numberOfColumns,RecyclerView.VERTICAL,false);
            recyclerView.setLayoutManager(gridLayoutManagerFolder);
        }
        else {
            gridLayoutManager=new GridLayoutManager(getApplicationContext(),1,RecyclerView.VERTICAL,false);
            recyclerView.setLayoutManager(gridLayoutManager);
        }
    }

    @Override
    public void onBackPressed() {
        // The slide runs left to right, the reverse of the transition the adapters use when they
        // open a page.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like back and uses the same slide animation.
        if(item.getItemId()==android.R.id.home){
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }
        // Returns true for every item, so this activity consumes all menu selections.
        return true;
    }
    @Override
    public void onClick(View v) {
        Intent i=null;
        // Each tab case sets type before the calls that depend on it. Playlists are reloaded from
        // preferences each time, so changes made on other screens appear.
        switch (v.getId()){
            case R.id.ibtn_local_music_album:
                type="Albums";
                setTitle();
                updatebottomLayout();
                loadDataList();
                break;
            case R.id.ibtn_local_music_artist:
                type="Artists";
                setTitle();
                updatebottomLayout();
                loadDataList();
                break;
            case R.id.ibtn_local_music_folder:
                type="Folders";
                setTitle();
                updatebottomLayout();
                loadDataList();
                break;
            case R.id.ibtn_local_music_playlist:
                type="Playlists";
                setTitle();
                updatebottomLayout();
                loadDataPlaylists();
                break;
            case R.id.ibtn_local_music_play:
                i=new Intent(this,AudioPlayerActivity.class);
                startActivity(i);
                break;
        }
    }

    private void loadDataList() {
        // Picks the extra that matches type. Any other type falls back to an empty JSON array.
        String jsonData = type.equals("Folders")?folders:type.equals("Albums")?albums:type.equals("Artists")?artists:"[]";
        libraryList = new Gson().fromJson(jsonData, new TypeToken<List<LibraryData>>() {}.getType());
        /////Sorting
        Collections.sort(libraryList, new Comparator<LibraryData>() {
            @Override
            public int compare(LibraryData o1, LibraryData o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }

        });

        // A new adapter is made on each tab switch, which also resets its animation position.
        adapterFolder=new LocalMusicFolderAdapter(this,libraryList,type);
        recyclerView.setAdapter(adapterFolder);

        // The layout is set after the adapter because the column count depends on type: one column
        // for Playlists, a grid otherwise.
        setLayoutForRecycler();
    }

    private void loadDataPlaylists() {
        loadPlaylists();
        // With isPlaylist false, the adapter opens the playlist page on tap and shows delete
        // buttons. In that mode it never uses musicObj or dialog.
        adapter=new LocalMusicAlbumAdapter(this,musicDataObj,musicObj,dialog,false);
        recyclerView.setAdapter(adapter);

        setLayoutForRecycler();
    }

    /**
     * Resets all four icons to their unselected images and hides the add button, then highlights
     * only the icon for the current type. The add button is shown only on the Playlists tab.
     */
    private void updatebottomLayout() {
        ibtnPlaylist.setImageResource(R.drawable.local_music_playlist);
        ibtnFolder.setImageResource(R.drawable.local_music_folder);
        ibtnAlbum.setImageResource(R.drawable.local_music_album);
        ibtnArtist.setImageResource(R.drawable.local_music_artist);
        ibtnLocalMusicAlbumAdd.setVisibility(View.GONE);
        switch (type){
            case "Playlists":
                ibtnPlaylist.setImageResource(R.drawable.local_music_playlist_select);
                ibtnLocalMusicAlbumAdd.setVisibility(View.VISIBLE);
                break;
            case "Folders":
                ibtnFolder.setImageResource(R.drawable.local_music_folder_select);
                break;
            case "Albums":
                ibtnAlbum.setImageResource(R.drawable.local_music_album_select);
                break;
            case "Artists":
                ibtnArtist.setImageResource(R.drawable.local_music_artist_select);
                break;
        }
    }

    private void setTitle() {
        getSupportActionBar().setTitle(type);
    }

    @Override
    protected void onResume() {
        // Checked on every resume, so the button disappears once playback has stopped while this
        // screen was hidden.
        if(isServiceRunning())
            ibtnPlay.setVisibility(View.VISIBLE);
        else
            ibtnPlay.setVisibility(View.GONE);
        super.onResume();
    }

    public boolean isServiceRunning() {
        ActivityManager manager =(ActivityManager)getSystemService(ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no cap on how many services are listed. A match is made on the
        // fully qualified class name of AudioPlayerService.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (AudioPlayerService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
