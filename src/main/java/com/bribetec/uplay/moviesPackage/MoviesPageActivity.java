/*
 * Builds a detail screen for one movie or one collection from the launching intent's string
 * extras. The poster and banner load through Glide. The "details" JSON is parsed by Gson into
 * MoviesPageData, which fills the text rows. For a single movie, the play button passes name and
 * link to VideoPlayerActivity. For type "collection" or "homeCollection", link is instead a JSON
 * document of seasons and episodes: it is turned into TvSeasonsData entries, a spinner lists the
 * season names, and picking one swaps the RecyclerView's MoviesLoadAdapter. The trailer button
 * tries the YouTube app first and falls back to the web page.
 */
package com.bribetec.uplay.moviesPackage;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bribetec.uplay.R;
import com.bribetec.uplay.videoPlayer.VideoPlayerActivity;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoviesPageActivity extends AppCompatActivity {

    /**
     * Filled from intent extras in onCreate; link is either a playable address for one movie or a
     * JSON document for a collection, depending on type.
     */
    String name,image,imageBack,type,link,trailer,details;
    TextView tvDetails,tvDescription,tvDirector,tvStars;
    private MoviesLoadAdapter adapter;
    MaterialSpinner spinner;
    ImageView imageViewMoviesPage;
    FloatingActionButton fabPlayMovie;
    Button btnPlayTrailer;

    /**
     * Static, so one list serves every instance; each onCreate assigns a new list, and the spinner
     * listener reads it by position.
     */
    private static List<TvSeasonsData> dataList;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private MoviesPageData moviesPageData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies_page);
        Toolbar toolbar = findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        image = intent.getStringExtra("image");
        imageBack = intent.getStringExtra("imageBack");
        trailer = intent.getStringExtra("trailer");
        type = intent.getStringExtra("type");
        details = intent.getStringExtra("details");

        link = intent.getStringExtra("link");
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.toolbar_layout);
        collapsingToolbarLayout.setTitle(name);
        //JSON Data
        Gson gson = new Gson();
        try{
            // An empty extra becomes an empty JSON object before parsing; any exception from
            // parsing falls back to four empty strings in the catch below.
            if (details.equals("")) {
                details = "{}";
            }
            moviesPageData = gson.fromJson(details, new TypeToken<MoviesPageData>() {
            }.getType());
        }
        catch (Exception e)
        {
            // With every field empty, the director and stars checks below hide both rows.
            moviesPageData = new MoviesPageData("","","","");
        }

        tvDetails = findViewById(R.id.tv_movies_page_details);
        tvDescription = findViewById(R.id.tv_movies_page_description);
        tvDirector = findViewById(R.id.tv_movies_page_director);
        tvStars = findViewById(R.id.tv_movies_page_stars);
        spinner = findViewById(R.id.spinner_season);
        fabPlayMovie = findViewById(R.id.fab_play_movie);
        btnPlayTrailer = findViewById(R.id.btn_play_trailer);

        tvDetails.setText(moviesPageData.getDetails());
        tvDescription.setText(moviesPageData.getDescription());
        // An empty director hides the whole row instead of showing a bare label; stars follow the
        // same rule.
        if(moviesPageData.getDirector().equals(""))
            tvDirector.setVisibility(View.GONE);
        else
            tvDirector.setText("Directors  :  " + moviesPageData.getDirector());

        if(moviesPageData.getStars().equals(""))
            tvStars.setVisibility(View.GONE);
        else
            tvStars.setText("Stars  :  " + moviesPageData.getStars());

        fabPlayMovie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single-movie playback: link is passed as-is, with the fixed type "movies"
                // telling the player what it receives.
                Intent intent = new Intent(MoviesPageActivity.this, VideoPlayerActivity.class);
                intent.putExtra("type", "movies");
                intent.putExtra("title",name);
                intent.putExtra("link", link);
                startActivity(intent);
            }
        });

        if(trailer.equals(""))
        {
            btnPlayTrailer.setVisibility(View.GONE);
        }else
        {
            btnPlayTrailer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // trailer holds a YouTube video id; for id "abc" the app is asked for
                    // "vnd.youtube:abc", and if no activity handles that scheme the catch opens
                    // the watch?v=abc web address instead.
                    Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:"+trailer));
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v="+trailer));
                    try {
                        startActivity(appIntent);
                    } catch (ActivityNotFoundException ex) {
                        startActivity(webIntent);
                    }
                }
            });
        }
        imageViewMoviesPage = findViewById(R.id.image_view_movies_page);
        // Glide is tied to the application context, so these loads follow the app's lifecycle
        // rather than this activity's.
        Glide.with(getApplicationContext()).load(image).into(imageViewMoviesPage);
        ImageView imageViewMoviesPageBack = findViewById(R.id.image_view_movies_page_banner);
        Glide.with(getApplicationContext()).load(imageBack).into(imageViewMoviesPageBack);
        recyclerView = findViewById(R.id.rv_movies_page);
        dataList = new ArrayList<>();
        if(type.equals("collection") || type.equals("homeCollection")){

            List<String> seasons = new ArrayList<>();
            // A collection has no single playable link, so the play button is hidden and episodes
            // are played from the list instead.
            fabPlayMovie.hide();
            JSONArray jsonArray = null;
            try {
                // Expected shape is {"data":[{"season_no":..., "episodes":[{"name":...,
                // "link":...}]}]}; if this outer parse fails, control jumps to the outer catch,
                // which hides the spinner.
                jsonArray = new JSONObject(link).getJSONArray("data");
                for(int i = 0;i<jsonArray.length();i++)
                {
                    List<MoviePartsData> moviePartsData = new ArrayList<>();
                    // A malformed season is skipped on its own and the loop goes on. The season is
                    // added to both dataList and seasons only after it parses fully, so spinner
                    // position p always matches dataList.get(p).
                    try {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // This local name shadows the title field and holds the season label.
                        String name = object.getString("season_no");
                        JSONArray episodes = object.getJSONArray("episodes");
                        for(int j = 0;j<episodes.length();j++)
                        {
                            // Episodes are numbered from 1: index j = 0 becomes part 1.
                            moviePartsData.add(new MoviePartsData(j+1,
                                    episodes.getJSONObject(j).getString("name"),
                                    episodes.getJSONObject(j).getString("link")));
                        }
                        dataList.add(new TvSeasonsData(i,name,moviePartsData));
                        seasons.add(name);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                spinner.setItems(seasons);

                spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {

                    @Override
                    public void onItemSelected(MaterialSpinner view, int position, long id, String item) {

                        // Each selection builds a new adapter over that season's parts and
                        // replaces the one on the list.
                        adapter = new MoviesLoadAdapter(MoviesPageActivity.this,dataList.get(position).getMoviePartsData());
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                });
                // If seasons is empty, the || stops before dataList.get(0) runs. A first season
                // literally named "collection" is shown as a flat list with no season picker.
                if(seasons.isEmpty() || dataList.get(0).getName().equals("collection"))
                {
                    spinner.setVisibility(View.GONE);
                }
                setLayoutForRecycler();

                // The first season is shown before any selection, because the spinner listener
                // only runs on a user pick.
                if (!dataList.isEmpty()) {
                    adapter = new MoviesLoadAdapter(MoviesPageActivity.this,dataList.get(0).getMoviePartsData());
                    recyclerView.setAdapter(adapter);
                }
            } catch (JSONException e) {
                spinner.setVisibility(View.GONE);
            }


        }
        else
        {
            spinner.setVisibility(View.GONE);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayoutForRecycler();
    }

    private void setLayoutForRecycler()
    {
        // One span in a vertical grid lays the items out as a plain one-column list.
        int spanCount = 1;
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), spanCount, LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // The fade replaces the default transition when leaving the screen.
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, closes the screen like back and uses the
        // same fade.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        return super.onOptionsItemSelected(item);
    }
}
