/*
 * Lists the videos of one media-store bucket in a grid whose column count follows the screen
 * width; the bucket's display name arrives as the bucketName extra. onCreate reads the name and
 * fills dataList synchronously from a MediaStore query sorted newest first. It then hands the
 * filled list, the "video" type and the share button to LocalVideosAdapter, which shows the
 * detailed cards with selection and sharing. Each row turns the millisecond duration and the byte
 * size into display strings before it is stored.
 */
package com.bribetec.uplay.localVideosPackage;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bribetec.uplay.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LocalVideosAlbumActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private LocalVideosAdapter adapter;
    private List<LocalVideosData> dataList;
    String bucketName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_videos_album);

        getSupportActionBar().setElevation(0);

        // The name serves both as the action bar title and as the value matched against
        // BUCKET_DISPLAY_NAME in the query.
        bucketName = getIntent().getStringExtra("bucketName");
        getSupportActionBar().setTitle(bucketName);

        recyclerView = findViewById(R.id.rv_local_videos_album_activity);

        dataList = new ArrayList<>();
        // The list is filled before the adapter is built, so the adapter starts with the complete
        // list and needs no change notification.
        getLocalVideosData(getApplicationContext());

        setLayoutForRecycler();

        ImageButton shareImageButton = findViewById(R.id.share);

        adapter = new LocalVideosAdapter(this, dataList, "video", shareImageButton);
        recyclerView.setAdapter(adapter);
    }

    private void getLocalVideosData(Context context) {

        try {
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            // DATA is the file path, which the adapter loads as the thumbnail and wraps in a
            // content URI for sharing.
            String[] projection = {MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.TITLE, MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.SIZE};
            // The bucket name is bound as a selection argument rather than pasted into the SQL, so
            // names containing quotes still match exactly.
            String selection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
            String[] selectionArgs = {String.valueOf(bucketName)};
            String sortOrder = MediaStore.Video.Media.DATE_TAKEN + " DESC";
            Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);

            if (cursor != null) {
                while (cursor.moveToNext()) {

                    // Getting duration of video
                    Long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
                    String durationStamp;

                    // Durations under an hour print as minutes.seconds, longer ones as
                    // hours.minutes.seconds. For 125000 ms the hour count is 0, minutes are 2 and
                    // seconds are 125 − 120 = 5, giving "02.05"; 3725000 ms gives "01.02.05".
                    if (TimeUnit.MILLISECONDS.toHours(duration) == 0) {
                        durationStamp =
                                String.format("%02d.%02d",
                                        TimeUnit.MILLISECONDS.toMinutes(duration) -
                                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
                                        TimeUnit.MILLISECONDS.toSeconds(duration) -
                                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
                                );
                    } else {
                        durationStamp =
                                String.format("%02d.%02d.%02d",
                                        TimeUnit.MILLISECONDS.toHours(duration),
                                        TimeUnit.MILLISECONDS.toMinutes(duration) -
                                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
                                        TimeUnit.MILLISECONDS.toSeconds(duration) -
                                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
                                );
                    }

                    // Getting size of video
                    Float size = cursor.getFloat(cursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE));
                    String sizeStamp;
                    // The byte count is divided by 1024 twice, so 5242880 bytes gives "5.00 MB".
                    sizeStamp = String.format("%.2f MB", (size / 1024) / 1024);

                    final LocalVideosData localVideosData = new LocalVideosData(
                            5,
                            cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE)),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)),
                            durationStamp,
                            sizeStamp
                    );

                    dataList.add(localVideosData);
                }

                cursor.close();

            }
        } catch (Exception e) {
            // Any exception ends loading with a toast; rows read before the failure stay in the
            // list.
            Toast.makeText(getApplicationContext(), "Something not right please try again later", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When the system delivers this call instead of recreating the activity, the grid gets a fresh
     * layout manager with the column count for the new width.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setLayoutForRecycler();
    }

    private void setLayoutForRecycler() {
        Configuration configuration = getApplicationContext().getResources().getConfiguration();
        // Integer division, so 360 dp gives 2 columns and 411 dp also 2. Below 175 dp there is
        // still one column.
        int numberOfColumns = Math.max(1, configuration.screenWidthDp / 175);
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), numberOfColumns, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back navigation plays the slide-to-right pair, the reverse of the slide-from-right that
        // the album list uses when it opens this screen.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The action bar's up arrow behaves like back, with the same exit animation.
            case android.R.id.home:
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
