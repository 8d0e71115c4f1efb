/*
 * Shows every photo of one media bucket as a grid, with the bucket name, taken from the
 * "bucketName" extra, as the title. It reads the photos from MediaStore newest first into dataList
 * before creating the adapter, so the adapter starts with the full list. The adapter gets the
 * "Photos" type and the screen's share button, so long press selection and sharing are on. The
 * grid's column count follows the screen width and is rebuilt on configuration changes. Back and
 * the up button both leave with the same slide animation.
 */
package com.bribetec.uplay.localPhotosPackage;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bribetec.uplay.R;

import java.util.ArrayList;
import java.util.List;

public class LocalPhotosAlbumActivity extends AppCompatActivity {

    private List<LocalPhotosData> dataList;
    private RecyclerView recyclerView;
    private LocalPhotosAdapter adapter;
    private GridLayoutManager gridLayoutManager;

    String bucketName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_photos_album);
        getSupportActionBar().setElevation(0);

        // Must be read before the query below, which filters on this bucket name.
        bucketName = getIntent().getStringExtra("bucketName");
        getSupportActionBar().setTitle(bucketName);

        recyclerView = findViewById(R.id.rv_local_photos_album_activity);
        dataList = new ArrayList<>();
        // Fills dataList before the adapter is created with it.
        getLocalPhotosData(getApplicationContext());
        setLayoutForRecycler();

        ImageButton share = findViewById(R.id.share);

        // Any type other than "homePhotos" turns on long press selection and the share button in
        // the adapter.
        adapter = new LocalPhotosAdapter(this ,dataList ,  "Photos" , share);
        recyclerView.setAdapter(adapter);
    }

    private void getLocalPhotosData(Context context)
    {
        try {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // DATA is the file path that the adapter loads with Glide and turns into a share URI;
            // TITLE becomes the photo name.
            String[] projection = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.TITLE};

            String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";
            String[] selectionArgs = {String.valueOf(bucketName)};
            // The bucket name is bound to the ? placeholder, not joined into the SQL, and
            // DATE_TAKEN DESC puts the newest photo first.
            Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, MediaStore.Images.Media.DATE_TAKEN + " DESC");
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    LocalPhotosData localPhotosData = new LocalPhotosData(5, cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.TITLE)), cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)));
                    dataList.add(localPhotosData);
                }
                cursor.close();
            }
        }
        catch (Exception e)
        {
            // Any failure ends the read with a toast; rows already added stay in dataList.
            Toast.makeText(getApplicationContext(), "Something not right please try again later", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the layout manager so the column count follows the new screen width.
        setLayoutForRecycler();
    }

    private void setLayoutForRecycler()
    {
        // Roughly one column per 100 dp of width, for example 411 dp gives 4 columns; a width
        // under 100 dp still gets one column.
        int spanCount = Math.max(1, getApplicationContext().getResources().getConfiguration().screenWidthDp / 100);
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), spanCount, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation plays as this screen closes.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes the screen like back, with the same animation.
            case android.R.id.home:
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }

        return super.onOptionsItemSelected(item);
    }

}
