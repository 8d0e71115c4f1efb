/*
 * Checks the home screen built from the phone's media library. It covers the counts and contents
 * of the recent videos, photos and music strips, the three buttons that open the local screens,
 * and an empty library showing "No Media". The first test goes through AppRun.open(0). The second
 * builds MainActivity directly after granting only the storage permission, so every media query
 * finds nothing.
 */
package com.bribetec.uplay.localHomePackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.Menu;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bribetec.uplay.AppRun;
import com.bribetec.uplay.MainActivity;
import com.bribetec.uplay.R;
import com.bribetec.uplay.localMusicPackage.LocalMusicMainFragment;
import com.bribetec.uplay.localPhotosPackage.LocalPhotosMainFragment;
import com.bribetec.uplay.localVideosPackage.LocalVideosMainFragment;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class LocalHomeTest {

    @Test
    public void stripsShowRecentMediaAndButtonsOpenTheirScreens() throws Exception {
        MainActivity main = AppRun.open(0);

        RecyclerView videos = main.findViewById(R.id.recycler_view_local_home_videos);
        // Four videos and, below, eight photos are what the library holds.
        assertEquals(4, videos.getAdapter().getItemCount());
        // no frame is decoded from the videos, so each card shows its own colour
        assertEquals(main.getColor(R.color.colorPrimary), ((CardView) videos.getChildAt(0)).getCardBackgroundColor().getDefaultColor());
        assertEquals(8, ((RecyclerView) main.findViewById(R.id.recycler_view_local_home_photos)).getAdapter().getItemCount());
        View music = main.findViewById(R.id.recycler_view_local_home_music);
        // Only the first two texts in layout order are compared; later texts of the strip are left
        // unchecked.
        assertEquals(Arrays.asList("Ding", "Long Drive"), AppRun.texts(music).subList(0, 2));
        // With media present, the empty-library label stays hidden.
        assertFalse(main.findViewById(R.id.tv_local_home_available).isShown());

        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        int[] buttons = {R.id.btn_local_home_videos, R.id.btn_local_home_music, R.id.btn_local_home_photos};
        Class<?>[] screens = {LocalVideosMainFragment.class, LocalMusicMainFragment.class, LocalPhotosMainFragment.class};
        for (int i = 0; i < 3; i++) {
            // Each button replaces the home fragment, so home (item 0) is reopened before every
            // press.
            menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
            Phone.settle();
            AppRun.click(main.findViewById(buttons[i]));
            assertEquals(screens[i], main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
            // The buttons map to drawer items 7, 8 and 9 (Videos, Local Music, Local Photos),
            // which must be checked just as if chosen in the drawer.
            assertTrue(menu.getItem(7 + i).isChecked());
        }
    }

    @Test
    public void anEmptyLibraryShowsNoMedia() throws Exception {
        // The phone without the media library stand-in: every query finds nothing.
        Application app = RuntimeEnvironment.getApplication();
        // With the permission granted, "No Media" can only come from the empty queries, not from a
        // refused permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Built with no launch intent and no stored start screen, yet the home screen is expected
        // as content.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(AppRun.texts(main.findViewById(R.id.content_frame)).contains("No Media"));
        // With no songs found, the whole music section is hidden, not just left empty.
        assertFalse(main.findViewById(R.id.layout_local_home_music).isShown());
    }
}
