/*
 * Shows all of the device's photos newest first in a grid of about one column per 100 dp, and sets
 * the host MainActivity's title. Reading needs READ_EXTERNAL_STORAGE: without it the fragment
 * requests it, and a grant detaches and reattaches the fragment so the views and the list are
 * built again. The adapter runs in "Photos" mode with this screen's share button, so long press
 * selection and sharing work here. An empty list shows the not-available text and hides the button
 * that switches to the album fragment.
 */
package com.bribetec.uplay.localPhotosPackage;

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
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bribetec.uplay.MainActivity;
import com.bribetec.uplay.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LocalPhotosMainFragment extends Fragment {

    /**
     * Request code that onRequestPermissionsResult matches against.
     */
    private static final int PERMISSION_REQUEST = 100;

    View view;
    private RecyclerView recyclerView;
    TextView tvLocalPhotosAvailable;
    ImageButton ibtnLocalPhotosChange;
    AVLoadingIndicatorView loadingLocalPhotos;
    private List<LocalPhotosData> dataList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_local_photos_main, container, false);
        ((MainActivity) Objects.requireNonNull(getActivity())).setActionBarTitle("Photos");

        loadingLocalPhotos = view.findViewById(R.id.loadingLocalPhotos);
        tvLocalPhotosAvailable = view.findViewById(R.id.tv_local_photos_available);
        ibtnLocalPhotosChange = view.findViewById(R.id.ibtn_local_photos_change);
        recyclerView = view.findViewById(R.id.rv_local_photos_main);

        dataList = new ArrayList<>();
        // Must come after the views are found, because the loader changes ibtnLocalPhotosChange
        // and tvLocalPhotosAvailable.
        getLocalPhotosData(getContext());
        setLayoutForRecycler();

        ImageButton share = view.findViewById(R.id.share);

        // Created even while permission is pending; the list is then empty until the grant
        // rebuilds the fragment.
        LocalPhotosAdapter adapter = new LocalPhotosAdapter(getContext() ,dataList ,  "Photos" , share);
        recyclerView.setAdapter(adapter);
        ibtnLocalPhotosChange.setOnClickListener(view1 -> {
            LocalPhotosAlbumFragment fragment = new LocalPhotosAlbumFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            fragmentTransaction.replace(R.id.content_frame, fragment);
            // Replaces this fragment in content_frame without adding to the back stack.
            fragmentTransaction.commit();
        });

        return view;
    }

    private void getLocalPhotosData(Context context)
    {
        try {
            if(ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                // The list stays empty in this branch, so the empty check below then hides the
                // button with GONE and shows the text.
                ibtnLocalPhotosChange.setVisibility(View.INVISIBLE);
                // Called on the fragment, so the result comes back to this fragment's
                // onRequestPermissionsResult.
                requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST);
            }
            else {
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                String[] projection = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.TITLE};
                // No selection, so every image is read, newest first.
                Cursor cursor = context.getContentResolver().query(uri, projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        LocalPhotosData localPhotosData = new LocalPhotosData(5, cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.TITLE)), cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)));
                        dataList.add(localPhotosData);
                    }

                    cursor.close();
                }
            }
        }
        catch (Exception e)
        {
            // Any failure only shows a toast; rows already added stay in dataList.
            Toast.makeText(getContext(), "Something not right please try again later", Toast.LENGTH_SHORT).show();
        }
        // Covers no photos, a pending permission request and a failed read alike.
        if(dataList.isEmpty())
        {
            tvLocalPhotosAvailable.setVisibility(View.VISIBLE);
            ibtnLocalPhotosChange.setVisibility(View.GONE);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode)
        {
            case PERMISSION_REQUEST:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // commitAllowingStateLoss lets the rebuild go ahead even if the host's state
                    // has already been saved, at the cost that it may be lost on restore.
                    getFragmentManager()
                            .beginTransaction()
                            .detach(this)
                            .attach(this)
                            .commitAllowingStateLoss();
                }
                else
                {
                    // The text is already visible from the empty check, since the list stayed
                    // empty; only its wording changes.
                    tvLocalPhotosAvailable.setText("Can't Access to Photos");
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
        // One column per 100 dp, for example 360 dp gives 3; below 100 dp there is still one
        // column.
        int spanCount = Math.max(1, getContext().getResources().getConfiguration().screenWidthDp / 100);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void onStop() {
        // Only passes through to the framework.
        super.onStop();
    }
}
