/*
 * Checks the Live screen (start screen 1). The channel list must load. A tapped channel or a typed
 * stream URL must open the video player, while a blank URL keeps the dialog open with its error.
 * Channels requested just before the app is left must still show on return.
 */
package com.bribetec.uplay.livePackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.bribetec.uplay.AppRun;
import com.bribetec.uplay.MainActivity;
import com.bribetec.uplay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    @Test
    public void channelAndTypedStreamPlayInTheVideoPlayer() throws Exception {
        MainActivity main = AppRun.open(1);
        // texts returns the shown titles in layout order, so this checks both the three channels
        // and their order.
        assertEquals(Arrays.asList("World News 24", "Nature Cam", "Music Live"), AppRun.texts(main.findViewById(R.id.rv_live_main)));
        AppRun.click(AppRun.row(main.findViewById(R.id.rv_live_main), "Nature Cam"));
        AppRun.assertPlays(main, "Nature Cam", "https://content.example/media/live/nature-cam.m3u8");

        AppRun.click(main.findViewById(R.id.ibtn_network_stream));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_network_stream)).setText("  https://streams.example/cam.m3u8 ");
        AppRun.click(dialog.findViewById(R.id.btn_network_stream));
        // The surrounding spaces are trimmed, and the bare URL serves as both the player's title
        // and its link.
        AppRun.assertPlays(main, "https://streams.example/cam.m3u8", "https://streams.example/cam.m3u8");
    }

    @Test
    public void aBlankStreamUrlIsRefused() throws Exception {
        MainActivity main = AppRun.open(1);
        AppRun.click(main.findViewById(R.id.ibtn_network_stream));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_network_stream)).setText("   ");
        AppRun.click(dialog.findViewById(R.id.btn_network_stream));

        assertEquals(View.VISIBLE, dialog.findViewById(R.id.error_network_stream).getVisibility());
        assertTrue(dialog.isShowing());
        // No started activity means the video player was never asked for.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void channelsStillLoadingWhenTheAppIsLeftShowOnReturn() throws Exception {
        ActivityController<MainActivity> app = AppRun.launch(1);
        // setup creates and resumes the activity while the servers hold their answers. The app is
        // stopped before they reply, and the list must still fill in by resume.
        AppRun.leaveWhileLoading(app, app::setup);
        assertEquals(Arrays.asList("World News 24", "Nature Cam", "Music Live"), AppRun.texts(app.get().findViewById(R.id.rv_live_main)));
    }
}
