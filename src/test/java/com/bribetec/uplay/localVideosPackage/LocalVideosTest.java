/*
 * Robolectric tests of the local videos screens: the main list with name, duration and size per
 * row, the album list and album screen, and long-press selection that drives the share button.
 * Playback is checked through AppRun.assertPlays() with the video's title and its path under
 * external storage, built by holiday(). A narrow-window test checks that each list falls back to
 * one column.
 */
package com.bribetec.uplay.localVideosPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.bribetec.uplay.AppRun;
import com.bribetec.uplay.MainActivity;
import com.bribetec.uplay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LocalVideosTest {

    @Test
    public void allVideosShowDurationsAndSizesAndATapPlaysOne() throws Exception {
        MainActivity main = AppRun.open(7);
        RecyclerView list = main.findViewById(R.id.rv_local_videos_main);

        // Four videos exist, matching the two albums of two each below.
        assertEquals(4, list.getAdapter().getItemCount());
        // Each row gives three texts, name, duration and size, so the first six texts are the
        // first two rows; Holiday's duration has an hours field.
        assertEquals(Arrays.asList("Birthday", "09.00", "20.00 MB", "Holiday", "01.02.05", "15.00 MB"),
                AppRun.texts(list).subList(0, 6));

        AppRun.click(list.getChildAt(1));
        AppRun.assertPlays(main, "Holiday", holiday());
    }

    @Test
    public void albumsShowCountsAndAnAlbumsVideoPlays() throws Exception {
        MainActivity main = AppRun.open(7);
        AppRun.click(main.findViewById(R.id.ibtn_local_videos_change));
        RecyclerView albums = main.findViewById(R.id.rv_local_videos_album);
        assertEquals(Arrays.asList("Movies", "2", "Camera", "2"), AppRun.texts(albums));

        AppRun.click(albums.getChildAt(0));
        LocalVideosAlbumActivity album = AppRun.next(main, LocalVideosAlbumActivity.class);
        assertEquals("Movies", album.getSupportActionBar().getTitle());
        RecyclerView list = album.findViewById(R.id.rv_local_videos_album_activity);
        // The Movies album holds the same two videos as the first two rows of the main list.
        assertEquals(Arrays.asList("Birthday", "09.00", "20.00 MB", "Holiday", "01.02.05", "15.00 MB"), AppRun.texts(list));

        AppRun.click(list.getChildAt(1));
        AppRun.assertPlays(album, "Holiday", holiday());
    }

    @Test
    public void longPressSelectsVideosAndShareSendsTheSelection() throws Exception {
        MainActivity main = AppRun.open(7);
        RecyclerView list = main.findViewById(R.id.rv_local_videos_main);

        // Long-pressing row 0 twice toggles it off again, so only Holiday (row 1) stays selected
        // and the share button stays shown.
        list.getChildAt(0).performLongClick();
        list.getChildAt(1).performLongClick();
        list.getChildAt(0).performLongClick();
        assertTrue(main.findViewById(R.id.share).isShown());
        AppRun.click(main.findViewById(R.id.share));

        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing a selection uses ACTION_SEND_MULTIPLE even when it holds a single video.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(Collections.singletonList(AppRun.shared("Movies/Holiday.mp4")), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // Unselecting the last video hides the share button again.
        list.getChildAt(1).performLongClick();
        assertFalse(main.findViewById(R.id.share).isShown());
    }

    private static String holiday() {
        // The full path AppRun.assertPlays() expects for Holiday.
        return Environment.getExternalStorageDirectory() + "/Movies/Holiday.mp4";
    }

    @Test
    @Config(qualifiers = "w120dp")
    public void aNarrowWindowShowsOneColumn() throws Exception {
        MainActivity main = AppRun.open(7);
        assertEquals(1, AppRun.columns(main.findViewById(R.id.rv_local_videos_main)));
        AppRun.click(main.findViewById(R.id.ibtn_local_videos_change));
        RecyclerView albums = main.findViewById(R.id.rv_local_videos_album);
        assertEquals(1, AppRun.columns(albums));
        AppRun.click(albums.getChildAt(0));
        assertEquals(1, AppRun.columns(AppRun.next(main, LocalVideosAlbumActivity.class).findViewById(R.id.rv_local_videos_album_activity)));
    }
}
