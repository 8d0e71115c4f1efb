/*
 * Loads the TV series catalogue from the server into a grid and lets the user filter it by name as
 * they type. onCreateView builds an empty list, queues the network request, sets the grid layout
 * and attaches an adapter over that list; the request's response later fills the same list and
 * refreshes the adapter. Typing replaces the adapter with one over a filtered copy, so the adapter
 * field may point at either the full list or a filtered one. The grid column count is recalculated
 * from the screen width on configuration changes, and the pending request is cancelled by its tag
 * when the view is destroyed.
 */
package com.bribetec.uplay.tvSeriesPackage;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.bribetec.uplay.moviesPackage.MoviesLoadAdapter;
import com.bribetec.uplay.moviesPackage.MoviesLoadData;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TvSeriesFragment extends Fragment {
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private MoviesLoadAdapter adapter;
    /**
     * Each instance of this fragment has its own, and each onCreateView replaces it with a new
     * empty list.
     */
    private List<MoviesLoadData> dataList;
    View view;
    CustomToast customToast;
    AVLoadingIndicatorView loadingMovies;
    TextView tvMoviesAvailable;
    EditText search;
    ImageButton ibtnSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_tv_series, container, false);

        ((MainActivity) getActivity()).setActionBarTitle("TV Series");

        customToast = new CustomToast();
        loadingMovies = view.findViewById(R.id.loadingTvSeries);
        tvMoviesAvailable = view.findViewById(R.id.tv_tv_series_available);
        search = view.findViewById(R.id.et_tv_series_search);
        ibtnSearch = view.findViewById(R.id.ibtn_tv_series_search);
        recyclerView = view.findViewById(R.id.rv_tv_series_main);

        // The list must exist before getMoviesData queues the request, because the response
        // appends to it.
        dataList = new ArrayList<>();
        // Volley delivers the response on the main thread after onCreateView returns, so adapter
        // below is already set when onResponse calls notifyDataSetChanged.
        getMoviesData();
        setLayoutForRecycler();

        //setting data with recyclerView
        adapter = new MoviesLoadAdapter(getContext(),dataList, "collection");
        recyclerView.setAdapter(adapter);

        ibtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search.setVisibility(View.VISIBLE);
                search.requestFocus();

                //to show keyboard
                InputMethodManager inputMethodManager =(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Opens the soft keyboard on the search field that just received focus; the search
                // button then hides so the field takes its place.
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);

                ibtnSearch.setVisibility(View.GONE);
            }
        });

        //when data changed in editText(search) this method will called
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                List<MoviesLoadData> filterList;
                // Matching is a case-insensitive substring test, e.g. typing "LoSt" keeps an item
                // named "Lost Island".
                if (s.length() > 0){
                    String userInput = s.toString().toLowerCase();
                    filterList = new ArrayList<>();
                    for (int i=0; i < dataList.size(); i++){
                        if (dataList.get(i).getName().toLowerCase().contains(userInput)){
                            filterList.add(dataList.get(i));
                        }
                    }
                }
                else {
                    // An empty query shows the full list itself rather than a copy, so later
                    // additions to dataList appear in this adapter.
                    filterList = dataList;
                }
                // A new adapter is built on every keystroke instead of changing the data of the
                // existing one.
                adapter = new MoviesLoadAdapter(getContext(),filterList, "collection");
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return view;
    }

    private void getMoviesData(){

        String url = getString(R.string.mainUrl)+ "?packageName=movies&movieType=tv_series";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only a status of "ok" reads the data array; any other status, or a missing
                    // field, shows the "not available" text instead.
                    String status = response.getString("status");

                    if(status.equals("ok")){
                        JSONArray dataArray = response.getJSONArray("data");

                        for (int i = 0; i < dataArray.length(); i++){
                            // Each item is parsed in its own try, so one item with a missing field
                            // is skipped and the rest are still added.
                            try {
                                JSONObject moviesData = dataArray.getJSONObject(i);

                                //setting data with using pojo data class
                                MoviesLoadData loadData = new MoviesLoadData(moviesData.getInt("id"),
                                        moviesData.getString("name"),
                                        moviesData.getString("image"),
                                        moviesData.getString("image_back"),
                                        moviesData.getString("trailer"),
                                        moviesData.getString("series_parts"),
                                        moviesData.getString("details"));
                                dataList.add(loadData);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else {
                        tvMoviesAvailable.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    tvMoviesAvailable.setVisibility(View.VISIBLE);
                }

                loadingMovies.setVisibility(View.GONE);
                // If a filter was active, the current adapter holds a filtered copy that does not
                // see the new items, which is why the query is set again below.
                adapter.notifyDataSetChanged();
                // A query typed while the list loaded is applied to it again.
                if (search.length() > 0) {
                    // Setting the same text fires onTextChanged, which rebuilds the filtered list
                    // from the now-filled dataList; the cursor is then moved back to the end.
                    search.setText(search.getText().toString());
                    search.setSelection(search.length());
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // NoConnectionError is a subclass of NetworkError in Volley, so it is tested first
                // to get its own message; an error of any type not listed shows no toast but still
                // hides the spinner.
                if (error instanceof TimeoutError){
                    customToast.showToast(getContext(),"Timeout Error", R.color.colorRed,Gravity.BOTTOM);
                }
                else if (error instanceof NoConnectionError){
                    customToast.showToast(getContext(),"No Internet Connection", R.color.colorRed,Gravity.BOTTOM);

                }
                else if (error instanceof AuthFailureError){
                    customToast.showToast(getContext(),"Authentication Failure", R.color.colorRed,Gravity.BOTTOM);

                }
                else if (error instanceof NetworkError){
                    customToast.showToast(getContext(),"Network Error", R.color.colorRed,Gravity.BOTTOM);

                }
                else if (error instanceof ServerError){
                    customToast.showToast(getContext(),"Server Error", R.color.colorRed,Gravity.BOTTOM);

                }
                else if (error instanceof ParseError){
                    customToast.showToast(getContext(),"Parse Error", R.color.colorRed,Gravity.BOTTOM);

                }
                loadingMovies.setVisibility(View.GONE);
            }
        });

        // The tag lets onDestroyView cancel this request so its callbacks do not touch views after
        // they are gone.
        request.setTag("tagData");
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);

        // The spinner is shown after queueing; because the response is delivered later on the main
        // thread, it cannot be hidden before this line runs.
        loadingMovies.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the span count for the new width, replacing the layout manager rather than
        // changing its span count.
        setLayoutForRecycler();
    }

    private void setLayoutForRecycler() {
        //to change recyclerview layout dynamically
        int width = getContext().getResources().getConfiguration().screenWidthDp;
        // One column for every 135 dp of width, e.g. 411 dp / 135 = 3 columns. A width under 135
        // dp still gets one column.
        int spanCount = Math.max(1, width/135);

        //setting recyclerLayout for Recycler View
        gridLayoutManager = new GridLayoutManager(getContext(),spanCount,RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels every request in the shared queue that carries the "tagData" tag, including one
        // still in flight from this fragment.
        VolleySingleton.getInstance(getActivity()).getRequestQueue().cancelAll("tagData");
    }
}
