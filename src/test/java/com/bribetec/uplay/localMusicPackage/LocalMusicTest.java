/*
 * Robolectric tests that drive the local music screens from the main song list through the library
 * screen, playlist pages and audio player, checking both what is shown and what is stored. The
 * private helpers repeat common UI steps: library() opens the library screen, create() fills and
 * confirms the new-playlist dialog, addFromRow() with choosePlaylist() adds a song through a row
 * menu and the playlist dialog, and pick() clicks a popup menu item. Playlist state is read back
 * through stored() from the "playlists" preferences (key "playlists") and the "playlists_songs"
 * preferences (one key per playlist name). Each test starts from its own AppRun.open(8) call, and
 * Robolectric resets application state between tests.
 */
package com.bribetec.uplay.localMusicPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bribetec.uplay.AppRun;
import com.bribetec.uplay.MainActivity;
import com.bribetec.uplay.R;
import com.bribetec.uplay.audioPlayer.AudioPlayerActivity;
import com.bribetec.uplay.audioPlayer.AudioPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class LocalMusicTest {

    @Test
    public void songsAreSortedWithDurationsAndSharedOneOrMany() throws Exception {
        MainActivity main = AppRun.open(8);
        RecyclerView list = main.findViewById(R.id.rv_local_music_main);
        assertEquals(8, list.getAdapter().getItemCount()); // of 9 songs: Blank Take, of no length, is left out
        // The first row's texts come in the order title, artist, album, duration, so "03.25" is
        // the duration of After Midnight.
        assertEquals(Arrays.asList("After Midnight", "Marco Vale", "Night Train", "03.25"), AppRun.texts(list.getChildAt(0)));
        // names() reads only attached rows, so three names come back here although the adapter
        // holds eight; they must be the first three in alphabetical order.
        assertEquals(Arrays.asList("After Midnight", "Blue Morning", "City Rain"), names(list));

        // Row 1 is Blue Morning; its overflow button opens the androidx popup menu that pick()
        // searches for "Share".
        AppRun.click(list.getChildAt(1).findViewById(R.id.ibtn_music_more));
        pick("Share");
        // The started activity is a chooser; the send intent it wraps is read from its
        // EXTRA_INTENT extra.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // A one-song share uses ACTION_SEND with a single EXTRA_STREAM uri, built by music() from
        // the file under Music/.
        assertEquals(music("Blue Morning.mp3"), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Long-pressing rows 1 and 2 selects Blue Morning and City Rain; the toolbar share then
        // sends both in that order as ACTION_SEND_MULTIPLE.
        list.getChildAt(1).performLongClick();
        list.getChildAt(2).performLongClick();
        AppRun.click(main.findViewById(R.id.share));
        send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(Arrays.asList(music("Blue Morning.mp3"), music("City Rain.mp3")),
                send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // Position 6 is not laid out at first, and after scrolling, child indices no longer match
        // adapter positions, so the row is fetched with findViewByPosition after Phone.settle().
        list.scrollToPosition(6);
        Phone.settle();
        assertEquals(Arrays.asList("Long Drive", "Marco Vale", "Night Train", "01.05.30"),
                AppRun.texts(list.getLayoutManager().findViewByPosition(6)));
    }

    @Test
    public void foldersAlbumsAndArtistsOpenTheirSongs() throws Exception {
        LocalMusicAlbumActivity library = library(AppRun.open(8));
        // The three arrays are indexed together by i: the tab button, the action bar title it must
        // set, and the row to open. For example, i = 0 opens row 1 of the folders, "Mixes", whose
        // page must list only Long Drive.
        int[] tabs = {R.id.ibtn_local_music_folder, R.id.ibtn_local_music_album, R.id.ibtn_local_music_artist};
        String[] titles = {"Folders", "Albums", "Artists"};
        int[] open = {1, 1, 0};
        List<List<String>> entries = Arrays.asList(Arrays.asList("Download", "Mixes", "Music"),
                Arrays.asList("Night Train", "Open Roads", "Quiet Hours"), Arrays.asList("Ella Stone", "Marco Vale", "The Wanderers"));
        List<List<String>> songs = Arrays.asList(Arrays.asList("Long Drive"), // in Download/Mixes
                Arrays.asList("Golden Fields", "Highway Song", "Lanterns"), Arrays.asList("Blue Morning", "City Rain"));
        for (int i = 0; i < 3; i++) {
            AppRun.click(library.findViewById(tabs[i]));
            assertEquals(titles[i], library.getSupportActionBar().getTitle());
            RecyclerView list = library.findViewById(R.id.rv_local_music_album_activity);
            // Folder, album and artist rows show only their names, so texts() of the whole list
            // equals the expected entries.
            assertEquals(entries.get(i), AppRun.texts(list));

            AppRun.click(list.getChildAt(open[i]));
            LocalMusicPageActivity page = AppRun.next(library, LocalMusicPageActivity.class);
            // The page's action bar title is the name of the opened entry, e.g. "Open Roads" for i
            // = 1, whose songs are Golden Fields, Highway Song and Lanterns.
            assertEquals(entries.get(i).get(open[i]), page.getSupportActionBar().getTitle());
            assertEquals(songs.get(i), names(page.findViewById(R.id.rv_local_music_page)));
        }
    }

    @Test
    public void aPlaylistIsCreatedFilledAndOpenedAndItsSongPlays() throws Exception {
        MainActivity main = AppRun.open(8);
        create(library(main), "Road Trip");
        // Row 1 is Blue Morning, so the new playlist should hold exactly that song.
        addFromRow(main, 1, "Road Trip");

        // A new library screen is opened after the add, so its list is built after the song was
        // stored; the playlist row shows the name and the count "1".
        LocalMusicAlbumActivity library = library(main);
        RecyclerView playlists = library.findViewById(R.id.rv_local_music_album_activity);
        assertEquals(Arrays.asList("Road Trip", "1"), AppRun.texts(playlists));
        AppRun.click(playlists.getChildAt(0));
        LocalMusicPageActivity page = AppRun.next(library, LocalMusicPageActivity.class);
        assertEquals("Road Trip", page.getSupportActionBar().getTitle());
        RecyclerView songs = page.findViewById(R.id.rv_local_music_page);
        assertEquals(Collections.singletonList("Blue Morning"), names(songs));

        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // the Facebook SDK's start asks for a Play services one
        // Tapping the song must both start AudioPlayerService and open AudioPlayerActivity with
        // the song's name shown.
        AppRun.click(songs.getChildAt(0));
        assertEquals(AudioPlayerService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        AudioPlayerActivity player = AppRun.next(page, AudioPlayerActivity.class);
        assertEquals("Blue Morning", ((TextView) player.findViewById(R.id.tv_audio_name)).getText().toString());
    }

    @Test
    public void aBlankNameIsRefusedAndThePlayersSongIsAdded() throws Exception {
        MainActivity main = AppRun.open(8);
        LocalMusicAlbumActivity library = library(main);
        AppRun.click(library.findViewById(R.id.ibtn_local_music_album_add));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_playlist_add)).setText("   ");
        AppRun.click(dialog.findViewById(R.id.btn_playlist_add));
        // A refused name keeps the dialog open, shows the error view and writes nothing, so
        // stored() still returns its "[]" default.
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.error_playlist_add).isShown());
        assertEquals("[]", stored("playlists", "playlists"));
        dialog.dismiss();

        create(library, "Road Trip");
        RecyclerView list = main.findViewById(R.id.rv_local_music_main);
        // Row 2 is City Rain; tapping it opens the player, whose song is then added through the
        // player's own menu.
        AppRun.click(list.getChildAt(2));
        AudioPlayerActivity player = AppRun.next(main, AudioPlayerActivity.class);
        AppRun.click(player.findViewById(R.id.ibtn_audio_more));
        // The player's menu is reached through ShadowPopupMenu and its item fired by id, unlike
        // the row menus, which pick() finds in their own window.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_add_to_playlist, 0);
        Phone.settle();
        choosePlaylist("Road Trip");

        assertEquals("Added to Road Trip", ShadowToast.getTextOfLatestToast());
        // The playlist entry is stored as JSON whose count field must read 1 after one add; the
        // songs themselves are stored under the playlist's name in "playlists_songs".
        assertTrue(stored("playlists", "playlists").contains("\"count\":1,\"name\":\"Road Trip\""));
        assertTrue(stored("playlists_songs", "Road Trip").contains("\"name\":\"City Rain\""));
    }

    @Test
    public void newPlaylistsAreSortedAndRemovingASongAndDeletingAPlaylistKeepTheCounts() throws Exception {
        MainActivity main = AppRun.open(8);
        LocalMusicAlbumActivity library = library(main);
        // Zed is created before Alpha, yet both the list and the stored JSON must put Alpha first,
        // so playlists are ordered by name, not by creation.
        create(library, "Zed");
        create(library, "Alpha");
        assertEquals(Arrays.asList("Alpha", "0", "Zed", "0"), AppRun.texts(library.findViewById(R.id.rv_local_music_album_activity)));
        assertTrue(stored("playlists", "playlists").matches(".*Alpha.*Zed.*"));
        addFromRow(main, 0, "Zed");
        // AppRun.row() finds the row by its text, so this does not depend on Zed's position.
        AppRun.click(AppRun.row(library.findViewById(R.id.rv_local_music_album_activity), "Zed"));
        LocalMusicPageActivity page = AppRun.next(library, LocalMusicPageActivity.class);
        // On a playlist page the row's more button removes the song at once, with no menu, as the
        // toast "Removed After Midnight" shows.
        AppRun.click(((RecyclerView) page.findViewById(R.id.rv_local_music_page)).getChildAt(0).findViewById(R.id.ibtn_music_more));
        assertEquals("Removed After Midnight", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", stored("playlists_songs", "Zed"));
        // A newly opened library screen must read Zed's count back as 0 after the removal.
        RecyclerView playlists = library(main).findViewById(R.id.rv_local_music_album_activity);
        assertEquals(Arrays.asList("Alpha", "0", "Zed", "0"), AppRun.texts(playlists));

        // Deleting from the already shown list must update it in place and drop Zed from the
        // stored playlists.
        AppRun.click(AppRun.row(playlists, "Zed").findViewById(R.id.ibtn_delete_playlist));
        assertEquals("Deleted Zed", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Alpha", "0"), AppRun.texts(playlists));
        assertFalse(stored("playlists", "playlists").contains("Zed"));
    }

    /** Local Music's button to the library screen (it opens on Playlists). */
    private static LocalMusicAlbumActivity library(MainActivity main) throws Exception {
        AppRun.click(main.findViewById(R.id.ibtn_local_music_all));
        return AppRun.next(main, LocalMusicAlbumActivity.class);
    }

    private static void create(LocalMusicAlbumActivity library, String name) throws Exception {
        // Precondition: the library screen must be in front; the name must be one the dialog
        // accepts, since the method fails unless the toast "created <name>" is shown.
        AppRun.click(library.findViewById(R.id.ibtn_local_music_album_add));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_playlist_add)).setText(name);
        AppRun.click(dialog.findViewById(R.id.btn_playlist_add));
        assertEquals("created " + name, ShadowToast.getTextOfLatestToast());
    }

    /** A Local Music row's menu, "Add to playlist", then the playlist. */
    private static void addFromRow(MainActivity main, int row, String playlist) throws Exception {
        RecyclerView list = main.findViewById(R.id.rv_local_music_main);
        AppRun.click(list.getChildAt(row).findViewById(R.id.ibtn_music_more));
        pick("Add to playlist");
        choosePlaylist(playlist);
        assertEquals("Added to " + playlist, ShadowToast.getTextOfLatestToast());
    }

    private static void choosePlaylist(String name) throws Exception {
        // Precondition: the playlist chooser must be the latest dialog; the playlist row is found
        // by its name.
        AppRun.click(AppRun.row(ShadowDialog.getLatestDialog().findViewById(R.id.rv_show_playlists), name));
    }

    /** Picks an item of the popup menu just shown (androidx PopupMenu: a list in its own window). */
    private static void pick(String title) throws Exception {
        // The last root view name belongs to the most recently added window, which holds the
        // popup's list.
        String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
        ListView menu = find(WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1]));
        for (int i = 0; i < menu.getCount(); i++) {
            if (title.equals(((MenuItem) menu.getItemAtPosition(i)).getTitle().toString())) {
                // The item is fired with a null view and with position and id both i.
                menu.performItemClick(null, i, i);
                Phone.settle();
                return;
            }
        }
        // A title not among the menu's items fails the test with that title named.
        throw new AssertionError("no menu item " + title);
    }

    private static ListView find(View view) {
        // Depth-first search that returns the first ListView met in pre-order, or null if the tree
        // has none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The song names shown in a list, top to bottom. */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Only rows attached to the RecyclerView are read, so rows scrolled out of view are
        // missing from the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_local_music)).getText().toString());
        }
        return names;
    }

    private static Uri music(String file) {
        // The shared uri of a file under the Music folder, as AppRun.shared() builds it.
        return AppRun.shared("Music/" + file);
    }

    private static String stored(String prefs, String key) {
        // Returns "[]" when the key was never written, so an absent key and an empty stored list
        // read the same.
        return RuntimeEnvironment.getApplication().getSharedPreferences(prefs, Context.MODE_PRIVATE).getString(key, "[]");
    }

    @Test
    @Config(qualifiers = "w120dp")
    public void aNarrowWindowShowsTheLibraryInOneColumn() throws Exception {
        LocalMusicAlbumActivity library = library(AppRun.open(8));
        AppRun.click(library.findViewById(R.id.ibtn_local_music_folder));
        // At a width of 120dp the folders grid must fall back to one column.
        assertEquals(1, AppRun.columns(library.findViewById(R.id.rv_local_music_album_activity)));
    }
}
