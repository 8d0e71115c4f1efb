/*
 * Checks the main screen's navigation. First, the start screen stored by AppRun.launch decides
 * which fragment, title and checked drawer item the app opens with. Then each drawer item, taken
 * in menu order, must put its own fragment in the content frame. Items are fired through
 * performIdentifierAction rather than taps, and each is followed by Phone.settle so fragment
 * changes and loads finish before the asserts.
 */
package com.bribetec.uplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.bribetec.uplay.livePackage.LiveMainFragment;
import com.bribetec.uplay.localHomePackage.LocalHomeFragment;
import com.bribetec.uplay.localMusicPackage.LocalMusicMainFragment;
import com.bribetec.uplay.localPhotosPackage.LocalPhotosMainFragment;
import com.bribetec.uplay.localVideosPackage.LocalVideosMainFragment;
import com.bribetec.uplay.moviesPackage.MoviesMainFragment;
import com.bribetec.uplay.musicPackage.MusicMainFragment;
import com.bribetec.uplay.photosPackage.PhotosMainFragment;
import com.bribetec.uplay.profilePackage.ProfileActivity;
import com.bribetec.uplay.radioPackage.RadioMainFragment;
import com.bribetec.uplay.settingsPackage.SettingsActivity;
import com.bribetec.uplay.tvPackage.TvMainFragment;
import com.bribetec.uplay.tvSeriesPackage.TvSeriesFragment;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensOnTheStartScreenChosenInSettings() throws Exception {
        // Index 3 is "Radio" in Const.APP_START_MODES. So the Radio fragment, its title and menu
        // item 3 are expected, and the country list must have loaded far enough to show "United
        // Kingdom".
        MainActivity main = AppRun.open(3);

        assertEquals("Radio", main.getSupportActionBar().getTitle().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof RadioMainFragment);
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.getItem(3).isChecked());
        assertTrue(AppRun.texts(main.findViewById(R.id.content_frame)).contains("United Kingdom"));
    }

    @Test
    public void drawerItemsShowTheirScreensAndOpenProfileAndSettings() throws Exception {
        MainActivity main = AppRun.open(0);
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Fragment classes follow the drawer's menu order, index for index, with the titles below.
        Class<?>[] screens = {LocalHomeFragment.class, LiveMainFragment.class, TvMainFragment.class, RadioMainFragment.class,
                MoviesMainFragment.class, TvSeriesFragment.class, MusicMainFragment.class, LocalVideosMainFragment.class,
                LocalMusicMainFragment.class, LocalPhotosMainFragment.class, PhotosMainFragment.class};
        // Titles equal Const.APP_START_MODES except at three places: index 0, where the home
        // screen shows "UPlay", and indexes 8 and 9, which show "Music" and "Photos" just like the
        // online screens.
        String[] titles = {"UPlay", "Live", "TV", "Radio", "Movies", "TV Series", "Music", "Videos", "Music", "Photos", "Photos"};
        for (int i = 0; i < titles.length; i++) {
            // Each pass checks fragment class, action bar title and checked item, so a reordered
            // menu fails at the first index that moved.
            menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            Phone.settle();
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertEquals(screens[i], shown.getClass());
            assertEquals(titles[i], main.getSupportActionBar().getTitle().toString());
            assertTrue(menu.getItem(i).isChecked());
        }

        // Profile and Settings start activities instead of fragments, so AppRun.next checks the
        // started intent's class and then builds that activity.
        menu.performIdentifierAction(R.id.nav_profile, 0);
        AppRun.next(main, ProfileActivity.class);
        menu.performIdentifierAction(R.id.nav_settings, 0);
        AppRun.next(main, SettingsActivity.class);
    }
}
