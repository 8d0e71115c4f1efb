/*
 * Shows radio stations in a responsive grid, loading them from the server with Volley.
 * onCreateView creates an empty list, starts the request, sets the grid layout and attaches a
 * RadioAdapter over that same list. The response later appends parsed stations to the list and
 * calls notifyDataSetChanged, and the error path shows a toast for known Volley error types. The
 * span count is recomputed on configuration changes, and onDestroyView cancels the tagged request.
 */
package com.bribetec.uplay.radioPackage;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class RadioMainFragment extends Fragment {

    private List<RadioData> dataList;
    private RadioAdapter adapter;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    CustomToast customToast;
    View view;
    AVLoadingIndicatorView loadingRadio;
    TextView tvRadioAvailable;

    public RadioMainFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_radio_main, container, false);

        ((MainActivity)(getActivity())).setActionBarTitle("Radio");
        customToast = new CustomToast();

        loadingRadio=view.findViewById(R.id.loadingRadio);
        tvRadioAvailable=view.findViewById(R.id.tv_radio_available);

        recyclerView=view.findViewById(R.id.rv_radio_main);

        // This one list instance is shared with the adapter; the response handler appends to it
        // rather than replacing it.
        dataList= new ArrayList<>();


        // Called before the adapter exists although the callbacks use it; this works because
        // Volley delivers the response on the main thread only after onCreateView has returned.
        getRadioData();

        setLayoutForRecycler();

        adapter=new RadioAdapter(getContext(), dataList);

        recyclerView.setAdapter(adapter);

        return view;
    }

    private void getRadioData() {
        // The query parameter asks the shared endpoint for the radio package's data.
        String url=getString(R.string.mainUrl)+"?packageName=radio";

        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only status "ok" fills the list; any other status shows
                            // tv_radio_available, and a missing status or data key throws
                            // JSONException, caught below, leaving the list empty.
                            if(response.getString("status").equals("ok")){
                                JSONArray jsonArray = response.getJSONArray("data");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // The per-item catch means a station with a missing field or a
                                    // non-integer id is skipped while the rest still load.
                                    try {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        RadioData radioData= new RadioData(
                                                jsonObject.getInt("id"),
                                                jsonObject.getString("name"),
                                                jsonObject.getString("country"),
                                                jsonObject.getString("image")
                                        );
                                        dataList.add(radioData);


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }else {
                                tvRadioAvailable.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after every parsing branch, so the spinner hides and the grid
                        // refreshes even when parsing failed.
                        loadingRadio.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Order matters: NoConnectionError extends NetworkError in Volley, so it
                        // must be tested first; error types not listed show no toast but still
                        // hide the spinner.
                        if (error instanceof TimeoutError) {
                            customToast.showToast(getContext(),"Timeout Error", R.color.colorRed, Gravity.BOTTOM);
                        } else if (error instanceof NoConnectionError) {
                            customToast.showToast(getContext(),"No Internet Connection", R.color.colorRed, Gravity.BOTTOM);
                        } else if (error instanceof AuthFailureError) {
                            customToast.showToast(getContext(),"Authentication Failure", R.color.colorRed, Gravity.BOTTOM);
                        } else if (error instanceof NetworkError) {
                            customToast.showToast(getContext(),"Network Error", R.color.colorRed, Gravity.BOTTOM);
                        } else if (error instanceof ServerError) {
                            customToast.showToast(getContext(),"Server Error", R.color.colorRed, Gravity.BOTTOM);
                        } else if (error instanceof ParseError) {
                            customToast.showToast(getContext(),"Parse Error", R.color.colorRed, Gravity.BOTTOM);
                        }
                        loadingRadio.setVisibility(View.GONE);
                    }
                }
        );


        // The tag lets onDestroyView cancel this request, so no callback touches the views after
        // they are gone.
        jsonObjectRequest.setTag("tagData");

        VolleySingleton.getInstance(getContext()).addToRequestQueue(jsonObjectRequest);

        // Shown after queueing; the response cannot hide it first, because delivery is posted to
        // the main thread.
        loadingRadio.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs only when the configuration changes without the view being rebuilt, so the column
        // count follows the new width.
        setLayoutForRecycler();
    }

    private void setLayoutForRecycler(){
        // One column per 175 dp of width: 411 dp gives 2 columns, and anything under 175 dp gives
        // 0, which max raises to 1 because a grid needs at least one span.
        int spanCount=Math.max(1, getContext().getResources().getConfiguration().screenWidthDp/175);
        gridLayoutManager=new GridLayoutManager(getContext(), spanCount,GridLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels every request tagged "tagData" in the shared queue, so no response or error
        // callback reaches this fragment's destroyed views.
        VolleySingleton.getInstance(getActivity()).getRequestQueue().cancelAll("tagData");
    }
}
