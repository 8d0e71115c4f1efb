/*
 * Shows the top-level TV list as a grid. onCreateView queues a tagged Volley GET for the tv
 * package. Its response listener fills the dataList that TvAdapter already holds, then notifies
 * the adapter. A status other than "ok" or a malformed body reveals the "not available" text, and
 * network errors show a toast; both paths hide the loading indicator. The column count follows the
 * screen width and is recomputed on configuration changes, and onDestroyView cancels the request
 * by its tag.
 */
package com.bribetec.uplay.tvPackage;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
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
import com.bribetec.uplay.MainActivity;
import com.bribetec.uplay.R;
import com.bribetec.uplay.VolleySingleton;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TvMainFragment extends Fragment {

    View view;

    TextView tvTvAvailable;
    CustomToast customToast;
    AVLoadingIndicatorView loadingTv;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView recyclerView;
    private TvAdapter adapter;
    private List<TvData> dataList;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tv_main, container, false);

        // The cast ties this fragment to MainActivity as its host; any other host throws
        // ClassCastException.
        MainActivity activity = (MainActivity) getActivity();
        activity.setActionBarTitle("TV");

        customToast = new CustomToast();

        loadingTv = view.findViewById(R.id.loadingTv);
        tvTvAvailable = view.findViewById(R.id.tv_tv_available);

        recyclerView = view.findViewById(R.id.rv_tv_main);
        dataList = new ArrayList<>();

        // The request is only queued here. Volley delivers its callbacks later on the main thread,
        // after adapter is assigned below, so the listener's notifyDataSetChanged sees a non-null
        // adapter.
        getTvData();
        setLayoutForRecycler();

        adapter = new TvAdapter(getContext(), dataList);
        recyclerView.setAdapter(adapter);


        return view;
    }

    private void getTvData(){
        String mainUrl = getString(R.string.mainUrl);
        String url = mainUrl + "?packageName=tv";
        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only a status of exactly "ok" reads the data array; a missing status or data
                    // key throws JSONException and falls to the outer catch.
                    if (response.getString("status").equals("ok")){
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++){
                            // Per-item try: an entry lacking id, name, country or image is
                            // skipped, and the rest still load.
                            try {
                                JSONObject dataObject = jsonArray.getJSONObject(i);
                                TvData data = new TvData(
                                        dataObject.getInt("id"),
                                        dataObject.getString("name"),
                                        dataObject.getString("country"),
                                        dataObject.getString("image")
                                );
                                dataList.add(data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        tvTvAvailable.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    tvTvAvailable.setVisibility(View.VISIBLE);
                }
                loadingTv.setVisibility(View.GONE);
                // Runs on every parsed response, including the unavailable branches, so the grid
                // redraws with whatever items were added.
                adapter.notifyDataSetChanged();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Volley's NoConnectionError extends NetworkError, so it must be tested before
                // NetworkError or it would show the generic network message. Error types not
                // listed here show no toast, but the loader is still hidden.
                if (error instanceof TimeoutError) {
                    customToast.showToast(getContext(), "Timeout Error", R.color.colorRed, Gravity.BOTTOM);
                } else if (error instanceof NoConnectionError) {
                    customToast.showToast(getContext(), "No Internet Connection", R.color.colorRed, Gravity.BOTTOM);
                } else if (error instanceof AuthFailureError) {
                    customToast.showToast(getContext(), "Authentication Failure", R.color.colorRed, Gravity.BOTTOM);
                } else if (error instanceof NetworkError) {
                    customToast.showToast(getContext(), "Network Error", R.color.colorRed, Gravity.BOTTOM);
                } else if (error instanceof ServerError) {
                    customToast.showToast(getContext(), "Server Error", R.color.colorRed, Gravity.BOTTOM);
                } else if (error instanceof ParseError) {
                    customToast.showToast(getContext(), "Parse Error", R.color.colorRed, Gravity.BOTTOM);
                }

                loadingTv.setVisibility(View.GONE);
            }
        });

        // This tag is what onDestroyView passes to cancelAll, so both strings must match.
        jor.setTag("tagData");
        VolleySingleton.getInstance(getContext()).addToRequestQueue(jor);
        // Shown after queuing; because the callbacks arrive later on the main thread, this still
        // runs before they hide it.
        loadingTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the grid manager so the column count follows the new width; the data list and
        // adapter stay as they are.
        setLayoutForRecycler();

    }

    private void setLayoutForRecycler() {
        Configuration configuration = getContext().getResources().getConfiguration();
        int screenWidthDp = configuration.screenWidthDp; //The current width of the available screen space, in dp units,
        final int thumbnailWidth = 175;
        // Integer division rounds down: a 411dp screen gives 411/175 = 2 columns and an 800dp
        // screen gives 4. Math.max keeps at least one column below 175dp.
        int noOfColumns = Math.max(1, screenWidthDp / thumbnailWidth); //Calculate your number of column
        gridLayoutManager = new GridLayoutManager(getContext(), noOfColumns, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling by tag stops a late response from reaching listeners that touch this
        // fragment's released views.
        VolleySingleton.getInstance(getActivity()).getRequestQueue().cancelAll("tagData");
    }
}
