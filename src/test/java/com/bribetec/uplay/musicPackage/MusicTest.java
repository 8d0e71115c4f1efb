package com.bribetec.uplay.musicPackage;

import static org.junit.Assert.assertEquals;

import com.bribetec.uplay.AppRun;
import com.bribetec.uplay.MainActivity;
import com.bribetec.uplay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    @Test
    public void musicScreenListsTheServersMusicSkippingABadEntry() throws Exception {
        MainActivity main = AppRun.open(6);

        assertEquals(Arrays.asList("Summer Breeze", "Night Drive", "Morning Coffee", "Rainy Day"),
                AppRun.texts(main.findViewById(R.id.rv_music_main)));
    }
}
