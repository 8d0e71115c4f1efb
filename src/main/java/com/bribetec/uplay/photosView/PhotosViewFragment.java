/*
 * Shows one photo at a time in a zoomable image view and carries out the viewer's actions on it.
 * loadPhoto is the single entry point for changing the photo. It records the index, download URL
 * and link, fetches the bitmap with Glide, and tells the strip adapter to highlight the matching
 * thumbnail, so setDataAdapter must run before it. Horizontal swipes step the index through the
 * activity's lookups, and vertical swipes slide the strip out of view and back. The last fetched
 * bitmap backs changeWallpaper; the stored download URL backs downloadImage, which queues a
 * DownloadManager request and reports its outcome through a broadcast receiver.
 */
package com.bribetec.uplay.photosView;

import android.app.DownloadManager;
import android.app.Fragment;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.bribetec.uplay.OnSwipeTouchListener;
import com.bribetec.uplay.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;

public class PhotosViewFragment extends Fragment {

    TouchImageView ivTouchImageView;
    AVLoadingIndicatorView loadingImage;
    View view;
    /**
     * Index of the displayed photo in the shared list; the swipe handlers compute neighbours from
     * it.
     */
    int position;
    String downloadUrl, currentImage;
    /**
     * True while the thumbnail strip has been slid out of view; it is reset to false each time the
     * view is created.
     */
    boolean show;
    private PhotosViewAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Last bitmap Glide delivered; it keeps the previous photo until a new load succeeds.
     */
    private Bitmap bitmapImage;
    /**
     * The single download-complete receiver currently registered on the activity, or null when
     * none is.
     */
    private BroadcastReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_photos_view, container, false);

        show = false;

        ivTouchImageView = view.findViewById(R.id.iv_touch_image_view);
        loadingImage = view.findViewById(R.id.loadingImage);

        // Every swipe handler acts only when the image is at zoom 1.0f, so gestures on a zoomed-in
        // image do not change the photo or move the strip.
        ivTouchImageView.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            public void onSwipeTop() {
                // Swipe up brings the strip back only when it was hidden, which stops the slide-in
                // animation from replaying.
                if (show) {
                    if (ivTouchImageView.getCurrentZoom() == 1.0f) {
                        YoYo.with(Techniques.SlideInUp).duration(500).playOn(recyclerView);
                        show = false;
                    }
                }
            }

            public void onSwipeRight() {
                // Swipe right goes to the previous photo. From index 3 it loads index 2; at index
                // 0 the guard fails and nothing happens.
                if (ivTouchImageView.getCurrentZoom() == 1.0f && position > 0)
                    loadPhoto(((PhotosViewActivity) getActivity()).changePhoto(position - 1), position - 1,
                            ((PhotosViewActivity) getActivity()).downloadPhoto(position - 1));
            }

            public void onSwipeLeft() {
                // Swipe left goes to the next photo. With 5 items, index 3 loads 4, while index 4
                // fails 4 + 1 < 5 and stays put.
                if (ivTouchImageView.getCurrentZoom() == 1.0f && position + 1 < adapter.getItemCount())
                    loadPhoto(((PhotosViewActivity) getActivity()).changePhoto(position + 1), position + 1,
                            ((PhotosViewActivity) getActivity()).downloadPhoto(position + 1));
            }

            public void onSwipeBottom() {
                // Swipe down hides the strip only while it is showing, and records that it is
                // hidden.
                if (!show) {
                    if (ivTouchImageView.getCurrentZoom() == 1.0f) {
                        YoYo.with(Techniques.SlideOutDown).duration(500).playOn(recyclerView);
                        show = true;
                    }
                }
            }
        });

        return view;
    }

    public void loadPhoto(String photoUrl, int position, String downloadUrl) {
        // These fields change as soon as the call is made, before the bitmap arrives, so a
        // download started now uses the new URL.
        this.position = position;
        this.downloadUrl = downloadUrl;
        this.currentImage = photoUrl;
        // The spinner stays visible until Glide reports either success or failure.
        loadingImage.setVisibility(View.VISIBLE);
        Glide.with(getActivity()).asBitmap().
                load(photoUrl)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        loadingImage.setVisibility(View.GONE);
                        ivTouchImageView.setImageBitmap(resource);
                        // Resetting the zoom to 1.0f for each new photo puts the swipe handlers
                        // back into effect.
                        ivTouchImageView.setZoom(1.0f);
                        bitmapImage = resource;
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        loadingImage.setVisibility(View.GONE);
                    }
                });
        // This runs as soon as the request is started, not when it completes, so the strip
        // highlight moves even if the fetch later fails.
        adapter.setPhotoPosition(position);
    }

    /**
     * Must be called before loadPhoto or any swipe, since both use the adapter and the strip
     * animations use the RecyclerView.
     */
    public void setDataAdapter(PhotosViewAdapter adapter, RecyclerView recyclerView) {
        this.adapter = adapter;
        this.recyclerView = recyclerView;
    }

    public void downloadImage() {

        try {

            // Files are saved into a UPlay folder at the external storage root, which is created
            // when missing.
            File direct = new File(Environment.getExternalStorageDirectory()
                    + "/UPlay");

            if (!direct.exists()) {
                direct.mkdirs();
            }

            // The file name is the last path segment of the download URL; it serves as both the
            // notification description and the saved file's name.
            String downloadName = new File(downloadUrl).getName();

            DownloadManager dManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

            Uri downloadUri = Uri.parse(downloadUrl);
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);

            request.setTitle("Downloading image with UPlay");
            request.setDescription(downloadName);
            request.setVisibleInDownloadsUi(true);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The destination is the UPlay folder, so this depends on the storage permission the
            // activity checks before calling.
            request.setDestinationUri(Uri.fromFile(new File(direct, downloadName)));

            dManager.enqueue(request);

            IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // One receiver at a time: it replaces the last download's, and onDestroy unregisters it.
            // It queries whatever download ID the broadcast carries and reports its status.
            if (receiver != null) getActivity().unregisterReceiver(receiver);
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The broadcast's download ID selects which row to inspect, with -1 used when
                    // the extra is absent.
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor c = dManager.query(query);
                    // When the query returns no row, nothing is shown, but the cursor is still
                    // closed below.
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == (c.getInt(columnIndex))) {
                            Toast.makeText(context, "File has been downloaded successfully.", Toast.LENGTH_SHORT).show();
                        } else if (DownloadManager.STATUS_FAILED == (c.getInt(columnIndex))) {
                            // The reason column is read only for failed downloads; reason codes
                            // not listed fall to the default case and show no message.
                            int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                            switch (reason) {
                                case DownloadManager.ERROR_CANNOT_RESUME:
                                    Toast.makeText(context, "ERROR_CANNOT_RESUME", Toast.LENGTH_LONG).show();
                                    break;
                                case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                                    Toast.makeText(context, "ERROR_DEVICE_NOT_FOUND", Toast.LENGTH_LONG).show();
                                    break;
                                case DownloadManager.ERROR_FILE_ERROR:
                                    Toast.makeText(context, "Download Failed.File is corrupt.", Toast.LENGTH_LONG).show();
                                    break;
                                case DownloadManager.ERROR_HTTP_DATA_ERROR:
                                    Toast.makeText(context, "Download Failed.Http Error Found.", Toast.LENGTH_LONG).show();
                                    break;
                                case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                                    Toast.makeText(context, "Download Failed due to insufficient space in internal storage", Toast.LENGTH_LONG).show();
                                    break;
                                case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                                    Toast.makeText(context, "ERROR_TOO_MANY_REDIRECTS", Toast.LENGTH_LONG).show();
                                    break;
                                case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                                    Toast.makeText(context, "Download Failed. Http Code Error Found.", Toast.LENGTH_LONG).show();
                                    break;
                                case DownloadManager.ERROR_UNKNOWN:
                                    Toast.makeText(context, "Download Failed.", Toast.LENGTH_LONG).show();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    c.close();
                }
            };
            // The receiver is registered on the activity, which is why onDestroy unregisters it
            // through getActivity as well.
            getActivity().registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
            // Any exception while preparing or queueing the download ends here with a single
            // generic toast.
            Toast.makeText(getActivity(), "Can't Download Photo", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the last download receiver before the fragment is torn down.
        if (receiver != null) getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    public void changeWallpaper() {
        try {

            // setBitmap runs inside an AsyncTask so the wallpaper is applied off the main thread.
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {

                    try {
                        WallpaperManager manager = WallpaperManager.getInstance(getActivity());
                        // Uses the bitmap from the most recent successful load, which may still be
                        // the previous photo while a new one is loading.
                        manager.setBitmap(bitmapImage);
                    } catch (Exception e) {
                        // Errors while applying the wallpaper are only printed; the outer catch
                        // covers only creating and starting the task.
                        e.printStackTrace();
                    }

                    return null;
                }
            };
            task.execute();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Failed to changed wallpaper", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
