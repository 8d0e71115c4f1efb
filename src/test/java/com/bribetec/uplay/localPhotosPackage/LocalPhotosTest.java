/*
 * Robolectric tests of the local photos screens: the main photo grid, the viewer opened from it
 * with its thumbnail strip and swipe navigation, and the album list and album screen with
 * multi-select sharing. highlighted() finds the strip thumbnail that is marked as current, and
 * swipe() sends a short touch gesture so the viewer changes photo; both are used after each swipe
 * to see which position the strip follows. A last test checks that a very narrow window gives each
 * grid one column.
 */
package com.bribetec.uplay.localPhotosPackage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bribetec.uplay.AppRun;
import com.bribetec.uplay.MainActivity;
import com.bribetec.uplay.R;
import com.bribetec.uplay.photosView.PhotosViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class LocalPhotosTest {

    @Test
    public void aTappedPhotoOpensTheViewerWithItsStripSwipesAndWallpaper() throws Exception {
        MainActivity main = AppRun.open(9);
        RecyclerView grid = main.findViewById(R.id.rv_local_photos_main);
        // The grid holds eight photos, matching the album counts 2 + 2 + 4 checked in the next
        // test.
        assertEquals(8, grid.getAdapter().getItemCount());

        AppRun.click(grid.getChildAt(1));
        PhotosViewActivity viewer = AppRun.next(main, PhotosViewActivity.class);
        RecyclerView strip = viewer.findViewById(R.id.recycler_view_photos_view);
        assertEquals(8, strip.getAdapter().getItemCount());
        // Opening the photo at position 1 must highlight position 1 in the strip.
        assertEquals(1, highlighted(strip));

        View photo = viewer.findViewById(R.id.iv_touch_image_view);
        // A right-to-left swipe moves to the next photo (position 2); two left-to-right swipes
        // then step back to position 0.
        swipe(photo, 300, 50);
        assertEquals(2, highlighted(strip));
        swipe(photo, 50, 300);
        swipe(photo, 50, 300);
        assertEquals(0, highlighted(strip));

        // Back on position 0, this button sets the wallpaper; its size must equal the size of
        // Download/map.jpg decoded from storage.
        AppRun.click(viewer.findViewById(R.id.ibtn_download_photo));
        Bitmap wallpaper = WallpaperManager.getInstance(viewer).getBitmap();
        Bitmap map = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Download/map.jpg");
        assertEquals(Arrays.asList(map.getWidth(), map.getHeight()), Arrays.asList(wallpaper.getWidth(), wallpaper.getHeight()));
    }

    @Test
    public void albumsShowCountsAndAnAlbumsPhotosAreSharedTogether() throws Exception {
        MainActivity main = AppRun.open(9);
        AppRun.click(main.findViewById(R.id.ibtn_local_photos_change));
        RecyclerView albums = main.findViewById(R.id.rv_local_photos_album);
        // Only the first two albums are laid out at first; Camera, at position 2, is reached by
        // scrolling and read with findViewByPosition.
        assertEquals(Arrays.asList("Download", "2", "Screenshots", "2"), AppRun.texts(albums));
        albums.scrollToPosition(2);
        Phone.settle();
        View camera = albums.getLayoutManager().findViewByPosition(2);
        assertEquals(Arrays.asList("Camera", "4"), AppRun.texts(camera));

        AppRun.click(camera);
        LocalPhotosAlbumActivity album = AppRun.next(main, LocalPhotosAlbumActivity.class);
        assertEquals("Camera", album.getSupportActionBar().getTitle());
        RecyclerView grid = album.findViewById(R.id.rv_local_photos_album_activity);
        assertEquals(4, grid.getAdapter().getItemCount());

        // Long-pressing grid children 0 and 3 selects them; the shared uris come in that order,
        // child 0 being IMG_0004 and child 3 IMG_0001.
        grid.getChildAt(0).performLongClick();
        grid.getChildAt(3).performLongClick();
        AppRun.click(album.findViewById(R.id.share));
        Intent send = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(Arrays.asList(AppRun.shared("DCIM/Camera/IMG_0004.jpg"), AppRun.shared("DCIM/Camera/IMG_0001.jpg")),
                send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    /** The strip position shown highlighted. */
    private static int highlighted(RecyclerView strip) {
        // A thumbnail counts as highlighted when its background is not a ColorDrawable; -1 comes
        // back when no attached thumbnail is.
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (!(strip.getChildAt(i).getBackground() instanceof ColorDrawable)) {
                return strip.getChildAdapterPosition(strip.getChildAt(i));
            }
        }
        return -1;
    }

    /** A quick horizontal fling across the view. */
    private static void swipe(View view, float fromX, float toX) throws Exception {
        // Down, move to the midpoint and up happen within 40ms, all at y = 200; fromX 300 to toX
        // 50 is a right-to-left swipe.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, toX, 200, 0));
        Phone.settle();
    }

    @Test
    @Config(qualifiers = "w80dp")
    public void aNarrowWindowShowsOneColumn() throws Exception {
        MainActivity main = AppRun.open(9);
        // At 80dp wide, the main grid, album list and album screen must each show one column.
        assertEquals(1, AppRun.columns(main.findViewById(R.id.rv_local_photos_main)));
        AppRun.click(main.findViewById(R.id.ibtn_local_photos_change));
        RecyclerView albums = main.findViewById(R.id.rv_local_photos_album);
        assertEquals(1, AppRun.columns(albums));
        AppRun.click(albums.getChildAt(0));
        assertEquals(1, AppRun.columns(AppRun.next(main, LocalPhotosAlbumActivity.class).findViewById(R.id.rv_local_photos_album_activity)));
    }
}
