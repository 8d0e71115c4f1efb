package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.file.Paths;
import java.time.Duration;

/**
 * Stands in for the phone's own part, which Robolectric leaves out, for the start command and the
 * tests: the stand-in servers, the media library with its sample data on /storage/emulated/0,
 * the Facebook init provider (Robolectric starts no manifest provider), the storage permission
 * granted, and a MediaPlayer that can play every source.
 */
public class Phone {

    /** Media length the player reports for every source, and its preparation delay. */
    public static final int MEDIA_DURATION_MS = 3 * 60 * 1000, MEDIA_PREPARE_MS = 100;

    /** Call first in each test, before anything uses the app's ApiService (see dalvikRetrofit). */
    public static Server setUp() throws Exception {
        Server server = Server.start();
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"));
        Robolectric.setupContentProvider(MediaLibraryProvider.class, "media");
        Robolectric.setupContentProvider(FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION_MS, MEDIA_PREPARE_MS));
        dalvikRetrofit();
        return server;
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
     * Runs the main looper, its clock moving with real time, until the stand-in servers have
     * answered nothing for a second (at most 20 seconds; a first TLS handshake
     * can take most of a second).
     */
    public static void settle() throws Exception {
        Server server = Server.start();
        long start = System.currentTimeMillis(), quietSince = start;
        int answered = server.answered();
        while (System.currentTimeMillis() - quietSince < 1000 && System.currentTimeMillis() - start < 20000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            if (server.answered() != answered) {
                answered = server.answered();
                quietSince = System.currentTimeMillis();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
