/*
 * Tests the radio flow: the country list on the main screen, a country's station page, and the
 * player activity. Playback is checked through Robolectric's ShadowMediaPlayer. Before each test,
 * recordPlayers sets a create listener that appends every MediaPlayer the app builds to players.
 * assertPlaying then checks the newest one's data source and state. play walks from a country row
 * to a station and returns the player activity. Further cases cover a stream that fails to open, a
 * playing song paused by the radio, countries that finish loading while the app is left, and a
 * one-column layout in a narrow window.
 */
package com.bribetec.uplay.radioPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bribetec.uplay.AppRun;
import com.bribetec.uplay.MainActivity;
import com.bribetec.uplay.R;
import com.bribetec.uplay.audioPlayer.AudioPlayerActivity;
import com.bribetec.uplay.audioPlayer.AudioPlayerConstants;
import com.bribetec.uplay.audioPlayer.AudioPlayerService;
import com.bribetec.uplay.radioPlayer.RadioPlayerActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    /**
     * Each station's stream is this prefix plus a file name, for example "coast-fm.mp3".
     */
    private static final String MEDIA = "https://content.example/media/radio/";
    /**
     * Filled in creation order, so the last entry is the player the app made most recently; after
     * a station switch it holds the new stream.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void recordPlayers() {
        // Set in @Before so the listener exists before any activity creates a player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** Opens a country's stations from the Radio screen and taps one. */
    private static RadioPlayerActivity play(MainActivity main, String country, String station) throws Exception {
        // AppRun.row picks the row by its text. The page's action-bar title must equal the
        // country, which confirms that the right page opened.
        AppRun.click(AppRun.row(main.findViewById(R.id.rv_radio_main), country));
        RadioPageActivity page = AppRun.next(main, RadioPageActivity.class);
        assertEquals(country, page.getSupportActionBar().getTitle());
        AppRun.click(AppRun.row(page.findViewById(R.id.rv_radio_page), station));
        return AppRun.next(page, RadioPlayerActivity.class);
    }

    private void assertPlaying(String link, State state) {
        // Throws IndexOutOfBoundsException when no player was created yet, so the test fails at
        // this point.
        ShadowMediaPlayer player = players.get(players.size() - 1);
        // DataSource.toDataSource builds the same key the shadow records for that source, so equal
        // links compare equal.
        assertEquals(DataSource.toDataSource(link), player.getDataSource());
        assertEquals(state, player.getState());
    }

    @Test
    public void stationPlaysSwitchesPausesAndFollowsTheVolumeKeys() throws Exception {
        MainActivity main = AppRun.open(3);
        AppRun.click(AppRun.row(main.findViewById(R.id.rv_radio_main), "United Kingdom"));
        RadioPageActivity page = AppRun.next(main, RadioPageActivity.class);
        // The United Kingdom page lists its stations in this order.
        assertEquals(Arrays.asList("London Talk", "Coast FM", "Northern Beats"), AppRun.texts(page.findViewById(R.id.rv_radio_page)));
        AppRun.click(AppRun.row(page.findViewById(R.id.rv_radio_page), "Coast FM"));
        RadioPlayerActivity radio = AppRun.next(page, RadioPlayerActivity.class);
        TextView playing = radio.findViewById(R.id.tv_stream_radio);
        assertEquals("Coast FM", playing.getText().toString());
        assertPlaying(MEDIA + "coast-fm.mp3", State.STARTED);

        // Tapping a row of the player's own channel list switches station in place: the label and
        // the newest player change, and no new activity opens.
        AppRun.click(AppRun.row(radio.findViewById(R.id.recycler_view_radio_channel), "Northern Beats"));
        assertEquals("Northern Beats", playing.getText().toString());
        assertPlaying(MEDIA + "northern-beats.mp3", State.STARTED);

        // One button toggles playback: the first click pauses the stream, the second resumes it.
        AppRun.click(radio.findViewById(R.id.ibtn_stream_radio));
        assertPlaying(MEDIA + "northern-beats.mp3", State.PAUSED);
        AppRun.click(radio.findViewById(R.id.ibtn_stream_radio));
        assertPlaying(MEDIA + "northern-beats.mp3", State.STARTED);

        AudioManager audio = (AudioManager) radio.getSystemService(Context.AUDIO_SERVICE);
        // The volume is read first, so one VOLUME_UP press is checked as a step of exactly one
        // above it.
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        radio.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void leavingThePlayerWithoutBackStopsTheStream() throws Exception {
        MainActivity main = AppRun.open(3);
        AppRun.click(AppRun.row(main.findViewById(R.id.rv_radio_main), "United Kingdom"));
        RadioPageActivity page = AppRun.next(main, RadioPageActivity.class);
        AppRun.click(AppRun.row(page.findViewById(R.id.rv_radio_page), "Coast FM"));
        // Builds the player activity from the intent the page started, so the controller can drive
        // its lifecycle. Phone.settle then lets the pending prepare run.
        ActivityController<RadioPlayerActivity> radio = Robolectric.buildActivity(RadioPlayerActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        Phone.settle();
        assertPlaying(MEDIA + "coast-fm.mp3", State.STARTED);

        // Pausing, stopping and destroying the activity without pressing back must release the
        // player; END is the shadow's state after release.
        radio.pause().stop().destroy();
        assertPlaying(MEDIA + "coast-fm.mp3", State.END);
    }

    @Test
    public void aStreamThatCannotBeOpenedOffersToGoBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers an IOException for that exact URI, so setDataSource throws when the app opens
        // it. The key is built from the app context and null headers, matching SimpleExoPlayer's
        // setDataSource(context, uri, null) call.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(MEDIA + "delhi-classic.mp3"), null), new IOException("bad stream"));
        RadioPlayerActivity radio = play(AppRun.open(3), "India", "Delhi Classic");

        // The failure shows an alert; its positive button must close the player activity.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Sorry, this radio stream cannot be played", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        AppRun.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(radio.isFinishing());
    }

    @Test
    public void radioPausesThePlayingSong() throws Exception {
        MainActivity main = AppRun.open(8);
        AppRun.click(AppRun.row(main.findViewById(R.id.rv_local_music_main), "Blue Morning").findViewById(R.id.card_view_local_music));
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric records the request to start AudioPlayerService but does not run the
        // service, so the test builds it from that intent and delivers the start command.
        Intent start = shadowOf(app).getNextStartedService();
        ServiceController<AudioPlayerService> service = Robolectric.buildService(AudioPlayerService.class, start).create().startCommand(0, 1);
        // The phone's part: Robolectric lists no running service by itself.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = start.getComponent();
        // setServices replaces the whole list, so this service is the only one reported as
        // running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        AppRun.next(main, AudioPlayerActivity.class);
        // At this point the newest player is the song's, so a reference is kept before the station
        // adds another.
        ShadowMediaPlayer song = players.get(players.size() - 1);
        assertEquals(State.STARTED, song.getState());

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_radio, 0);
        // Lets the navigation to the radio screen finish before play looks up its country list.
        Phone.settle();
        play(main, "United Kingdom", "London Talk");
        // Starting a station must pause the song: IS_SONG_PLAY is false and the song's player is
        // PAUSED, while the newest player streams the station.
        assertFalse(AudioPlayerConstants.IS_SONG_PLAY);
        assertEquals(State.PAUSED, song.getState());
        assertPlaying(MEDIA + "london-talk.mp3", State.STARTED);
        service.destroy(); // stops its timer
    }

    @Test
    public void countriesStillLoadingWhenTheAppIsLeftShowOnReturn() throws Exception {
        ActivityController<MainActivity> app = AppRun.launch(3);
        // AppRun.leaveWhileLoading gets setup as the step to run. After it returns, both countries
        // must be listed.
        AppRun.leaveWhileLoading(app, app::setup);
        assertEquals(Arrays.asList("United Kingdom", "India"), AppRun.texts(app.get().findViewById(R.id.rv_radio_main)));
    }

    @Test
    @Config(qualifiers = "w120dp")
    public void aNarrowWindowShowsOneColumn() throws Exception {
        // The w120dp qualifier gives a window 120dp wide; both the country list and the station
        // list must fall back to one column.
        MainActivity main = AppRun.open(3);
        assertEquals(1, AppRun.columns(main.findViewById(R.id.rv_radio_main)));
        AppRun.click(AppRun.row(main.findViewById(R.id.rv_radio_main), "India"));
        assertEquals(1, AppRun.columns(AppRun.next(main, RadioPageActivity.class).findViewById(R.id.rv_radio_page)));
    }
}
