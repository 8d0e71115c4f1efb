/*
 * Lists the items of one TV country page in a grid, using the name and country extras that
 * TvAdapter puts on the intent. onCreate sets the title from name and queues a Volley GET filtered
 * by country. It then hands the empty dataList to a TvPageAdapter created with the "tv" type, and
 * the response listener later fills that same list and notifies the adapter. Error toasts, column
 * sizing and configuration handling follow the same scheme as TvMainFragment, and both back paths
 * finish with a slide-out animation.
 */
package com.bribetec.uplay.tvPackage;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bribetec.uplay.CustomToast;
import com.bribetec.uplay.R;
import com.bribetec.uplay.VolleySingleton;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TvPageActivity extends AppCompatActivity {

    String name;
    String country;

    TextView tvTvPageAvailable;
    CustomToast customToast;
    AVLoadingIndicatorView loadingTvPage;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView recyclerView;
    private TvPageAdapter adapter;
    private ArrayList<TvPageData> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_page);
        // getSupportActionBar is used unchecked here and below, so the theme must provide an
        // action bar.
        getSupportActionBar().setElevation(0);

        customToast = new CustomToast();

        Intent intent = getIntent();
        // These extras are set by TvAdapter's card click. Each is null when the activity is
        // started without them, and a null country is appended to the URL as the text "null".
        name = intent.getStringExtra("name");
        country = intent.getStringExtra("country");


        getSupportActionBar().setTitle(name);

        loadingTvPage = findViewById(R.id.loading_tv_page);
        tvTvPageAvailable = findViewById(R.id.tv_tv_page_available);

        recyclerView = findViewById(R.id.rv_tv_page);
        dataList = new ArrayList<>();

        getTvPageData();
        setLayoutForRecycler();

        // The listener fills this same list object and then calls notifyDataSetChanged, so no new
        // list is ever handed over.
        adapter = new TvPageAdapter(this, dataList, "tv");
        recyclerView.setAdapter(adapter);

    }

    private void getTvPageData(){
        String mainUrl = getString(R.string.mainUrl);
        // The country is concatenated as it is; for example, "uk" gives
        // mainUrl?packageName=tv&country=uk.
        String url = mainUrl + "?packageName=tv&country=" + country;
        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Same rules as the main list: only status "ok" reads data, and a missing key
                    // falls to the outer catch and shows the unavailable text.
                    if (response.getString("status").equals("ok")){
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++){
                            // An item missing id, name, image or link is logged and skipped, while
                            // the others still load.
                            try {
                                JSONObject dataObject = jsonArray.getJSONObject(i);
                                TvPageData data = new TvPageData(
                                        dataObject.getInt("id"),
                                        dataObject.getString("name"),
                                        dataObject.getString("image"),
                                        dataObject.getString("link")
                                );
                                dataList.add(data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        tvTvPageAvailable.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    tvTvPageAvailable.setVisibility(View.VISIBLE);
                }
                loadingTvPage.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Tested before NetworkError because Volley's NoConnectionError is a subclass of
                // it; the toasts use the application context.
                if (error instanceof TimeoutError) {
                    customToast.showToast(getApplicationContext(), "Timeout Error", R.color.colorRed, Gravity.BOTTOM);
                } else if (error instanceof NoConnectionError) {
                    customToast.showToast(getApplicationContext(), "No Internet Connection", R.color.colorRed, Gravity.BOTTOM);
                } else if (error instanceof AuthFailureError) {
                    customToast.showToast(getApplicationContext(), "Authentication Failure", R.color.colorRed, Gravity.BOTTOM);
                } else if (error instanceof NetworkError) {
                    customToast.showToast(getApplicationContext(), "Network Error", R.color.colorRed, Gravity.BOTTOM);
                } else if (error instanceof ServerError) {
                    customToast.showToast(getApplicationContext(), "Server Error", R.color.colorRed, Gravity.BOTTOM);
                } else if (error instanceof ParseError) {
                    customToast.showToast(getApplicationContext(), "Parse Error", R.color.colorRed, Gravity.BOTTOM);
                }

                loadingTvPage.setVisibility(View.GONE);
            }
        });

        // Queued on the shared Volley queue; the indicator is shown right after, before any
        // callback can run on the main thread.
        VolleySingleton.getInstance(this).addToRequestQueue(jor);
        loadingTvPage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayoutForRecycler();

    }

    private void setLayoutForRecycler() {
        Configuration configuration = getApplicationContext().getResources().getConfiguration();
        int screenWidthDp = configuration.screenWidthDp; //The current width of the available screen space, in dp units,
        final int thumbnailWidth = 175;
        // Same sizing as the main list: for example, 600dp / 175 gives 3 columns, and never fewer
        // than 1.
        int noOfColumns = Math.max(1, screenWidthDp / thumbnailWidth); //Calculate your number of column
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), noOfColumns, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
    }


    @Override
    public void onBackPressed() {
        // Plays the slide-out transition after finishing, the reverse of the slide-in TvAdapter
        // uses when opening this screen.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Calls super.onBackPressed directly, bypassing this class's override, so the transition
        // is set again here.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            overridePendingTransition( R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }
        return super.onOptionsItemSelected(item);
    }
}
