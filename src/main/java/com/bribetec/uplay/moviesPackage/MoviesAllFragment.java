/*
 * Shows every movie from the server in a grid and filters it by name as the user types.
 * onCreateView queues a Volley GET and binds an adapter to dataList. The response later appends to
 * that list and notifies the adapter. Each keystroke builds a filtered list and a fresh adapter.
 * If a query is already typed when data arrives, the response writes the text back into the field
 * to rerun the filter. Requests carry the tag "tagData" and are cancelled in onDestroyView.
 * Failures appear as coloured toasts.
 */
package com.bribetec.uplay.moviesPackage;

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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoviesAllFragment extends Fragment {
    ImageButton ibtnSearch;
    AVLoadingIndicatorView loadingMovies;
    TextView tvMoviesAvailable;
    View view;
    private RecyclerView recyclerView;
    EditText search;
    /**
     * Shows the red error messages chosen in onErrorResponse.
     */
    CustomToast customToast;
    private GridLayoutManager gridLayoutManager;
    /**
     * Each instance has its own list; each onCreateView replaces it with a new empty list.
     */
    private List<MoviesLoadData> dataList;
    private MoviesLoadAdapter adapter;

    public MoviesAllFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_movies_load, container, false);
        loadingMovies = view.findViewById(R.id.loadingMovies);
        tvMoviesAvailable = view.findViewById(R.id.tv_movies_available);
        search = view.findViewById(R.id.et_movies_search);
        ibtnSearch = view.findViewById(R.id.ibtn_movies_search);
        customToast = new CustomToast();
        recyclerView = view.findViewById(R.id.rv_movies_load);
        dataList = new ArrayList<>();
        // The request only queues here. Its response calls adapter.notifyDataSetChanged, so the
        // adapter is created a few lines down in this method.
        getMoviesData();
        setLayoutForRecycler();
        // The adapter starts out holding dataList itself, so rows the response appends appear once
        // it is notified.
        adapter = new MoviesLoadAdapter(getContext(), dataList, "all");
        recyclerView.setAdapter(adapter);

        ibtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reveals and focuses the search field and toggles the soft keyboard. The button
                // then hides, and nothing in this class shows it again.
                search.setVisibility(View.VISIBLE);
                search.requestFocus();
                InputMethodManager imm = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                ibtnSearch.setVisibility(View.GONE);
            }
        });
        //search movies event set up
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                List<MoviesLoadData> dataListSearchCopy;
                // Case-insensitive substring match on the name, e.g. the query "Man" becomes "man"
                // and keeps "Iron Man" and "Batman".
                if (charSequence.length() > 0) {
                    String charSequenceString = charSequence.toString().toLowerCase();
                    dataListSearchCopy = new ArrayList<>();
                    for (int k = 0; k < dataList.size(); k++) {
                        String tempName = dataList.get(k).getName().toLowerCase();
                        if (tempName.contains(charSequenceString)) {
                            dataListSearchCopy.add(dataList.get(k));
                        }
                    }
                } else {
                    // An empty query reuses dataList itself rather than a copy, so rows the
                    // response adds later still reach this adapter.
                    dataListSearchCopy = dataList;
                }
                // A new adapter on each keystroke; the field then points at the filtered adapter,
                // and a later server response filters the loaded list again.
                adapter = new MoviesLoadAdapter(getContext(), dataListSearchCopy, "all");
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        return view;
    }

    private void getMoviesData() {
        // The base address comes from the mainUrl string resource; movieType=all selects the whole
        // catalogue.
        String getContentUrl = getString(R.string.mainUrl) + "?packageName=movies&movieType=all";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, getContentUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getString throws if "status" is missing, which lands in the outer
                            // catch and shows the empty-state text.
                            String status = response.getString("status");
                            if (status.equals("ok")) {
                                JSONArray jsonArray = response.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        // Each item has its own try, so a movie lacking any of the
                                        // seven keys is skipped while the rest still load.
                                        JSONObject JSonObjectData = jsonArray.getJSONObject(i);
                                        MoviesLoadData data = new MoviesLoadData(
                                                JSonObjectData.getInt("id"),
                                                JSonObjectData.getString("name"),
                                                JSonObjectData.getString("image"),
                                                JSonObjectData.getString("image_back"),
                                                JSonObjectData.getString("trailer"),
                                                JSonObjectData.getString("link"),
                                                JSonObjectData.getString("details"));
                                        // Rows go into the full list, never into a filtered copy;
                                        // filtering happens only in the text watcher.
                                        dataList.add(data);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // Any status other than "ok" leaves the list empty and shows the
                                // empty-state text.
                                tvMoviesAvailable.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tvMoviesAvailable.setVisibility(View.VISIBLE);
                        }
                        loadingMovies.setVisibility(View.GONE);
                        // If a search ran earlier, this field points at an adapter over a filtered
                        // copy, so the new rows only appear after the refilter below.
                        adapter.notifyDataSetChanged();
                        // A query typed while the list loaded is applied to it again.
                        if (search.length() > 0) {
                            // Writing the same text back fires onTextChanged, which filters the
                            // now-filled list. setSelection then puts the cursor back at the end.
                            search.setText(search.getText().toString());
                            search.setSelection(search.length());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // NoConnectionError is a subclass of NetworkError in Volley, so it has to be
                // tested before NetworkError to get its own message. Error types not listed here
                // show no toast, but the indicator is still hidden below.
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
                loadingMovies.setVisibility(View.GONE);
            }
        });
        // The tag lets onDestroyView cancel this request while it is still pending.
        jsonObjectRequest.setTag("tagData");
        VolleySingleton.getInstance(getContext()).addToRequestQueue(jsonObjectRequest);
        // The loading indicator stays visible until the response or error listener hides it.
        loadingMovies.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the column count for the new screen width.
        setLayoutForRecycler();
    }

    private void setLayoutForRecycler() {
        int screenWidth = getContext().getResources().getConfiguration().screenWidthDp;
        // One column per 135 dp of width, e.g. 360 dp gives 2; below 135 dp there is still one
        // column.
        int numberOfColumns = Math.max(1, screenWidth / 135);
        // A fresh manager replaces the previous one on each call.
        gridLayoutManager = new GridLayoutManager(getContext(), numberOfColumns, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling every request tagged "tagData", so no response reaches this fragment after its
        // view is gone.
        VolleySingleton.getInstance(getActivity()).getRequestQueue().cancelAll("tagData");
    }
}
