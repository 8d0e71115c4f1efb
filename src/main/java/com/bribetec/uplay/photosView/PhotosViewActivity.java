/*
 * Runs a full-screen photo viewer. The activity decodes a JSON list of photos from its launching
 * intent and builds a one-row thumbnail strip. It hands the strip's adapter and the starting photo
 * to the fragment in its layout. After that, the fragment and the adapter drive each other:
 * tapping a thumbnail loads that photo into the fragment, and each load moves the strip's
 * highlight. The activity also answers the fragment's index lookups for swipes. Its one action
 * button either downloads the current photo or sets it as wallpaper, depending on whether a
 * download URL was passed.
 */
package com.bribetec.uplay.photosView;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bribetec.uplay.R;
import com.bribetec.uplay.photosPackage.PhotosData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class PhotosViewActivity extends AppCompatActivity {

    PhotosViewFragment fragment;
    private GridLayoutManager gridLayoutManager;
    int position;
    private RecyclerView recyclerView;
    ImageButton ibtnBackPhoto, ibtnDownloadPhoto;
    private PhotosViewAdapter adapter;
    private List<PhotosData> dataList;
    String url, downloadUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_photos_view);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        downloadUrl = intent.getStringExtra("downloadUrl");
        // With no position extra the viewer opens at index 0, and the url extra is expected to be
        // that entry's display image.
        position = intent.getIntExtra("position", 0);
        String photos = intent.getStringExtra("photos");
        Type listType = new TypeToken<List<PhotosData>>() {
        }.getType();
        // The TypeToken keeps the generic element type, so Gson builds a list of PhotosData rather
        // than untyped maps; this one list is shared by the strip and by the swipe lookups below.
        dataList = new Gson().fromJson(photos, listType);

        recyclerView = findViewById(R.id.recycler_view_photos_view);

        // The fragment is looked up through the framework fragment manager because it extends
        // android.app.Fragment; it must already exist, since the calls below use it directly.
        fragment = (PhotosViewFragment) getFragmentManager().findFragmentById(R.id.fragment_container);

        ibtnBackPhoto = findViewById(R.id.ibtn_back_photo);

        ibtnDownloadPhoto = findViewById(R.id.ibtn_download_photo);

        // A null download URL puts the button into wallpaper mode, and the icon is swapped to
        // match the branch the click handler takes.
        if (downloadUrl == null)
            ibtnDownloadPhoto.setImageResource(R.drawable.ic_wallpaper);

        ibtnBackPhoto.setOnClickListener(v -> {
            onBackPressed();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        });

        // A span count of 1 with horizontal orientation gives a single scrolling row of
        // thumbnails.
        gridLayoutManager = new GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new PhotosViewAdapter(this, dataList, fragment, recyclerView);
        recyclerView.setAdapter(adapter);
        // Order matters: the fragment needs the adapter before loadPhoto, because loadPhoto ends
        // by calling adapter.setPhotoPosition to highlight and scroll to the starting thumbnail.
        fragment.setDataAdapter(adapter, recyclerView);
        fragment.loadPhoto(url, position, downloadUrl);

        ibtnDownloadPhoto.setOnClickListener(v -> {
            if (downloadUrl == null) {
                try {
                    // Sets the wallpaper from whatever bitmap the fragment last received from its
                    // image load.
                    fragment.changeWallpaper();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Downloads need storage write permission first; if it is missing, the download
                // starts from onRequestPermissionsResult once it is granted.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Below API level M no runtime request is made here, so a missing permission
                    // leads to no download from this tap.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Request code 0 is matched by case 0 in onRequestPermissionsResult, which
                        // starts the download on a grant.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    }
                } else {
                    fragment.downloadImage();
                }
            }
        });

    }

    /**
     * Returns the display link of the entry at the given index; the fragment calls it for the
     * neighbouring photo on a swipe, after doing its own bounds check.
     */
    public String changePhoto(int position) {
        return dataList.get(position).getLink();
    }

    /**
     * Returns the full-size URL of the entry, which the fragment stores as its download URL.
     */
    public String downloadPhoto(int position) {
        return dataList.get(position).getFull();
    }

    /**
     * Applies the fade animation pair when the activity is left through the system back action.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // An empty result array, as when the permission dialog is dismissed without a
                // choice, is handled like a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fragment.downloadImage();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Grant Permission", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
