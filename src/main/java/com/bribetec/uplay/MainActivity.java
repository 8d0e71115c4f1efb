/*
 * Hosts one content fragment at a time and keeps the drawer's checked item in step with it.
 * onCreate sets up the notification channel, the drawer, its toggle and the action bar, then on a
 * fresh start reads the stored start screen and shows it. Drawer taps either open the profile or
 * settings activity or go through showScreen, which maps a number to a fragment, checks the
 * matching menu item and swaps content_frame. The public setActionBarTitle and changeNavPosition
 * change the bar title and the checked item from outside this class.
 */
package com.bribetec.uplay;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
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
import com.bribetec.uplay.utils.AppSharedPref;
import com.google.android.material.navigation.NavigationView;

/**
 * The launcher. A navigation drawer switches the screens shown in content_frame; the item order
 * (orderInCategory) is the screen number stored as the start screen in Settings.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // AudioPlayerService posts its notification on channel "1".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("1", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The app name serves as both the open and the close accessibility text of the toggle.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // syncState draws the drawer indicator to match the drawer's current state, after the
        // toggle has been registered as a listener.
        drawerToggle.syncState();

        // On recreation the fragment manager restores the shown fragment itself, so a replace here
        // would throw it away and reset the screen.
        if (savedInstanceState == null) {
            // getAppStart gives text; parseInt throws NumberFormatException if it is not a whole
            // number, and a number with no case in showScreen opens the home screen.
            showScreen(Integer.parseInt(AppSharedPref.getAppStart(this)));
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        if (item.getItemId() == R.id.nav_profile) {
            startActivity(new Intent(this, ProfileActivity.class));
            // Returning false leaves the current screen's item checked, since these items open
            // another activity instead of a screen.
            return false;
        }
        if (item.getItemId() == R.id.nav_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return false;
        }
        // getOrder is the item's orderInCategory, for example 4 opens the movies screen.
        showScreen(item.getOrder());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toggle consumes the home button tap to open or close the drawer; other items fall
        // through to the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    private void showScreen(int position) {
        Fragment fragment;
        switch (position) {
            case 1: fragment = new LiveMainFragment(); break;
            case 2: fragment = new TvMainFragment(); break;
            case 3: fragment = new RadioMainFragment(); break;
            case 4: fragment = new MoviesMainFragment(); break;
            case 5: fragment = new TvSeriesFragment(); break;
            case 6: fragment = new MusicMainFragment(); break;
            case 7: fragment = new LocalVideosMainFragment(); break;
            case 8: fragment = new LocalMusicMainFragment(); break;
            case 9: fragment = new LocalPhotosMainFragment(); break;
            case 10: fragment = new PhotosMainFragment(); break;
            // Zero, negative and unknown numbers all land here, for example 11 shows home, and
            // position is reset to 0 so the first menu item gets checked.
            default: fragment = new LocalHomeFragment(); position = 0;
        }
        changeNavPosition(position);
        // replace removes whatever fragment was in content_frame before adding the new one.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void changeNavPosition(int position) {
        // getItem takes an index, not an order, so this relies on each item's index matching its
        // order; an index past the menu's end throws.
        navigationView.getMenu().getItem(position).setChecked(true);
    }
}
