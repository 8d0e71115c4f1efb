/*
 * Robolectric tests of the movies and TV series screens, which list titles from a server, filter
 * them by search, open a detail page and hand a chosen title to the player. tab() selects a tab of
 * the Movies pager and returns that tab's fragment view, so a test can read each tab's list in
 * turn. The detail page, MoviesPageActivity, serves single movies, collections and series; for
 * series a season spinner picks which episodes are listed. Played items are checked through
 * AppRun.assertPlays() with a media address built from MEDIA and a file name.
 */
package com.bribetec.uplay.moviesPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bribetec.uplay.AppRun;
import com.bribetec.uplay.MainActivity;
import com.bribetec.uplay.R;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class MoviesTest {

    /**
     * Base of the media addresses that the played movies and episodes must have.
     */
    private static final String MEDIA = "https://content.example/media/movies/";

    /** Selects the Movies tab at the given position and returns its page. */
    private static View tab(MainActivity main, int position) throws Exception {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(position).select();
        // Phone.settle() runs after the tab is selected, before the fragment's view is read.
        Phone.settle();
        ViewPager pager = main.findViewById(R.id.view_pager);
        // The pager's adapter is asked for the fragment at this position; requireView() fails if
        // that fragment has no view yet.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).requireView();
    }

    @Test
    public void tabsSearchAndAMoviePageWithTrailerAndPlay() throws Exception {
        MainActivity main = AppRun.open(4);
        assertEquals(Arrays.asList("All", "New", "Animation", "Collection"), AppRun.texts(main.findViewById(R.id.tabs)));
        assertEquals(Arrays.asList("The Long Road", "City Lights", "Robot Garden"), AppRun.texts(tab(main, 1).findViewById(R.id.rv_movies_load)));
        assertEquals(Arrays.asList("Paper Dragons", "Robot Garden"), AppRun.texts(tab(main, 2).findViewById(R.id.rv_movies_load)));
        assertEquals(Arrays.asList("Star Voyage Collection", "Heist Trilogy"), AppRun.texts(tab(main, 3).findViewById(R.id.rv_movies_load)));
        View page = tab(main, 0);
        RecyclerView all = page.findViewById(R.id.rv_movies_load);
        // The All tab holds five movies, but only the four attached rows are read by texts().
        assertEquals(5, all.getAdapter().getItemCount());
        assertEquals(Arrays.asList("The Long Road", "Ocean Deep", "City Lights", "Paper Dragons"), AppRun.texts(all));

        AppRun.click(page.findViewById(R.id.ibtn_movies_search));
        ((EditText) page.findViewById(R.id.et_movies_search)).setText("LONG");
        Phone.settle();
        assertEquals(Arrays.asList("The Long Road"), AppRun.texts(all));

        AppRun.click(AppRun.row(all, "The Long Road"));
        MoviesPageActivity movie = AppRun.next(main, MoviesPageActivity.class);
        // The details line joins year, genre and running time with " | ", and the director and
        // stars lines use "  :  " after their labels.
        assertEquals(Arrays.asList("2021 | Drama | 1h 52m", "Two brothers cross the country to bury their father.",
                "Directors  :  Anna Grey", "Stars  :  Tom Hale, Ben Hale"), Arrays.asList(
                text(movie, R.id.tv_movies_page_details), text(movie, R.id.tv_movies_page_description),
                text(movie, R.id.tv_movies_page_director), text(movie, R.id.tv_movies_page_stars)));
        AppRun.click(movie.findViewById(R.id.btn_play_trailer));
        Intent trailer = shadowOf(movie).getNextStartedActivity();
        // The trailer opens as a "vnd.youtube:" intent carrying the trailer's id.
        assertEquals("vnd.youtube:LongRoad001", trailer.getDataString());
        AppRun.click(movie.findViewById(R.id.fab_play_movie));
        AppRun.assertPlays(movie, "The Long Road", MEDIA + "the-long-road.mp4");
    }

    @Test
    public void listsStillLoadingWhenTheAppIsLeftShowOnReturn() throws Exception {
        ActivityController<MainActivity> app = AppRun.launch(4);
        // AppRun.leaveWhileLoading() wraps the setup, later a tab selection and then a drawer
        // pick; after each, the lists must still fill.
        AppRun.leaveWhileLoading(app, app::setup);
        MainActivity main = app.get();
        assertEquals(Arrays.asList("The Long Road", "City Lights", "Robot Garden"), AppRun.texts(tab(main, 1).findViewById(R.id.rv_movies_load)));
        AppRun.leaveWhileLoading(app, () -> ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select());
        assertEquals(Arrays.asList("Star Voyage Collection", "Heist Trilogy"), AppRun.texts(tab(main, 3).findViewById(R.id.rv_movies_load)));

        // The drawer item nav_tv_series switches the main screen to the TV series list.
        AppRun.leaveWhileLoading(app, () -> ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_tv_series, 0));
        assertEquals(Arrays.asList("Castle Stories", "Space Cadets"), AppRun.texts(main.findViewById(R.id.rv_tv_series_main)));
    }

    @Test
    @Config(qualifiers = "w120dp")
    public void aNarrowWindowShowsOneColumn() throws Exception {
        MainActivity main = AppRun.open(4);
        // All four movie tabs are checked, from the last to the first, before the TV series list.
        for (int position = 3; position >= 0; position--) {
            assertEquals(1, AppRun.columns(tab(main, position).findViewById(R.id.rv_movies_load)));
        }
        AppRun.show(main, R.id.nav_tv_series);
        assertEquals(1, AppRun.columns(main.findViewById(R.id.rv_tv_series_main)));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aCollectionsPartPlaysInTheVideoPlayer() throws Exception {
        MainActivity main = AppRun.open(4);
        AppRun.click(AppRun.row(tab(main, 3).findViewById(R.id.rv_movies_load), "Star Voyage Collection"));
        MoviesPageActivity collection = AppRun.next(main, MoviesPageActivity.class);
        View parts = collection.findViewById(R.id.rv_movies_page);
        // Part rows give their number and then their title.
        assertEquals(Arrays.asList("1", "Star Voyage", "2", "Star Voyage II", "3", "Star Voyage III"), AppRun.texts(parts));
        // A collection hides the season spinner and does not show the play button; its parts are
        // played from their own rows.
        assertEquals(View.GONE, collection.findViewById(R.id.spinner_season).getVisibility());
        assertNotEquals(View.VISIBLE, collection.findViewById(R.id.fab_play_movie).getVisibility());

        AppRun.click(AppRun.row(parts, "Star Voyage II").findViewById(R.id.ibtn_movies_page_play_collection));
        AppRun.assertPlays(collection, "Star Voyage II", MEDIA + "star-voyage-ii.mp4");
    }

    @Test
    public void tvSeriesSearchSeasonsAndEpisodePlays() throws Exception {
        MainActivity main = AppRun.open(5);
        View list = main.findViewById(R.id.rv_tv_series_main);
        assertEquals(Arrays.asList("Castle Stories", "Space Cadets"), AppRun.texts(list));
        AppRun.click(main.findViewById(R.id.ibtn_tv_series_search));
        ((EditText) main.findViewById(R.id.et_tv_series_search)).setText("castle");
        Phone.settle();
        assertEquals(Arrays.asList("Castle Stories"), AppRun.texts(list));

        AppRun.click(AppRun.row(list, "Castle Stories"));
        MoviesPageActivity series = AppRun.next(main, MoviesPageActivity.class);
        View episodes = series.findViewById(R.id.rv_movies_page);
        assertEquals(Arrays.asList("1", "Castle Stories S1E1", "2", "Castle Stories S1E2", "3", "Castle Stories S1E3"), AppRun.texts(episodes));
        MaterialSpinner seasons = series.findViewById(R.id.spinner_season);
        // The series has seasons 1 and 2, and season 1's three episodes are listed first.
        assertEquals(Arrays.asList("1", "2"), seasons.getItems());
        seasons.expand();
        // Position 0 of the dropdown gives season 2 here, so the season already shown is not in
        // the dropdown.
        seasons.getListView().performItemClick(null, 0, 0);
        Phone.settle();
        assertEquals("2", seasons.getText().toString());
        assertEquals(Arrays.asList("1", "Castle Stories S2E1", "2", "Castle Stories S2E2"), AppRun.texts(episodes));

        AppRun.click(AppRun.row(episodes, "Castle Stories S2E2").findViewById(R.id.ibtn_movies_page_play_collection));
        AppRun.assertPlays(series, "Castle Stories S2E2", MEDIA + "castle-stories-s2e2.mp4");
    }

    @Test
    public void aSeasonWithAnEpisodeLackingItsLinkIsLeftOutOfTheSpinner() throws Exception {
        MainActivity main = AppRun.open(5);
        AppRun.click(AppRun.row(main.findViewById(R.id.rv_tv_series_main), "Space Cadets"));
        MoviesPageActivity series = AppRun.next(main, MoviesPageActivity.class);
        MaterialSpinner seasons = series.findViewById(R.id.spinner_season);
        // Season 2 of Space Cadets is left out, so the spinner offers only 1 and 3 and position 0
        // of the dropdown gives season 3.
        assertEquals(Arrays.asList("1", "3"), seasons.getItems());
        seasons.expand();
        seasons.getListView().performItemClick(null, 0, 0);
        Phone.settle();
        assertEquals("3", seasons.getText().toString());
        assertEquals(Arrays.asList("1", "Space Cadets S3E1"), AppRun.texts(series.findViewById(R.id.rv_movies_page)));
    }
}
