/*
 * Robolectric tests of the online photos screen and its viewer: a paged grid with search, a viewer
 * whose thumbnail strip follows swipes, downloads through DownloadManager, the storage permission
 * request before a download, and links out to the photographer's profile and a store page.
 * swipeLeft() and highlighted() let a test swipe the viewer and read which thumbnail is current,
 * and viewer() opens the viewer while keeping its ActivityController so a test can run it through
 * its lifecycle. Requests are watched through VolleySingleton's request queue to count which photo
 * pages were fetched.
 */
package com.bribetec.uplay.photosPackage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.bribetec.uplay.AppRun;
import com.bribetec.uplay.MainActivity;
import com.bribetec.uplay.R;
import com.bribetec.uplay.VolleySingleton;
import com.bribetec.uplay.photosView.PhotosViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    /** A right-to-left fling across the view. */
    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        // Four points 20ms apart at y = 200: i = 0 is the down event, i = 3 the up event, and the
        // two in between are moves, about a 60ms right-to-left swipe.
        float[] xs = {300, 220, 120, 40};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, xs[i], 200, 0));
        }
    }

    /** The strip's highlighted thumbnail. */
    private static int highlighted(RecyclerView strip) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            // The current thumbnail is the one whose background was created from
            // R.drawable.cardview_back_max; -1 comes back when no attached thumbnail has it.
            if (shadowOf(strip.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.cardview_back_max) {
                return strip.getChildAdapterPosition(strip.getChildAt(i));
            }
        }
        return -1;
    }

    @Test
    public void photoOpensTheViewerWhoseStripFollowsASwipeToTheNext() throws Exception {
        MainActivity main = AppRun.open(10);
        RecyclerView grid = main.findViewById(R.id.rv_photos_main);
        // The first page holds 30 photos; the viewer's strip must hold the same 30.
        assertEquals(30, grid.getAdapter().getItemCount());
        // The row is found by the photographer's name shown on it.
        AppRun.click(AppRun.row(grid, "Ann Lee"));
        PhotosViewActivity viewer = AppRun.next(main, PhotosViewActivity.class);
        RecyclerView strip = viewer.findViewById(R.id.recycler_view_photos_view);
        assertEquals(30, strip.getAdapter().getItemCount());

        assertEquals(0, highlighted(strip));
        swipeLeft(viewer.findViewById(R.id.iv_touch_image_view));
        Phone.settle();
        assertEquals(1, highlighted(strip));

        AppRun.click(viewer.findViewById(R.id.ibtn_download_photo));
        DownloadManager downloads = (DownloadManager) viewer.getSystemService(Context.DOWNLOAD_SERVICE);
        // After the swipe the viewer shows position 1, so the queued download must be that photo's
        // full image, photo-02.
        assertEquals(Uri.parse("https://images.example/photo-02/full.png"), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
    }

    /** Opens the viewer on the first photo, keeping its controller. */
    private static ActivityController<PhotosViewActivity> viewer() throws Exception {
        MainActivity main = AppRun.open(10);
        AppRun.click(AppRun.row(main.findViewById(R.id.rv_photos_main), "Ann Lee"));
        // The intent the main screen started is turned into a viewer through
        // Robolectric.buildActivity(), and the controller is returned so tests can pause, stop and
        // destroy it.
        ActivityController<PhotosViewActivity> viewer = Robolectric.buildActivity(PhotosViewActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Phone.settle();
        return viewer;
    }

    @Test
    public void aDownloadAsksToWriteToStorageWhereOnlyReadingIsGranted() throws Exception {
        PhotosViewActivity viewer = viewer().get();
        // With writing to storage denied, the download button must request that permission and
        // queue nothing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppRun.click(viewer.findViewById(R.id.ibtn_download_photo));
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(viewer).getLastRequestedPermission().requestedPermissions);
        DownloadManager downloads = (DownloadManager) viewer.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(downloads).getRequestCount());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting and feeding the result back to the viewer must queue the held download, giving
        // one request.
        viewer.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void eachFinishedDownloadIsToldOnceAndNotAfterTheViewerCloses() throws Exception {
        ActivityController<PhotosViewActivity> viewer = viewer();
        // Two clicks queue two requests; only request 1 is marked successful before the completion
        // broadcast.
        AppRun.click(viewer.get().findViewById(R.id.ibtn_download_photo));
        AppRun.click(viewer.get().findViewById(R.id.ibtn_download_photo));
        DownloadManager downloads = (DownloadManager) viewer.get().getSystemService(Context.DOWNLOAD_SERVICE);
        shadowOf(shadowOf(downloads).getRequest(1)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L);
        RuntimeEnvironment.getApplication().sendBroadcast(done);
        Phone.settle();
        // One toast is shown for the finished download.
        assertEquals(1, ShadowToast.shownToastCount());

        // After the viewer is destroyed, the same broadcast must show no further toast, so the
        // count stays at 1.
        viewer.pause().stop().destroy();
        RuntimeEnvironment.getApplication().sendBroadcast(done);
        Phone.settle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** Scrolls to the end, a little back and to the end again, and searches before the next page comes. */
    @Test
    public void theNextPageIsAskedForOnceAndASearchDropsItIfItComesLater() throws Exception {
        MainActivity main = AppRun.open(10);
        List<String> pages = new ArrayList<>();
        // Only finished requests whose path is "/photos/" are recorded, by their page parameter.
        VolleySingleton.getInstance(main).getRequestQueue().addRequestFinishedListener(request -> {
            Uri url = Uri.parse(request.getUrl());
            if (url.getPath().equals("/photos/"))
                pages.add(url.getQueryParameter("page"));
        });
        RecyclerView grid = main.findViewById(R.id.rv_photos_main);
        // Scrolling to the end, back 10 and to the end again reaches the end twice, yet only page
        // "2" may be requested once.
        grid.scrollBy(0, 100000);
        grid.scrollBy(0, -10);
        grid.scrollBy(0, 10);
        ((EditText) main.findViewById(R.id.et_photos_search)).setText("lake");
        AppRun.click(main.findViewById(R.id.btn_photos_search));
        // The search runs before page 2 arrives, and the grid must end with the search's 4
        // results, not with page 2 added to them.
        assertEquals(Arrays.asList("2"), pages);
        assertEquals(4, grid.getAdapter().getItemCount());
    }

    @Test
    public void photographerAndWallsAppLinksOpen() throws Exception {
        MainActivity main = AppRun.open(10);
        AppRun.click(AppRun.row(main.findViewById(R.id.rv_photos_main), "Ann Lee").findViewById(R.id.tv_Photos_user));
        // The photographer's name opens the profile link with the referral query parameters.
        assertEquals("https://unsplash.com/@annlee?utm_source=UPlay&utm_medium=referral&utm_campaign=api-credit",
                shadowOf(main).getNextStartedActivity().getDataString());

        AppRun.click(main.findViewById(R.id.image_view_fragment_photo_main_wallsapp));
        assertEquals("market://details?id=com.bribetec.wallsapp", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndASearchStartsAgainFromPageOne() throws Exception {
        MainActivity main = AppRun.open(10);
        RecyclerView grid = main.findViewById(R.id.rv_photos_main);
        assertEquals(30, grid.getAdapter().getItemCount());
        // Reaching position 29, the last of the first page, must load the next page, bringing the
        // count from 30 to 40.
        grid.scrollToPosition(29);
        Phone.settle();
        assertEquals(40, grid.getAdapter().getItemCount());

        ((EditText) main.findViewById(R.id.et_photos_search)).setText("lake");
        AppRun.click(main.findViewById(R.id.btn_photos_search));
        // A search replaces the loaded pages with its 4 results and hides the tv_photos_available
        // view.
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.tv_photos_available).getVisibility());
    }

    @Test
    public void photosStillLoadingWhenTheAppIsLeftShowOnReturn() throws Exception {
        ActivityController<MainActivity> app = AppRun.launch(10);
        AppRun.leaveWhileLoading(app, app::setup);
        // The first page of 30 must still show when loading was interrupted by leaving the app.
        assertEquals(30, ((RecyclerView) app.get().findViewById(R.id.rv_photos_main)).getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "w120dp")
    public void aNarrowWindowShowsOneColumn() throws Exception {
        // At 120dp wide, the photo grid must show one column.
        assertEquals(1, AppRun.columns(AppRun.open(10).findViewById(R.id.rv_photos_main)));
    }
}
