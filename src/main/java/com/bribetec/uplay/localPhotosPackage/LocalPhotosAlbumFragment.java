/*
 * Lists the device's photo albums, one card per media bucket, in a grid whose column count follows
 * the screen width. It scans all images newest first and keeps the first row of each new bucket
 * id, so that row's file becomes the album cover. For each new bucket it runs a second query by
 * display name to count the photos. dataList is filled before the adapter is created. The change
 * button replaces this fragment with the all-photos fragment, and a granted permission detaches
 * and reattaches this fragment so that onCreateView and the scan run again.
 */
package com.bribetec.uplay.localPhotosPackage;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bribetec.uplay.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class LocalPhotosAlbumFragment extends Fragment {

    View view;
    AVLoadingIndicatorView loadingLocalPhotosAlbum;
    TextView tvLocalPhotosAlbumAvailable;
    ImageButton ibtnLocalPhotosAlbumChange;
    private List<LocalPhotosAlbumData> dataList;
    private RecyclerView recyclerView;
    private LocalPhotosAlbumAdapter adapter;
    private GridLayoutManager gridLayoutManager;


    /**
     * Request code that onRequestPermissionsResult matches against.
     */
    private static final int PERMISSION_REQUEST = 100;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_local_photos_album, container, false);

        loadingLocalPhotosAlbum = view.findViewById(R.id.loadingLocalPhotosAlbum);
        tvLocalPhotosAlbumAvailable = view.findViewById(R.id.tv_local_photos_album_available);
        ibtnLocalPhotosAlbumChange = view.findViewById(R.id.ibtn_local_photos_album_change);
        recyclerView = view.findViewById(R.id.rv_local_photos_album);
        // A new list on every onCreateView, so the rebuild after a permission grant does not add
        // albums twice.
        dataList = new ArrayList<>();
        getLocalPhotosAlbumData();
        setLayoutForRecycler();

        adapter = new LocalPhotosAlbumAdapter(getContext() , dataList);
        recyclerView.setAdapter(adapter);
        ibtnLocalPhotosAlbumChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalPhotosMainFragment fragment = new LocalPhotosMainFragment();
                // Swaps the fragment in content_frame; the transaction is not added to the back
                // stack.
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                fragmentTransaction.replace(R.id.content_frame, fragment);
                fragmentTransaction.commit();
            }
        });


        return view;
    }

    /**
     * Builds one entry per bucket: the cover comes from its newest photo and the count from a
     * second query per bucket.
     */
    private void getLocalPhotosAlbumData()
    {
        String[] projection = { MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN , MediaStore.Images.Media.DATA };
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Every photo, newest first; each bucket is taken once, at its newest photo. The media
        // library refuses a GROUP BY smuggled into the selection.
        Cursor cur = getContext().getContentResolver().query(images, projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        // With no cursor the list stays empty and the grid shows no albums.
        if (cur == null) return;
        List<String> bucketIds = new ArrayList<>();
        // moveToFirst is false when there are no images, which also leaves the list empty.
        if (cur.moveToFirst()) {
            String bucket;
            int bucketColumn = cur.getColumnIndex( MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int dataColumn = cur.getColumnIndex(MediaStore.Images.Media.DATA);
            do {
                // Column 0 is BUCKET_ID, the first entry of the projection; continue in a do-while
                // jumps to moveToNext, so later rows of a seen bucket are skipped without ending
                // the loop, for example buckets A, B, A, C give A, B, C.
                if (bucketIds.contains(cur.getString(0))) continue;
                bucketIds.add(cur.getString(0));
                bucket = cur.getString(bucketColumn);

                String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";
                String[] selectionArgs = {String.valueOf(bucket)};

                // A separate query per new bucket, matched by display name, whose row count
                // becomes the album count.
                Cursor cursor1 = getContext().getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        null,
                        selection ,
                        selectionArgs, MediaStore.Images.Media.DATE_TAKEN + " DESC");
                int count = cursor1.getCount();
                cursor1.close();

                // Because rows come newest first, this row's DATA path is the bucket's newest
                // photo and serves as the cover.
                LocalPhotosAlbumData localPhotosAlbumData = new LocalPhotosAlbumData(5, cur.getString(bucketColumn), cur.getString(dataColumn), String.valueOf(count));
                dataList.add(localPhotosAlbumData);

            } while (cur.moveToNext());
        }
        cur.close();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode)
        {
            case PERMISSION_REQUEST:
                // A grant detaches and reattaches this fragment, which runs onCreateView again and
                // reloads the albums.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    getFragmentManager()
                            .beginTransaction()
                            .detach(this)
                            .attach(this)
                            .commit();
                }
                else
                {
                    // On denial only a toast shows; the list stays as it was.
                    Toast.makeText(getContext(), "You must add permission to watch photos", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayoutForRecycler();
    }

    private void setLayoutForRecycler()
    {
        // About one column per 175 dp, for example 411 dp gives 2; widths below 175 dp still
        // get one column.
        int spanCount = Math.max(1, getContext().getResources().getConfiguration().screenWidthDp / 175);
        gridLayoutManager = new GridLayoutManager(getContext(), spanCount, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void onStop() {
        // Only passes through to the framework.
        super.onStop();
    }
}
