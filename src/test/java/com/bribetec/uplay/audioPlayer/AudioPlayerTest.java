/*
 * Drives the audio player end to end. play taps a Local Music row, builds AudioPlayerService from
 * the intent the app sent, lists it as running, then opens AudioPlayerActivity. Each test can then
 * check one song through the activity's views, the service's MediaPlayer and the rebuilt
 * foreground notification. Shuffle and repeat sit in static AudioPlayerConstants fields that
 * outlive a test, so @Before resets them, and @After destroys any service that was built.
 * Expectations rely on the library's song order: After Midnight, Blue Morning, City Rain first,
 * and Night Train last of eight.
 */
package com.bribetec.uplay.audioPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bribetec.uplay.AppRun;
import com.bribetec.uplay.MainActivity;
import com.bribetec.uplay.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private ServiceController<AudioPlayerService> service;
    private AudioPlayerActivity player;

    @Before
    public void playerStartsPlain() {
        // Left on from an earlier test, either flag would change which song next picks and whether
        // the player loops.
        AudioPlayerConstants.IS_SHUFFLE = false;
        AudioPlayerConstants.IS_REPEAT = false;
    }

    @After
    public void stopTheService() {
        // service stays null when a test fails before play builds it.
        if (service != null) service.destroy();
    }

    @Test
    public void aTappedSongPlaysInTheServiceWithItsScreenAndNotification() throws Exception {
        play(0);

        assertEquals("After Midnight", text(player.findViewById(R.id.tv_audio_name)));
        assertEquals("Marco Vale", text(player.findViewById(R.id.tv_audio_artist)));
        assertEquals("2020", text(player.findViewById(R.id.tv_audio_year)));
        // 03:25 is the song's 205000 ms length shown as mm:ss.
        assertEquals("03:25", text(player.findViewById(R.id.tv_audio_duration)));
        assertTrue(media().isPlaying());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("1"));
        View notification = notification();
        assertEquals("After Midnight", text(notification.findViewById(R.id.textSongName)));
        assertEquals(View.VISIBLE, notification.findViewById(R.id.btnPause).getVisibility());
        assertEquals(View.GONE, notification.findViewById(R.id.btnPlay).getVisibility());

        // Seeking to 32000 ms before pausing lets the resume prove playback continues from that
        // point (within 2000 ms) rather than restarting. No stopped service shows that pausing
        // keeps the service alive.
        media().seekTo(32000);
        AppRun.click(player.findViewById(R.id.ibtn_audio_play_pause));
        assertFalse(media().isPlaying());
        assertNull(shadowOf(app).getNextStoppedService());
        AppRun.click(player.findViewById(R.id.ibtn_audio_play_pause));
        assertTrue(media().isPlaying());
        assertEquals(32000, media().getCurrentPosition(), 2000);
    }

    @Test
    public void nextAndPreviousWrapAroundAndShuffleStaysInTheList() throws Exception {
        play(0);
        // Previous from the first song wraps to the last, Night Train, and next then wraps back to
        // the first.
        AppRun.click(player.findViewById(R.id.ibtn_audio_prev));
        assertEquals("Night Train", text(player.findViewById(R.id.tv_audio_name)));
        assertEquals("Night Train", text(notification().findViewById(R.id.textSongName)));
        AppRun.click(player.findViewById(R.id.ibtn_audio_next));
        assertEquals("After Midnight", text(player.findViewById(R.id.tv_audio_name)));
        assertTrue(media().isPlaying());

        AppRun.click(player.findViewById(R.id.ibtn_audio_shuffle));
        Set<Integer> picked = new HashSet<>();
        // With shuffle on, each of 40 next presses must land on an index from 0 to 7 whose name
        // the screen shows. Collecting more than one distinct index rules out shuffle sticking on
        // one song.
        for (int i = 0; i < 40; i++) {
            player.findViewById(R.id.ibtn_audio_next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            int song = AudioPlayerConstants.SONG_NUMBER;
            assertTrue(song >= 0 && song < 8);
            assertEquals(AudioPlayerConstants.SONGS_LIST.get(song).getName(), text(player.findViewById(R.id.tv_audio_name)));
            picked.add(song);
        }
        assertTrue(picked.size() > 1);
    }

    @Test
    public void seekRepeatAndVolumeKeysReachThePlayer() throws Exception {
        play(6);
        // The song lasts 3930000 ms, so 01:05:30 shows that lengths of an hour or more switch to
        // hh:mm:ss.
        assertEquals("01:05:30", text(player.findViewById(R.id.tv_audio_duration)));
        SeekBar time = player.findViewById(R.id.seekbar_time);
        // A touch at half the bar's width should seek near 1965000 ms, with a tenth of the length
        // allowed either way.
        touch(time, time.getWidth() / 2f);
        assertEquals(3930000 / 2, media().getCurrentPosition(), 3930000 / 10);

        // Repeat maps to MediaPlayer looping, which must still hold on the next song's player.
        AppRun.click(player.findViewById(R.id.ibtn_audio_repeat));
        assertTrue(media().isLooping());
        AppRun.click(player.findViewById(R.id.ibtn_audio_next));
        assertTrue(media().isLooping());

        AudioManager audio = app.getSystemService(AudioManager.class);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Volume keys go through the activity, which must step STREAM_MUSIC by one per press: two
        // ups give +2, then one down gives +1.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(volume + 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void theNotificationsButtonsControlThePlayer() throws Exception {
        play(0);
        // Each notification() call rebuilds views from the latest foreground notification, so the
        // play button is checked on the one posted after the pause.
        AppRun.click(notification().findViewById(R.id.btnPause));
        assertFalse(media().isPlaying());
        assertEquals(View.VISIBLE, notification().findViewById(R.id.btnPlay).getVisibility());
        AppRun.click(notification().findViewById(R.id.btnPlay));
        assertTrue(media().isPlaying());

        // Next from the notification moves to row 1, Blue Morning, and previous returns to After
        // Midnight on the activity too.
        AppRun.click(notification().findViewById(R.id.btnNext));
        assertEquals("Blue Morning", text(notification().findViewById(R.id.textSongName)));
        AppRun.click(notification().findViewById(R.id.btnPrevious));
        assertEquals("After Midnight", text(player.findViewById(R.id.tv_audio_name)));

        // Delete must both stop playback and stop the service.
        AppRun.click(notification().findViewById(R.id.btnDelete));
        assertFalse(media().isPlaying());
        assertEquals(AudioPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void localMusicsMiniPlayerShowsAndPausesTheSong() throws Exception {
        play(1);
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Item 8 is Local Music. With a song playing, its bottom bar shows that song and toggles
        // playback.
        menu.performIdentifierAction(menu.getItem(8).getItemId(), 0);
        Phone.settle();

        assertTrue(main.findViewById(R.id.layout_music_bottom).isShown());
        assertEquals("Blue Morning", text(main.findViewById(R.id.tv_local_music_main_name)));
        assertEquals("Ella Stone", text(main.findViewById(R.id.tv_local_music_main_artist)));
        AppRun.click(main.findViewById(R.id.ibtn_local_music_main_play));
        assertFalse(media().isPlaying());
        AppRun.click(main.findViewById(R.id.ibtn_local_music_main_play));
        assertTrue(media().isPlaying());
    }

    @Test
    public void aSecondStartOfTheServiceStillMovesOneSongAtATime() throws Exception {
        play(0);
        // A second startCommand (start id 2) must not add a second song change. After the first
        // song's 205000 ms plus 1000 ms, playback has moved exactly one song, and one notification
        // next then reaches City Rain.
        service.startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(205000 + 1000)); // After Midnight ends
        assertEquals("Blue Morning", text(player.findViewById(R.id.tv_audio_name)));
        AppRun.click(notification().findViewById(R.id.btnNext));
        assertEquals("City Rain", text(player.findViewById(R.id.tv_audio_name)));
    }

    @Test
    public void theMoreMenuSharesTheSongAndOpensOnlyWithASong() throws Exception {
        play(0);
        AppRun.click(player.findViewById(R.id.ibtn_audio_more));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(R.id.menu_share, 0);
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Share starts a chooser whose wrapped intent carries the FileProvider URI that
        // AppRun.shared builds from the song's storage path.
        assertEquals(AppRun.shared("Download/After Midnight.mp3"), send.getParcelableExtra(Intent.EXTRA_STREAM));

        AudioPlayerConstants.SONGS_LIST = new ArrayList<>(); // as a new process has it
        AudioPlayerActivity empty = Robolectric.buildActivity(AudioPlayerActivity.class).setup().get();
        AppRun.click(empty.findViewById(R.id.ibtn_audio_more));
        // With no songs, the more button opens no popup, so the latest popup is still the earlier
        // one.
        assertSame(menu, ShadowPopupMenu.getLatestPopupMenu());
    }

    /** Taps a Local Music row: the app starts the service (which the phone then reports running) and the player. */
    private void play(int row) throws Exception {
        // Start screen 8 is Local Music, whose bottom player stays hidden until a song plays.
        main = AppRun.open(8);
        assertFalse(main.findViewById(R.id.layout_music_bottom).isShown());
        RecyclerView list = main.findViewById(R.id.rv_local_music_main);
        shadowOf(app).clearStartedServices(); // the Facebook SDK's start asks for a Play services one
        // The row must be scrolled into view first, since findViewByPosition gives null for rows
        // without a view.
        list.scrollToPosition(row);
        Phone.settle();
        list.getLayoutManager().findViewByPosition(row).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AudioPlayerService.class.getName(), start.getComponent().getClassName());
        // Robolectric does not run started services, so the test builds this one from the app's
        // own intent with start id 1.
        service = Robolectric.buildService(AudioPlayerService.class, start).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, AudioPlayerService.class);
        // The ActivityManager shadow then reports the service as running, as a phone would once it
        // had started.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        player = AppRun.next(main, AudioPlayerActivity.class);
    }

    /** The service's current media player. */
    private MediaPlayer media() {
        // Reads the private mediaPlayer field of the service's player, so renaming that field
        // breaks every playback check here.
        return ReflectionHelpers.getField(service.get().player, "mediaPlayer");
    }

    /** The service's foreground notification as shown. */
    private View notification() {
        // Applying the RemoteViews into a parent FrameLayout gives findViewById a real view tree
        // for the latest notification.
        FrameLayout shade = new FrameLayout(app);
        shade.addView(shadowOf(service.get()).getLastForegroundNotification().contentView.apply(app, shade));
        return shade;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void touch(View view, float x) throws Exception {
        long now = SystemClock.uptimeMillis();
        // Down then up at the same x, 10 ms apart, acts as a tap; using the vertical centre keeps
        // the touch on the bar.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
        Phone.settle();
    }
}
