/*
 * Tests the TV flow: the country list on the main screen, a country's channel page, and a channel
 * tap that AppRun.assertPlays checks against the channel's title and stream URL. A page built
 * directly for the country code "xx" must show the not-available label and an empty list. The
 * country list must also fill in when the app is left while it is still loading.
 */
package com.bribetec.uplay.tvPackage;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bribetec.uplay.AppRun;
import com.bribetec.uplay.MainActivity;
import com.bribetec.uplay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class TvTest {

    @Test
    public void countryChannelPlaysInTheVideoPlayer() throws Exception {
        MainActivity main = AppRun.open(2);
        // Countries appear in this order, the same as on the radio screen.
        assertEquals(Arrays.asList("United Kingdom", "India"), AppRun.texts(main.findViewById(R.id.rv_tv_main)));
        AppRun.click(AppRun.row(main.findViewById(R.id.rv_tv_main), "India"));
        TvPageActivity page = AppRun.next(main, TvPageActivity.class);
        assertEquals("India", page.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Star Drama", "Cricket Live", "Bollywood Tonight"), AppRun.texts(page.findViewById(R.id.rv_tv_page)));

        AppRun.click(AppRun.row(page.findViewById(R.id.rv_tv_page), "Cricket Live"));
        // assertPlays gets the page, the title expected in the player and the HLS URL expected to
        // play.
        AppRun.assertPlays(page, "Cricket Live", "https://content.example/media/tv/cricket-live.m3u8");
    }

    @Test
    public void aCountryWithNoChannelsShowsNotAvailable() throws Exception {
        // The page is built from its own intent rather than through the main screen; Phone.setUp
        // runs before it, and the extras give the name "Nowhere" and the code "xx".
        Phone.setUp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TvPageActivity.class)
                .putExtra("name", "Nowhere").putExtra("country", "xx");
        TvPageActivity page = Robolectric.buildActivity(TvPageActivity.class, intent).setup().get();
        Phone.settle();
        // With no channels the label is visible and the adapter holds zero items.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_tv_page_available).getVisibility());
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.rv_tv_page)).getAdapter().getItemCount());
    }

    @Test
    public void countriesStillLoadingWhenTheAppIsLeftShowOnReturn() throws Exception {
        ActivityController<MainActivity> app = AppRun.launch(2);
        // AppRun.leaveWhileLoading gets setup as the step to run; once it returns, both countries
        // must be listed.
        AppRun.leaveWhileLoading(app, app::setup);
        assertEquals(Arrays.asList("United Kingdom", "India"), AppRun.texts(app.get().findViewById(R.id.rv_tv_main)));
    }
}
