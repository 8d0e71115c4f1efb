/*
 * Tests the settings screen opened from the navigation drawer. Each setting's row opens a list
 * dialog. The saved value is the index of the item picked, while the screen shows that item's
 * text. Signed in, the toolbar's left button sends all three choices to the backend as JSON in
 * user.settings, and the chosen start screen opens on the next launch. Signed out, the choice
 * stays in AppSharedPref and the server receives no request.
 */
package com.bribetec.uplay.settingsPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.bribetec.uplay.AppRun;
import com.bribetec.uplay.MainActivity;
import com.bribetec.uplay.R;
import com.bribetec.uplay.models.Settings;
import com.bribetec.uplay.profilePackage.Account;
import com.bribetec.uplay.radioPackage.RadioMainFragment;
import com.bribetec.uplay.utils.AppSharedPref;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.Backend;
import standin.Phone;
import standin.Server;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Application context for AppSharedPref and the launch intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void choicesAreSavedToTheServerOnBackAndTheStartScreenOpensNextLaunch() throws Exception {
        Backend.User user = Account.user("password1");
        SettingsActivity settings = settingsScreen(Account.signedIn(user));
        // The texts of the whole content view in order, each label followed by its value; the
        // defaults are Home, 25 and 21.
        assertEquals(Arrays.asList("Settings", "Start screen", "Home", "Home news", "25", "Home radio", "21"),
                AppRun.texts(settings.findViewById(android.R.id.content)));

        // Indexes and labels differ: index 3 shows "Radio", index 4 shows "5" and index 6 shows
        // "7".
        choose(settings, R.id.layout_activity_settings_start, 3);
        choose(settings, R.id.layout_activity_settings_news, 4);
        choose(settings, R.id.layout_activity_settings_radio, 6);
        assertEquals(Arrays.asList("Settings", "Start screen", "Radio", "Home news", "5", "Home radio", "7"),
                AppRun.texts(settings.findViewById(android.R.id.content)));
        // The choices are sent when the toolbar's left button is pressed; Account.send gets that
        // button.
        Account.send(settings.findViewById(R.id.image_button_tool_bar_left));

        // user.settings holds JSON that Gson reads into Settings; the indexes are stored, not the
        // labels, giving "3 4 6".
        Settings saved = new Gson().fromJson(user.settings, Settings.class);
        assertEquals("3 4 6", saved.appStart + " " + saved.news + " " + saved.radio);
        assertTrue(settings.isFinishing());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A fresh MainActivity is started from the launcher intent; with the saved start screen it
        // must open RadioMainFragment in content_frame titled "Radio".
        MainActivity next = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Phone.settle();
        assertEquals("Radio", next.getSupportActionBar().getTitle().toString());
        assertTrue(next.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof RadioMainFragment);
    }

    @Test
    public void signedOutTheChoicesStayOnThePhone() throws Exception {
        SettingsActivity settings = settingsScreen(AppRun.open(0));
        choose(settings, R.id.layout_activity_settings_start, 10);
        // Counts the server's answers before leaving; an unchanged count afterwards shows that no
        // request was made.
        int answered = Server.start().answered();

        AppRun.click(settings.findViewById(R.id.image_button_tool_bar_left));

        // The index chosen, 10, is stored as the string "10".
        assertEquals("10", AppSharedPref.getAppStart(app));
        assertEquals(answered, Server.start().answered());
        assertTrue(settings.isFinishing());
    }

    private static SettingsActivity settingsScreen(MainActivity main) throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        return AppRun.next(main, SettingsActivity.class);
    }

    /** Taps a setting's row and picks an item of the list it shows. */
    private static void choose(SettingsActivity settings, int row, int item) throws Exception {
        AppRun.click(settings.findViewById(row));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The view is null, and position and id are both the index. Phone.settle lets the dialog's
        // handling finish before the labels are read.
        dialog.getListView().performItemClick(null, item, item);
        Phone.settle();
    }
}
