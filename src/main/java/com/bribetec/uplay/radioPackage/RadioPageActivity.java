/*
 * Shows a grid of radio stations for one country. onCreate reads the title and country from the
 * launching intent, starts a Volley request, and attaches a RadioPageAdapter to the same dataList
 * that the response callback later fills. The response parses each station into RadioPageData,
 * hides the loading indicator and tells the adapter to redraw; failures show a toast instead. The
 * grid's column count is recomputed from the screen width at creation and on each configuration
 * change. Back navigation, from the key or from the action bar's home item, plays a slide-out
 * transition.
 */
package com.bribetec.uplay.radioPackage;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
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

public class RadioPageActivity extends AppCompatActivity {

    /**
     * Intent extra keys. ADAPTER_TYPE is not an extra: it is passed to the adapter as its type, and
     * any value other than "homeRadio" selects the radio_card layout.
     */
    private final String KEY_NAME = "name";
    private final String KEY_COUNTRY = "country";
    private final String ADAPTER_TYPE = "radio";

    /**
     * Both come from the launching intent and are null if the extra is absent; country is used
     * only to build the request URL.
     */
    String name;
    String country;

    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;

    private RadioPageAdapter adapter;
    /**
     * Shared by reference with the adapter, so entries added by the response callback appear once
     * notifyDataSetChanged runs.
     */
    private ArrayList<RadioPageData> dataList;

    AVLoadingIndicatorView loadingRadioPage;
    TextView tvRadioPageAvailable;

    CustomToast customToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_page);

        getSupportActionBar().setElevation(0);

        customToast = new CustomToast();

        Intent intent = getIntent();
        name = intent.getStringExtra(KEY_NAME);
        country = intent.getStringExtra(KEY_COUNTRY);

        getSupportActionBar().setTitle(name);

        loadingRadioPage = findViewById(R.id.loading_radio_page);
        tvRadioPageAvailable = findViewById(R.id.tv_radio_page_available);

        recyclerView = findViewById(R.id.rv_radio_page);

        dataList = new ArrayList<>();
        // The request is only queued here. Volley delivers its result on the main thread after
        // onCreate returns, and by then adapter below has been assigned, so the callback can call
        // notifyDataSetChanged on it.
        getRadioPageData();
        setLayoutForRecycler();

        adapter = new RadioPageAdapter(this, dataList, ADAPTER_TYPE);
        recyclerView.setAdapter(adapter);

    }


    private void getRadioPageData() {
        // A null country extra is concatenated as the text null, which gives country=null in the
        // query.
        String url = getString(R.string.mainUrl) + "?packageName=radio&country=" + country;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // A missing status key throws JSONException, which is caught below;
                            // the list stays empty but the loader is still hidden.
                            boolean status = response.getString("status").equals("ok");

                            if (status) {
                                JSONArray jsonArray = response.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    // Catching per item means one malformed station is skipped
                                    // while the rest are still added.
                                    try {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        RadioPageData radioPageData = new RadioPageData(
                                                jsonObject.getInt("id"),
                                                jsonObject.getString("name"),
                                                jsonObject.getString("image"),
                                                jsonObject.getString("link")
                                        );

                                        dataList.add(radioPageData);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // Any status other than ok shows the not-available message and
                                // adds nothing.
                                tvRadioPageAvailable.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        loadingRadioPage.setVisibility(View.GONE);

                        adapter.notifyDataSetChanged();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // In Volley, NoConnectionError is a subclass of NetworkError, so it has to
                        // be tested before NetworkError or its specific message would never show.
                        // Errors that match none of these types show no toast, but the loader is
                        // still hidden.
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

                        loadingRadioPage.setVisibility(View.GONE);
                    }
                }
        );


        // Adding JsonObjectRequest to Request Queue
        VolleySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
        // Shown after queueing; both callbacks run later on the main thread and hide it, so it
        // stays visible for the whole request.
        loadingRadioPage.setVisibility(View.VISIBLE);
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the layout manager so the column count follows the new screen width, for
        // example after rotation.
        setLayoutForRecycler();
    }


    private void setLayoutForRecycler() {
        // One column per 175dp of screen width
        int recyclerColumns = Math.max(1, this.getApplicationContext().getResources().getConfiguration().screenWidthDp / 175);
        // For example, a width of 411dp gives 411 / 175 = 2 columns, while a 160dp width gives 0,
        // which Math.max raises to 1.
        gridLayoutManager = new GridLayoutManager(this.getApplicationContext(), recyclerColumns, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Calls the superclass directly rather than this class's onBackPressed, so the
            // transition is applied only once, here.
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }
        return super.onOptionsItemSelected(item);
    }

}
