/*
 * Robolectric tests that the music screen lists four songs from the server while skipping a bad
 * entry, that songs still loading when the app is left show on return, and that a narrow window
 * gives one column.
 */
package com.bribetec.uplay.musicPackage;

import static org.junit.Assert.assertEquals;

import com.bribetec.uplay.AppRun;
import com.bribetec.uplay.MainActivity;
import com.bribetec.uplay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    @Test
    public void musicScreenListsTheServersMusicSkippingABadEntry() throws Exception {
        MainActivity main = AppRun.open(6);

        // Four titles must show, in the order given, with the bad entry missing.
        assertEquals(Arrays.asList("Summer Breeze", "Night Drive", "Morning Coffee", "Rainy Day"),
                AppRun.texts(main.findViewById(R.id.rv_music_main)));
    }

    @Test
    public void musicStillLoadingWhenTheAppIsLeftShowsOnReturn() throws Exception {
        ActivityController<MainActivity> app = AppRun.launch(6);
        AppRun.leaveWhileLoading(app, app::setup);
        assertEquals(4, AppRun.texts(app.get().findViewById(R.id.rv_music_main)).size());
    }

    @Test
    @Config(qualifiers = "w120dp")
    public void aNarrowWindowShowsOneColumn() throws Exception {
        assertEquals(1, AppRun.columns(AppRun.open(6).findViewById(R.id.rv_music_main)));
    }
}
