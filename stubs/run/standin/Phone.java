package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.okhttp.HttpHandler;
import com.android.okhttp.HttpsHandler;
import com.android.okhttp.internal.tls.OkHostnameVerifier;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Stands in for the phone's own part, which Robolectric leaves out, for the start command and the
 * tests: the stand-in servers, the media library with its sample data on the phone's storage
 * (Robolectric's, a temp folder of each test),
 * the Facebook init provider (Robolectric starts no manifest provider), the storage and internet
 * permissions granted as at install, the phone's HTTP stack, a new process's library state, what a
 * finished Facebook login hands the app, and a MediaPlayer that can play every source, a song for
 * the length the media library holds for it.
 */
public class Phone {

    /** Media length the player reports for a source outside the media library (a stream), and its preparation delay. */
    public static final int MEDIA_DURATION_MS = 3 * 60 * 1000, MEDIA_PREPARE_MS = 100;

    /** Call first in each test, before anything uses the app's ApiService (see dalvikRetrofit). */
    public static Server setUp() throws Exception {
        Server server = Server.start();
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front. On Android 6 and later a real phone grants the storage permissions
        // only when the user accepts the app's runtime request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET);
        phoneHttp();
        Robolectric.setupContentProvider(MediaLibraryProvider.class, "media");
        Robolectric.setupContentProvider(FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
        Map<DataSource, Integer> songs = songLengths(app);
        // Every source prepares here, though the audio files are absent; a real MediaPlayer fails
        // on a file that does not exist.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource ->
                new ShadowMediaPlayer.MediaInfo(songs.getOrDefault(dataSource, MEDIA_DURATION_MS), MEDIA_PREPARE_MS));
        dalvikRetrofit();
        newProcessState();
        return server;
    }

    /**
     * The phone's own HTTP stack behind java.net.URL: Android's OkHttp (in android-all) with the
     * phone's default host name check. The JVM's own refuses a GET in chunked streaming mode, as
     * the Facebook SDK makes its Graph requests. URL takes its handler factory once in a JVM.
     */
    private static void phoneHttp() {
        if (System.getProperties().putIfAbsent("standin.http", "android") != null)
            return;
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
        URL.setURLStreamHandlerFactory(protocol -> protocol.equals("https") ? new HttpsHandler()
                : protocol.equals("http") ? new HttpHandler() : null);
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
     * What a finished Facebook login hands the app, as the Facebook SDK's login does it: the
     * user's access token as the current one, then the profile, which the SDK fetches from the
     * Graph API stand-in.
     */
    public static void facebookLogin(Graph.User user) {
        AccessToken.setCurrentAccessToken(new AccessToken(user.token, FacebookSdk.getApplicationId(), user.id,
                Collections.singletonList("public_profile"), null, null, AccessTokenSource.WEB_VIEW, null, null, null));
        Profile.fetchProfileForCurrentAccessToken();
    }

    /**
     * Each test starts the app anew, as a new process would, but libraries keep some of their
     * state in static fields, which Robolectric keeps from one test to the next. Material's
     * snackbar queue: Robolectric drops the looper's messages between tests, so a snackbar shown
     * at the end of the last test would stay queued as shown, and hold back every new one.
     * androidx's local broadcasts, and the Facebook SDK's token and profile managers that send on
     * them: the last test's screens would hear this test's Facebook logins and sign-outs.
     */
    private static void newProcessState() throws Exception {
        String[][] statics = {{"com.google.android.material.snackbar.SnackbarManager", "snackbarManager"},
                {"androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance"},
                {"com.facebook.AccessTokenManager", "instance"}, {"com.facebook.ProfileManager", "instance"}};
        for (String[] field : statics) {
            Field instance = Class.forName(field[0]).getDeclaredField(field[1]);
            instance.setAccessible(true);
            instance.set(null, null);
        }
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
