/*
 * Builds the local home screen: three horizontal rows of recent videos, music and photos read from
 * the device MediaStore, each with a button that leads to the full section. onCreateView creates
 * each list, hands it to its adapter, fills the lists in the order videos, music, photos, and only
 * then attaches the layout managers. Each row's container is made visible only when its list has
 * entries, and an "available" label shows while all three lists are empty. Only the video query
 * checks the read-storage permission. When that permission is missing, the scroll view is hidden
 * and a request is made; a grant reloads the fragment so that the queries run again.
 */
package com.bribetec.uplay.localHomePackage;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bribetec.uplay.MainActivity;
import com.bribetec.uplay.R;
import com.bribetec.uplay.localMusicPackage.LocalMusicAdapter;
import com.bribetec.uplay.localMusicPackage.LocalMusicData;
import com.bribetec.uplay.localMusicPackage.LocalMusicMainFragment;
import com.bribetec.uplay.localPhotosPackage.LocalPhotosAdapter;
import com.bribetec.uplay.localPhotosPackage.LocalPhotosData;
import com.bribetec.uplay.localPhotosPackage.LocalPhotosMainFragment;
import com.bribetec.uplay.localVideosPackage.LocalVideosAdapter;
import com.bribetec.uplay.localVideosPackage.LocalVideosData;
import com.bribetec.uplay.localVideosPackage.LocalVideosMainFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LocalHomeFragment extends Fragment implements View.OnClickListener {
    Button btnLocalHomeVideos;
    Button btnLocalHomeMusic;
    Button btnLocalHomePhotos;
    View view;
    private RecyclerView recyclerView;
    private RecyclerView recyclerViewMusic;
    private RecyclerView recyclerViewPhotos;
    private List<LocalVideosData> dataList;
    private List<LocalMusicData> dataListMusic;
    private List<LocalPhotosData> dataListPhotos;
    TextView tvLocalHomeAvailable;
    ScrollView svLocalHome;
    private LinearLayout layoutVideos, layoutMusic, layoutPhotos;
    AVLoadingIndicatorView loadingLocalHome;
    /**
     * Request code shared by requestPermissions and onRequestPermissionsResult; the two must match
     * for the result to be handled.
     */
    private static final int PERMISSION_REQUEST = 100;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_local_home, container, false);
        ((MainActivity) Objects.requireNonNull(getActivity())).setActionBarTitle("UPlay");

        btnLocalHomeVideos = view.findViewById(R.id.btn_local_home_videos);
        btnLocalHomeMusic = view.findViewById(R.id.btn_local_home_music);
        btnLocalHomePhotos = view.findViewById(R.id.btn_local_home_photos);
        svLocalHome = view.findViewById(R.id.sv_local_home);
        // The same share button is passed to all three adapters.
        FloatingActionButton share = view.findViewById(R.id.share);

        layoutVideos = view.findViewById(R.id.layout_local_home_videos);
        layoutMusic = view.findViewById(R.id.layout_local_home_music);
        layoutPhotos = view.findViewById(R.id.layout_local_home_photos);

        btnLocalHomeVideos.setOnClickListener(this);
        btnLocalHomeMusic.setOnClickListener(this);
        btnLocalHomePhotos.setOnClickListener(this);

        loadingLocalHome = view.findViewById(R.id.loadingLocalHome);
        tvLocalHomeAvailable = view.findViewById(R.id.tv_local_home_available);

        recyclerView = view.findViewById(R.id.recycler_view_local_home_videos);
        dataList = new ArrayList<>();
        LocalVideosAdapter adapter = new LocalVideosAdapter(getContext(), dataList, "homeVideos", share);
        recyclerView.setAdapter(adapter);

        recyclerViewMusic = view.findViewById(R.id.recycler_view_local_home_music);
        dataListMusic = new ArrayList<>();
        LocalMusicAdapter adapter1 = new LocalMusicAdapter(getContext(), dataListMusic, "homeMusic",
                0, "", share);
        recyclerViewMusic.setAdapter(adapter1);

        recyclerViewPhotos = view.findViewById(R.id.recycler_view_local_home_photos);
        dataListPhotos = new ArrayList<>();
        LocalPhotosAdapter adapter2 = new LocalPhotosAdapter(getContext(), dataListPhotos, "homePhotos", share);
        recyclerViewPhotos.setAdapter(adapter2);

        // The lists are filled synchronously before the view is returned and laid out, so the
        // adapters, which are already attached, pick up the rows without being notified.
        getLocalVideosData(getContext());
        getLocalMusicData(getContext());
        getLocalPhotosData(getContext());

        setLayoutForRecycler();

        return view;
    }

    /**
     * Reads up to 20 videos, newest DATE_TAKEN first, keeping each title and file path. Any
     * exception keeps whatever was already added and is swallowed, so the label check below still
     * runs.
     */
    private void getLocalVideosData(Context context) {
        try {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Keeps the empty rows off screen until the permission result arrives; a grant
                // rebuilds the whole view from its layout.
                svLocalHome.setVisibility(View.INVISIBLE);
                requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST);
            } else {
                Uri videoCollection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                String[] projection = new String[]{
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.TITLE,
                };

                Cursor cursor = context.getContentResolver().query(videoCollection, projection
                        , null, null , MediaStore.Video.Media.DATE_TAKEN + " DESC");

                if (cursor != null) {
                    int i = 0;
                    // The counter caps the row at 20 entries even when the cursor holds more.
                    while (cursor.moveToNext() && i < 20) {
                        LocalVideosData dataSet = new LocalVideosData(5,
                                cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.TITLE)),
                                cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)),
                                "00.00",
                                "00");

                        dataList.add(dataSet);
                        i++;
                    }
                    cursor.close();
                }
            }

            if (!dataList.isEmpty()) {
                layoutVideos.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
        // Music and photos have not been read yet when this runs, so this check reflects videos
        // alone; the later calls repeat it with more data.
        if (dataList.isEmpty() && dataListMusic.isEmpty() && dataListPhotos.isEmpty()) {
            tvLocalHomeAvailable.setVisibility(View.VISIBLE);
        } else {
            tvLocalHomeAvailable.setVisibility(View.GONE);
        }
    }

    /**
     * Reads up to 50 tracks, newest DATE_ADDED first, and builds an album-art URI for each one.
     * The loop counter doubles as the item id, running from 0 to 49.
     */
    private void getLocalMusicData(Context context) {
        try {
            Uri musicCollection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] projection = new String[]{
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.YEAR
            };

            Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
            Cursor cursor = context.getContentResolver().query(musicCollection, projection
                    , null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");

            if (cursor != null) {
                int i = 0;
                while (cursor.moveToNext() && i < 50) {
                    // A null ALBUM_ID reads as 0, an album without art.
                    Long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));

                    Uri uri = ContentUris.withAppendedId(albumArtUri, albumId);
                    LocalMusicData dataSet = new LocalMusicData(i,
                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)),
                            "00.00",
                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.YEAR)),
                            uri.toString(),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));

                    dataListMusic.add(dataSet);
                    i++;
                }
                cursor.close();
            }

            if (!dataListMusic.isEmpty()) {
                layoutMusic.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
        // Repeated after the music query with videos and music now filled; the photo query's copy
        // is the one that sets the final state.
        if (dataList.isEmpty() && dataListMusic.isEmpty() && dataListPhotos.isEmpty()) {
            tvLocalHomeAvailable.setVisibility(View.VISIBLE);
        } else {
            tvLocalHomeAvailable.setVisibility(View.GONE);
        }
    }

    /**
     * Reads up to 80 images, newest DATE_TAKEN first, keeping each title and file path. With four
     * rows in its grid, 80 items fill 20 columns.
     */
    private void getLocalPhotosData(Context context) {
        try {
            Uri photoCollection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = new String[]{
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.TITLE,
            };

            Cursor cursor = context.getContentResolver().query(photoCollection, projection
                    , null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");

            if (cursor != null) {
                int i = 0;
                while (cursor.moveToNext() && i < 80) {
                    LocalPhotosData dataSet = new LocalPhotosData(5,
                            cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.TITLE)),
                            cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));

                    dataListPhotos.add(dataSet);
                    i++;
                }
                cursor.close();
            }

            if (!dataListPhotos.isEmpty()) {
                layoutPhotos.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
        }
        // Last of the three checks, so the label stays visible only when videos, music and photos
        // all came back empty.
        if (dataList.isEmpty() && dataListMusic.isEmpty() && dataListPhotos.isEmpty()) {
            tvLocalHomeAvailable.setVisibility(View.VISIBLE);
        } else {
            tvLocalHomeAvailable.setVisibility(View.GONE);
        }
    }

    /**
     * Only grantResults[0] is read because the request asks for the single read-storage
     * permission. Detaching and reattaching this fragment recreates its view, which runs
     * onCreateView and all three queries again. commitAllowingStateLoss lets the reload go through
     * even if the state has already been saved. A denial only changes the label text.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // reload the fragment so the media lists are queried again
                    getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();


                } else {
                    tvLocalHomeAvailable.setText("Can't Access to Media");
                }
                return;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayoutForRecycler();
    }

    /**
     * In a horizontal GridLayoutManager the span count sets the number of rows, so videos scroll
     * sideways in one row, music in two and photos in four. The method is called again on each
     * configuration change with the same spans and creates new managers every time.
     */
    private void setLayoutForRecycler() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1,
                GridLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);

        GridLayoutManager gridLayoutManagerMusic = new GridLayoutManager(getContext(), 2,
                GridLayoutManager.HORIZONTAL, false);
        recyclerViewMusic.setLayoutManager(gridLayoutManagerMusic);

        GridLayoutManager gridLayoutManagerPhotos = new GridLayoutManager(getContext(), 4,
                GridLayoutManager.HORIZONTAL, false);
        recyclerViewPhotos.setLayoutManager(gridLayoutManagerPhotos);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Maps each section button to its full fragment and passes 7, 8 or 9 to changeNavPosition for
     * videos, music and photos. A view with any other id leaves newFragment null, and nothing
     * happens. The replacement is not added to the back stack.
     */
    @Override
    public void onClick(View view) {
        Fragment newFragment = null;

        if (view.getId() == R.id.btn_local_home_videos) {
            newFragment = new LocalVideosMainFragment();
            ((MainActivity) Objects.requireNonNull(getActivity())).changeNavPosition(7);
        }
        if (view.getId() == R.id.btn_local_home_music) {
            newFragment = new LocalMusicMainFragment();
            ((MainActivity) Objects.requireNonNull(getActivity())).changeNavPosition(8);
        }
        if (view.getId() == R.id.btn_local_home_photos) {
            newFragment = new LocalPhotosMainFragment();
            ((MainActivity) Objects.requireNonNull(getActivity())).changeNavPosition(9);
        }


        if (newFragment != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, newFragment);
            transaction.commit();
        }

    }
}
