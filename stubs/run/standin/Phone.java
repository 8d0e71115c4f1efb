package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the phone's own part, which Robolectric leaves out, for the start command and the
 * tests: the stand-in servers, the media library with its sample data on the phone's storage
 * (Robolectric's, a temp folder of each test),
 * the Facebook init provider (Robolectric starts no manifest provider), the storage permission
 * granted, and a MediaPlayer that can play every source, a song for the length the media library
 * holds for it.
 */
public class Phone {

    /** Media length the player reports for a source outside the media library (a stream), and its preparation delay. */
    public static final int MEDIA_DURATION_MS = 3 * 60 * 1000, MEDIA_PREPARE_MS = 100;

    /** Call first in each test, before anything uses the app's ApiService (see dalvikRetrofit). */
    public static Server setUp() throws Exception {
        Server server = Server.start();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaLibraryProvider.class, "media");
        Robolectric.setupContentProvider(FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Map<DataSource, Integer> songs = songLengths(app);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource ->
                new ShadowMediaPlayer.MediaInfo(songs.getOrDefault(dataSource, MEDIA_DURATION_MS), MEDIA_PREPARE_MS));
        dalvikRetrofit();
        newSnackbarQueue();
        return server;
    }

    /** The length of each song of the media library, by the source that the player is given for its file. */
    private static Map<DataSource, Integer> songLengths(Application app) {
        Map<DataSource, Integer> lengths = new HashMap<>();
        try (Cursor songs = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION}, null, null, null)) {
            while (songs.moveToNext())
                lengths.put(DataSource.toDataSource(app, Uri.parse(songs.getString(0))), songs.getInt(1));
        }
        return lengths;
    }

    /**
     * Each test starts the app anew, as a new process would. Material keeps its snackbar queue in
     * a static field, and Robolectric drops the looper's messages between tests, so a snackbar
     * shown at the end of the last test would stay queued as shown, and hold back every new one.
     */
    private static void newSnackbarQueue() throws Exception {
        Field queue = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        queue.setAccessible(true);
        queue.set(null, null);
    }

    /**
     * Retrofit answers on the main thread only when it finds itself on Dalvik (the java.vm.name
     * property); elsewhere it calls back on OkHttp's threads. Its platform is chosen once, when its
     * class loads, so the phone's VM name is shown to it then and nothing else.
     */
    private static void dalvikRetrofit() throws Exception {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, Phone.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * Runs the main looper until the stand-in servers have had no request in flight for five
     * rounds of 50 ms of real time, counted from half a second after their last answer (the app
     * may still be reading it); at most 20 seconds in all. While a request is in flight and for a
     * second after an answer, the looper's clock keeps pace with real time; otherwise it moves on
     * 200 ms a round after the first, so an action without requests gets 850 ms on the app's
     * clock (animations end, snackbars change; its steps a second later are still to come) in a
     * quarter of a second.
     */
    public static void settle() throws Exception {
        Server server = Server.start();
        long start = System.currentTimeMillis();
        int quietRounds = 0;
        while (quietRounds < 5 && System.currentTimeMillis() - start < 20000) {
            boolean network = server.inFlight() > 0 || System.currentTimeMillis() - server.lastAnswered() < 1000;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(network || quietRounds == 0 ? 50 : 200));
            Thread.sleep(50);
            boolean quiet = server.inFlight() == 0 && System.currentTimeMillis() - server.lastAnswered() >= 500;
            quietRounds = quiet ? quietRounds + 1 : 0;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
