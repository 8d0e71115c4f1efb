/*
 * Shows the device's videos in a grid, read from the MediaStore video table with the newest taken
 * first. onCreateView fills dataList through getLocalVideosData, then sets the grid and gives that
 * same list to the adapter. Without read-storage permission it asks for it instead. When
 * permission is granted, onRequestPermissionsResult detaches and reattaches the fragment, so
 * onCreateView and the query run again. The icon button replaces this screen with the album
 * fragment in content_frame.
 */
package com.bribetec.uplay.localVideosPackage;

import android.Manifest;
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bribetec.uplay.MainActivity;
import com.bribetec.uplay.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LocalVideosMainFragment extends Fragment {
    ImageButton ibtnLocalVideosChange;
    AVLoadingIndicatorView loadingLocalVideos;
    TextView tvLocalVideosAvailable;
    View view;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private List<LocalVideosData> dataList;
    private LocalVideosAdapter adapter;
    ImageButton share;
    /**
     * Request code sent with the permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST = 100;

    public LocalVideosMainFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_local_videos_main, container, false);
        ((MainActivity) getActivity()).setActionBarTitle("Videos");
        loadingLocalVideos = view.findViewById(R.id.loadingLocalVideos);
        tvLocalVideosAvailable = view.findViewById(R.id.tv_local_videos_available);
        ibtnLocalVideosChange = view.findViewById(R.id.ibtn_local_videos_change);
        share = view.findViewById(R.id.share);
        recyclerView = view.findViewById(R.id.rv_local_videos_main);
        dataList = new ArrayList<>();
        // Must run after the findViewById calls, because getLocalVideosData changes the visibility
        // of the change button and the empty-state text. The query runs here, before the adapter
        // exists, and fills the list the adapter is given below.
        getLocalVideosData(getContext());
        setLayoutForRecycler();
        // The adapter gets the same list object that was just filled, plus the share button and
        // the type string "video".
        adapter = new LocalVideosAdapter(getContext(), dataList, "video", share);
        recyclerView.setAdapter(adapter);
        ibtnLocalVideosChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalVideosAlbumFragment albumFragment = new LocalVideosAlbumFragment();
                // replace removes this fragment from content_frame, and the transaction is not
                // added to the back stack.
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                fragmentTransaction.replace(R.id.content_frame, albumFragment);
                fragmentTransaction.commit();
            }
        });
        return view;
    }

    /**
     * Appends one LocalVideosData per video row to dataList. If nothing was added, whether through
     * denied permission, no videos or an early failure, it shows the empty-state text and removes
     * the change button.
     */
    private void getLocalVideosData(Context context) {
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ibtnLocalVideosChange.setVisibility(View.INVISIBLE);
                // The answer arrives later in onRequestPermissionsResult. This pass leaves the
                // list empty, so the empty-state text shows until then.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST);
            } else {
                Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                String[] projection = {
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.TITLE,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.SIZE};
                String sortOrder = MediaStore.Video.Media.DATE_TAKEN + " DESC";
                Cursor cursor = context.getContentResolver().query(uri, projection, null, null, sortOrder);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Duration is in milliseconds; the minutes and seconds below are
                        // remainders after whole hours and whole minutes are taken off.
                        Long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                        String durationFormat = "";
                        // Under an hour only minutes and seconds are shown, e.g. 125,000 ms is 2
                        // min 5 s, giving "02.05". From an hour up all three parts are shown, e.g.
                        // 3,725,000 ms is 1 h 62 min 3725 s, giving "01.02.05".
                        if (TimeUnit.MILLISECONDS.toHours(duration) == 0) {
                            durationFormat = String.format("%02d.%02d",
                                    TimeUnit.MILLISECONDS.toMinutes(duration) -
                                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
                                    TimeUnit.MILLISECONDS.toSeconds(duration) -
                                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
                        } else {
                            durationFormat = String.format("%02d.%02d.%02d",
                                    TimeUnit.MILLISECONDS.toHours(duration),
                                    TimeUnit.MILLISECONDS.toMinutes(duration) -
                                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
                                    TimeUnit.MILLISECONDS.toSeconds(duration) -
                                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
                        }

                        // Bytes to megabytes, e.g. 5,242,880 bytes / 1024 / 1024 = 5.0, formatted
                        // as "5.00 MB"; the decimal mark follows the default locale.
                        Float size = cursor.getFloat(cursor.getColumnIndex(MediaStore.Video.Media.SIZE))/1024/1024;
                        String sizeFormat = String.format("%.2f MB", size);
                        LocalVideosData data = new LocalVideosData(5,
                                cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE)),
                                cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)),
                                durationFormat,
                                sizeFormat);
                        dataList.add(data);
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
                // Any exception ends the loop with a toast, and rows added before it stay in the
                // list.
                Toast.makeText(getContext(), "Something not right please try again later", Toast.LENGTH_SHORT).show();
        }
        if (dataList.isEmpty()) {
            tvLocalVideosAvailable.setVisibility(View.VISIBLE);
            ibtnLocalVideosChange.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Detaching and reattaching destroys and rebuilds the view, which reruns
                    // onCreateView and the query, now with permission. commitAllowingStateLoss
                    // lets this commit even after the activity has saved its state.
                    getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
                } else {
                    // Reached on denial and also on an empty grantResults array.
                    tvLocalVideosAvailable.setText("Can't Access to Videos");
                }
                break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the grid so the column count follows the new screen width.
        setLayoutForRecycler();
    }

    /**
     * One column per 175 dp of width, e.g. 400 dp gives 2. Under 175 dp there is still one
     * column.
     */
    private void setLayoutForRecycler() {
        int screenWidth = getContext().getResources().getConfiguration().screenWidthDp;
        int numberOfColumns = Math.max(1, screenWidth / 175);
        // Each call installs a fresh manager on the RecyclerView, replacing the previous one.
        gridLayoutManager = new GridLayoutManager(getContext(), numberOfColumns, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
