/*
 * Builds the video album list from one query over all videos, newest first. The first row of each
 * bucket id becomes that album's entry and thumbnail, and a second query per album counts its
 * videos by display name. The list is filled synchronously in onCreateView before
 * LocalVideosAlbumAdapter receives it, and the grid's column count follows screen width. A button
 * swaps this fragment for LocalVideosMainFragment in content_frame. A granted permission result
 * detaches and reattaches the fragment, so onCreateView runs the queries again.
 */
package com.bribetec.uplay.localVideosPackage;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bribetec.uplay.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class LocalVideosAlbumFragment extends Fragment {

    View view;
    TextView tvLocalVideosAlbumAvailable;
    ImageButton ibtnLocalVideosAlbumChange;
    AVLoadingIndicatorView loadingLocalVideosAlbum;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private LocalVideosAlbumAdapter adapter;
    private List<LocalVideosAlbumData> dataList;


    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST = 100;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public LocalVideosAlbumFragment() {
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_local_videos_album, container, false);

        loadingLocalVideosAlbum = view.findViewById(R.id.loadingLocalVideosAlbum);
        tvLocalVideosAlbumAvailable = view.findViewById(R.id.tv_local_videos_album_available);
        ibtnLocalVideosAlbumChange = view.findViewById(R.id.ibtn_local_videos_album_change);

        recyclerView = view.findViewById(R.id.rv_local_videos_album);
        dataList = new ArrayList<>();

        // The queries run on the main thread before the adapter is made, so the adapter receives
        // the full list.
        getLocalVideosAlbumData();

        setLayoutForRecycler();

        adapter = new LocalVideosAlbumAdapter(getContext(), dataList);
        recyclerView.setAdapter(adapter);

        ibtnLocalVideosAlbumChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalVideosMainFragment localVideosMainFragment = new LocalVideosMainFragment();
                // replace removes this fragment from content_frame. No back stack entry is added,
                // so back does not return here.
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                fragmentTransaction.replace(R.id.content_frame, localVideosMainFragment);
                fragmentTransaction.commit();

            }
        });

        return view;
    }

    private void getLocalVideosAlbumData() {

        // Index 0 is BUCKET_ID, which the loop reads by position through getString(0) to tell
        // buckets apart.
        final String[] projection = new String[]{
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DATA
        };

        final Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Every video, newest first; each bucket is taken once, at its newest video. The media
        // library refuses a GROUP BY smuggled into the selection.
        Cursor cursor = getContext().getContentResolver().query(
                uri,
                projection,
                null,
                null,
                MediaStore.Video.Media.DATE_TAKEN + " DESC"
        );

        // query may return null, for example without storage access, and then no album is listed.
        if (cursor == null) return;
        List<String> bucketIds = new ArrayList<>();
        // moveToFirst returns false on an empty result, which leaves dataList empty.
        if (cursor.moveToFirst()){
            int bucketColumn = cursor.getColumnIndex(
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME
            );
            int imageColumn = cursor.getColumnIndex(
                    MediaStore.Video.Media.DATA
            );
            do {
                // Inside a do-while, continue jumps to the moveToNext condition, so a repeated
                // bucket is skipped without ending the loop. Rows come newest first, so the row
                // kept for each bucket is its newest video. The linear contains check costs rows ×
                // albums comparisons.
                if (bucketIds.contains(cursor.getString(0))) continue;
                bucketIds.add(cursor.getString(0));
                final String bucket = cursor.getString(bucketColumn);
                // The newest video of the bucket is the album thumbnail.
                final String thumbnail = cursor.getString(imageColumn);

                String selection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
                String[] selectionArgs = {String.valueOf(bucket)};
                String sortOrder = MediaStore.Video.Media.DATE_TAKEN + " DESC";
                // A null projection returns all columns. Only the row count is used: the number of
                // videos whose bucket display name matches.
                Cursor cursor1 = getContext().getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, sortOrder);

                final String count = String.valueOf(cursor1.getCount());
                cursor1.close();

                final LocalVideosAlbumData localVideosAlbumData = new LocalVideosAlbumData(5, bucket, thumbnail, count);
                dataList.add(localVideosAlbumData);

            } while (cursor.moveToNext());

        }
        cursor.close();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST: {
                //If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FragmentManager fm = getFragmentManager();
                    // Detaching and attaching destroys and rebuilds this fragment's view, so
                    // onCreateView queries the media store again now that access is granted.
                    fm.beginTransaction().detach(this).attach(this).commit();
                } else {
                    Toast.makeText(getContext(), "You must add permission to watch photos", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * When the system delivers this call, the grid gets a fresh layout manager sized for the new
     * width.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setLayoutForRecycler();
    }

    private void setLayoutForRecycler() {
        Configuration configuration = getContext().getResources().getConfiguration();
        // Same column rule as the album activity: screen width in dp divided by 175 with integer
        // division, 1 below 175 dp.
        int numberOfColumns = Math.max(1, configuration.screenWidthDp / 175);
        gridLayoutManager = new GridLayoutManager(getContext(), numberOfColumns, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

}
