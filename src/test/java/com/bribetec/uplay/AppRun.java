package com.bribetec.uplay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bribetec.uplay.utils.AppSharedPref;
import com.bribetec.uplay.videoPlayer.VideoPlayerActivity;
import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import standin.Phone;
import standin.Server;

/** Runs the app from its start, as a user would, with the stand-ins of {@link Phone}. */
public final class AppRun {

    /** Launches the launcher activity on the given start screen (Settings' "start" choice). */
    public static MainActivity open(int screen) throws Exception {
        // setup() runs create, start, resume and visible. settle() then lets the first server
        // replies reach the screen before the caller looks.
        MainActivity main = launch(screen).setup().get();
        Phone.settle();
        return main;
    }

    /** The launcher activity for the given start screen, not yet created. */
    public static ActivityController<MainActivity> launch(int screen) throws Exception {
        Phone.setUp();
        Application app = RuntimeEnvironment.getApplication();
        // The start screen is written before the activity is built, so MainActivity reads it while
        // it is being created.
        AppSharedPref.setAppStart(app, String.valueOf(screen));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch);
    }

    /**
     * Takes a step that asks the servers, which answer slowly, leaves the app (the Home key)
     * before they do, lets them answer, and comes back to it.
     */
    public static void leaveWhileLoading(ActivityController<?> app, Runnable step) throws Exception {
        CountDownLatch slow = new CountDownLatch(1);
        // Setting slow before the step makes the replies that the step asks for wait on the latch.
        Server.start().slow = slow;
        step.run();
        // The app goes to the background while replies are still held, so they arrive while it is
        // stopped.
        app.pause().stop();
        // This is cleared before the release, so requests made after this point answer at once.
        Server.start().slow = null;
        // Only now are the held replies let through, and settle() delivers them to the stopped
        // app.
        slow.countDown();
        Phone.settle();
        // restart then resume brings the app back to the foreground. settle() gives it a chance to
        // show what arrived while it was away.
        app.restart().resume();
        Phone.settle();
    }

    /** Starts the activity that {@code from} asked for, which must be of the given type. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // This is null when nothing was started, and the next line then throws, failing the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Phone.settle();
        return activity;
    }

    /** Clicks a view and lets the app and the servers answer. */
    public static void click(View view) throws Exception {
        view.performClick();
        Phone.settle();
    }

    /**
     * Starts the video player that {@code from} asked for and checks that it shows the title and
     * plays the link (a URI, or for a local video its file path).
     */
    public static void assertPlays(Activity from, String title, String link) throws Exception {
        VideoPlayerActivity player = next(from, VideoPlayerActivity.class);
        assertEquals(title, player.getTitle().toString());
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        // A leading "/" marks a local file path, which the player sets with setVideoPath. Anything
        // else is compared as a URI string.
        assertEquals(link, link.startsWith("/") ? video.getVideoPath() : video.getVideoURIString());
        // START means start() was the last playback call on the view.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    /** Opens a screen from the navigation drawer. */
    public static void show(MainActivity main, int item) throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Phone.settle();
    }

    /** How many columns a grid list shows. */
    public static int columns(View list) {
        // This throws ClassCastException unless the view is a RecyclerView laid out by a
        // GridLayoutManager.
        return ((GridLayoutManager) ((RecyclerView) list).getLayoutManager()).getSpanCount();
    }

    /** The URI that the app shares a file by, given by its path on the phone's storage. */
    public static Uri shared(String path) {
        // Uri.encode keeps "/" and escapes other characters. For example, storage at /sdcard and
        // "Download/a b.mp3" give ".../root/sdcard/Download/a%20b.mp3".
        return Uri.parse("content://com.bribetec.uplay.fileprovider/root" + Uri.encode(Environment.getExternalStorageDirectory() + "/" + path, "/"));
    }

    /** The row of a list (its child) that shows the given text. */
    public static View row(View list, String text) {
        ViewGroup rows = (ViewGroup) list;
        for (int i = 0; i < rows.getChildCount(); i++) {
            // The first child with the text anywhere in its subtree wins, so a text shown on two
            // rows returns the upper one.
            if (texts(rows.getChildAt(i)).contains(text)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("No row " + text + " in " + texts(list));
    }

    /** The texts shown under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown() is false under any hidden ancestor, so a hidden subtree adds nothing. Buttons
        // and EditTexts count, because they are TextViews.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Depth-first, with the parent's own text before its children's.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
